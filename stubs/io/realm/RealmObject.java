package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm's base class of stored objects: realm is set once the object is stored.
 */
public abstract class RealmObject {

    protected Realm realm;

    protected Row row;

    public boolean isValid() {
        return realm != null;
    }
}
