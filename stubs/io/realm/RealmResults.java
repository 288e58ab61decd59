package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's query results: a list of the matching objects.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(List<E> matches) {
        super(matches);
    }
}
