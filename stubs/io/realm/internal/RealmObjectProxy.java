package io.realm.internal;

/**
 * Stand-in for Realm's mark of a generated proxy class.
 */
public interface RealmObjectProxy {
}
