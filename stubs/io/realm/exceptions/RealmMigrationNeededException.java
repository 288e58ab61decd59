package io.realm.exceptions;

/**
 * Stand-in for Realm's error for a stored schema that does not match the classes.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(path + ": " + detailMessage);
    }
}
