package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm (io.realm), whose native store loads only on a device: a small in-memory
 * object store with the members this app calls. Objects live as long as the process; a write is
 * seen at once, so a transaction only brackets writes.
 */
public class Realm {

    private static final Realm defaultInstance = new Realm();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<Class<?>, List<RealmObject>>();

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public String getPath() {
        return "default.realm";
    }

    public void checkIfValid() {
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Nothing to release: the store lives in memory as long as the process. */
    public void close() {
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<RealmObject>();
            tables.put(clazz, table);
        }
        return table;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void clear(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " has no public no-argument constructor", e);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        object.realm = this;
        table(object.getClass()).add(object);
        return object;
    }

    /** Replaces the stored object whose @PrimaryKey field equals this one's, or adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = RealmQuery.read(object, field.getName());
                for (Iterator<RealmObject> it = table(object.getClass()).iterator(); it.hasNext(); ) {
                    Object storedKey = RealmQuery.read(it.next(), field.getName());
                    if (key == null ? storedKey == null : key.equals(storedKey)) {
                        it.remove();
                    }
                }
            }
        }
        return copyToRealm(object);
    }
}
