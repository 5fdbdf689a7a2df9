/*
 * In this stub, files from the data folder are served on 127.0.0.1. The alerts file is picked by
 * the first Accept-Language tag, with en as the fallback. The ETag is the hex form of the body's
 * hash, so a matching If-None-Match gets 304, and a missing file gets 404.
 */
package sfrm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

/**
 * STAND-IN for the Store Front Repo (SFRM) server: serves the JSON files of a data folder as they
 * are, on 127.0.0.1, with an ETag, and answers 304 to an If-None-Match that still holds.
 * Usage: SfrmServer <port> <data folder>
 */
public final class SfrmServer {

    private SfrmServer() {
    }

    public static void main(final String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("SFRM stand-in serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on the given port, 0 for a free one.
     */
    public static HttpServer start(final int port, final Path dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/storeserv/v1/recommendedVersions",
            exchange -> send(exchange, dataFolder.resolve("recommendedVersions.json"), null));
        server.createContext("/api/storeserv/alert/metadata/latest", exchange -> {
            // The language asked for, else English.
            String accepted = exchange.getRequestHeaders().getFirst("Accept-Language");
            // For "fr-FR,en;q=0.8", the split keeps "fr-FR", which gives the language fr.
            String language = accepted == null ? "en" : Locale.forLanguageTag(accepted.split("[,;]")[0].trim()).getLanguage();
            if (!Files.exists(dataFolder.resolve("alertsMetadata." + language + ".json"))) {
                language = "en";
            }
            send(exchange, dataFolder.resolve("alertsMetadata." + language + ".json"), language);
        });
        server.start();
        return server;
    }

    private static void send(final HttpExchange exchange, final Path file, final String language) throws IOException {
        if (!Files.exists(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (language != null) {
            exchange.getResponseHeaders().set("Content-Language", language);
        }
        // A request whose If-None-Match holds the file's current ETag is answered "not modified".
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
