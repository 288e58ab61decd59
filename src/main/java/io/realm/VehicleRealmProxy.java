/*
 * Backs the Vehicle model with a row of the "class_Vehicle" table, reading and writing each field
 * through the inherited realm and row references. The getters and setters use static column
 * indices that validateTable fills from the real table, so validateTable must run before any
 * accessor is used. initTable creates the table when it is missing. The JSON readers and the copy
 * and update paths all fill a managed object through those same setters. Equality and hashing are
 * based on where the row is stored, not on the field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.alvenix.gpsmonitormobileapp.bean.Vehicle;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleRealmProxy extends Vehicle implements RealmObjectProxy {

    /**
     * Column positions shared by every proxy. They stay 0 until validateTable sets them from the
     * actual table layout.
     */
    private static long INDEX_VEHID;
    private static long INDEX_GROUPNAME;
    private static long INDEX_VEHNAME;
    private static long INDEX_VEHCOMPANYID;

    /**
     * Field names in the order validateTable looks them up. The list is unmodifiable, so callers
     * of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("vehID");
        fieldNames.add("groupName");
        fieldNames.add("vehName");
        fieldNames.add("vehCompanyID");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public int getVehID() {
        // Every accessor checks the owning Realm before it touches the row.
        realm.checkIfValid();
        // The INTEGER column is read as a long and narrowed to int, which keeps only its low 32
        // bits.
        return (int) row.getLong(INDEX_VEHID);
    }

    @Override
    public void setVehID(int value) {
        realm.checkIfValid();
        // The int is widened to long to fit the INTEGER column.
        row.setLong(INDEX_VEHID, value);
    }

    @Override
    public String getGroupName() {
        realm.checkIfValid();
        return row.getString(INDEX_GROUPNAME);
    }

    @Override
    public void setGroupName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_GROUPNAME, value);
    }

    @Override
    public String getVehName() {
        realm.checkIfValid();
        return row.getString(INDEX_VEHNAME);
    }

    @Override
    public void setVehName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_VEHNAME, value);
    }

    @Override
    public int getVehCompanyID() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_VEHCOMPANYID);
    }

    @Override
    public void setVehCompanyID(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_VEHCOMPANYID, value);
    }

    /**
     * Adds the four columns only when the table is absent. An existing table is returned as it is,
     * without checking its columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Vehicle")) {
            Table table = transaction.getTable("class_Vehicle");
            table.addColumn(ColumnType.INTEGER, "vehID");
            table.addColumn(ColumnType.STRING, "groupName");
            table.addColumn(ColumnType.STRING, "vehName");
            table.addColumn(ColumnType.INTEGER, "vehCompanyID");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Vehicle");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch it finds: a missing table, a
     * wrong column count, a missing field or a wrong column type. For example, a table with a
     * fifth column fails with "expected 4 but was 5".
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Vehicle")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Vehicle class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Vehicle");
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reads the names and types of columns 0 to 3. The count check above guarantees these
        // indices exist.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The map is rebuilt on every call, replacing the previous one.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Vehicle");
            }
            columnIndices.put(fieldName, index);
        }
        // The shared index fields are assigned here, before the type checks that follow run.
        INDEX_VEHID = table.getColumnIndex("vehID");
        INDEX_GROUPNAME = table.getColumnIndex("groupName");
        INDEX_VEHNAME = table.getColumnIndex("vehName");
        INDEX_VEHCOMPANYID = table.getColumnIndex("vehCompanyID");

        // Each field's stored type must match its Java type: INTEGER for the int fields and STRING
        // for the String fields.
        if (!columnTypes.containsKey("vehID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vehID'");
        } else if (columnTypes.get("vehID") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'vehID'");
        }
        if (!columnTypes.containsKey("groupName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'groupName'");
        } else if (columnTypes.get("groupName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'groupName'");
        }
        if (!columnTypes.containsKey("vehName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vehName'");
        } else if (columnTypes.get("vehName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'vehName'");
        }
        if (!columnTypes.containsKey("vehCompanyID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vehCompanyID'");
        } else if (columnTypes.get("vehCompanyID") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'vehCompanyID'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run once.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    public static String getTableName() {
        return "class_Vehicle";
    }

    private static Map<String,Long> columnIndices;

    /**
     * Always creates a new row and then sets only the fields the JSON supplies.
     */
    public static Vehicle createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        Vehicle obj = realm.createObject(Vehicle.class);
        // org.json's isNull is true both for an absent key and for an explicit null. In either
        // case vehID keeps the new row's existing value. A value that cannot be read as an int
        // makes getInt throw JSONException.
        if (!json.isNull("vehID")) {
            obj.setVehID(json.getInt("vehID"));
        }
        // An absent key leaves the column untouched, while an explicit null stores "" instead of
        // null.
        if (json.has("groupName")) {
            if (json.isNull("groupName")) {
                obj.setGroupName("");
            } else {
                obj.setGroupName(json.getString("groupName"));
            }
        }
        if (json.has("vehName")) {
            if (json.isNull("vehName")) {
                obj.setVehName("");
            } else {
                obj.setVehName(json.getString("vehName"));
            }
        }
        if (!json.isNull("vehCompanyID")) {
            obj.setVehCompanyID(json.getInt("vehCompanyID"));
        }
        return obj;
    }

    /**
     * Expects the reader to be positioned at the start of one JSON object and leaves it just past
     * that object's end. Null ints are skipped and null strings become "".
     */
    public static Vehicle createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        Vehicle obj = realm.createObject(Vehicle.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("vehID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setVehID(reader.nextInt());
                }
            } else if (name.equals("groupName")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setGroupName("");
                    // The null token still has to be consumed so that the next nextName call reads
                    // a key.
                    reader.skipValue();
                } else {
                    obj.setGroupName(reader.nextString());
                }
            } else if (name.equals("vehName")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setVehName("");
                    reader.skipValue();
                } else {
                    obj.setVehName(reader.nextString());
                }
            } else if (name.equals("vehCompanyID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setVehCompanyID(reader.nextInt());
                }
            } else {
                // Unknown keys are skipped, so extra JSON members do not stop parsing. For
                // example, {"vehID":3,"color":"red"} sets only vehID.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the argument itself when it already belongs to a Realm with the same path. Otherwise
     * it builds a new managed copy. For example, an object from the Realm at path A that is passed
     * for path B is copied into B.
     */
    public static Vehicle copyOrUpdate(Realm realm, Vehicle object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Vehicle realmObject = copy(realm, object, update, cache);
        return realmObject;
    }

    public static Vehicle copy(Realm realm, Vehicle newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Vehicle realmObject = realm.createObject(Vehicle.class);
        // Records the source-to-copy mapping before any field is set.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setVehID(newObject.getVehID());
        // A null name in the source is stored as "".
        realmObject.setGroupName(newObject.getGroupName() != null ? newObject.getGroupName() : "");
        realmObject.setVehName(newObject.getVehName() != null ? newObject.getVehName() : "");
        realmObject.setVehCompanyID(newObject.getVehCompanyID());
        return realmObject;
    }

    static Vehicle update(Realm realm, Vehicle realmObject, Vehicle newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Overwrites all four columns of the existing managed object with the source's values,
        // turning null strings into "".
        realmObject.setVehID(newObject.getVehID());
        realmObject.setGroupName(newObject.getGroupName() != null ? newObject.getGroupName() : "");
        realmObject.setVehName(newObject.getVehName() != null ? newObject.getVehName() : "");
        realmObject.setVehCompanyID(newObject.getVehCompanyID());
        return realmObject;
    }

    @Override
    public String toString() {
        // For an invalid object this returns "Invalid object" without reading the row. Otherwise
        // it produces text like "Vehicle =
        // [{vehID:7},{groupName:North},{vehName:Van},{vehCompanyID:2}]".
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("Vehicle = [");
        stringBuilder.append("{vehID:");
        stringBuilder.append(getVehID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupName:");
        stringBuilder.append(getGroupName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vehName:");
        stringBuilder.append(getVehName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vehCompanyID:");
        stringBuilder.append(getVehCompanyID());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built only from the Realm path, the table name and the row index, so two
        // proxies of the same row hash alike whatever their field values.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves. For example,
        // index 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another VehicleRealmProxy can be equal. A plain, unmanaged Vehicle with identical
        // fields is not.
        if (o == null || getClass() != o.getClass()) return false;

        VehicleRealmProxy aVehicle = (VehicleRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aVehicle.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aVehicle.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Objects that reach this point are equal exactly when they point at the same row index of
        // the same table in the same Realm file.
        if (row.getIndex() != aVehicle.row.getIndex()) return false;

        return true;
    }

}
