/*
 * TPDApi.connect() calls connected() with the address and UID after it registers the array.
 */
package com.tpd.inform.api;

/**
 * STAND-IN for the storage-array API: told about array connections. Only connected() is called
 * here.
 */
public interface TPDConnectionListener {

    void connected(String sysIpAddress, String arrayUID);

    void disconnected(String sysIpAddress, String arrayUID, boolean remote, String reason);

    void linkLost(String sysIpAddress, String arrayUID, String reason);

    void linkEstablished(String sysIpAddress, String arrayUID);

    void eventsLinkLost(String sysIpAddress, String arrayUID, String reason);

    void eventsLinkEstablished(String sysIpAddress, String arrayUID);

    void restartConnection(String sysIpAddress, String arrayUID, Object data);

    void shutdownConnection(String sysIpAddress, String arrayUID, Object data);

    void userPasswordChanged(String username, String newPassword);

    void userLoginFailed(String sysIpAddress, String arrayUID, String username);

    void trustedCredentialFailed(String ip, String arrayuid, Object data);
}
