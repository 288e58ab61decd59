package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's table: named, typed columns; the primary key is not kept, as nothing reads it.
 */
public class Table {

    private final String name;

    private final List<String> columnNames = new ArrayList<String>();

    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName) {
        columnNames.add(columnName);
        columnTypes.add(type);
        return columnNames.size() - 1;
    }

    /**
     * Empty in this stub, whereas Realm's table records the column as its primary key.
     */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }
}
