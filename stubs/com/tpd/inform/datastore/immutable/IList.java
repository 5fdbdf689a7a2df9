package com.tpd.inform.datastore.immutable;

/**
 * STAND-IN for the storage-array API: a list that cannot be changed.
 */
public interface IList<T> extends Iterable<T> {
}
