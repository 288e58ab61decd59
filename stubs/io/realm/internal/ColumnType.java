package io.realm.internal;

/**
 * Stand-in for Realm's column types, the ones the generated proxy uses.
 */
public enum ColumnType {
    INTEGER, STRING
}
