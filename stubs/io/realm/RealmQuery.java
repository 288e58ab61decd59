package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's query: the stored objects of one class, narrowed by each condition.
 */
public class RealmQuery<E extends RealmObject> {

    private final List<E> matches = new ArrayList<E>();

    @SuppressWarnings("unchecked")
    RealmQuery(Realm realm, Class<E> clazz) {
        // The matches are taken when the query is made, not when it is run as in Realm.
        for (RealmObject object : realm.table(clazz)) {
            matches.add((E) object);
        }
    }

    static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (!Boolean.valueOf(value).equals(read(matches.get(i), fieldName))) {
                matches.remove(i);
            }
        }
        return this;
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        // The results are a fixed copy, unlike Realm's results, which update as the data changes.
        return new RealmResults<E>(matches);
    }
}
