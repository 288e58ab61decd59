/*
 * Holds values only in memory; an unset column reads as 0 or an empty string.
 */
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm's row: the values of one object by column index.
 */
public class Row {

    private final Table table;

    private final long index;

    private final Map<Long, Object> values = new HashMap<Long, Object>();

    public Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public long getLong(long columnIndex) {
        Object value = values.get(columnIndex);
        return value == null ? 0 : (Long) value;
    }

    public void setLong(long columnIndex, long value) {
        values.put(columnIndex, value);
    }

    public String getString(long columnIndex) {
        Object value = values.get(columnIndex);
        return value == null ? "" : (String) value;
    }

    public void setString(long columnIndex, String value) {
        values.put(columnIndex, value);
    }
}
