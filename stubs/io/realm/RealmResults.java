/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): the objects a query found.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> mObjects;

    RealmResults(List<E> objects) {
        mObjects = objects;
    }

    @Override
    public E get(int location) {
        return mObjects.get(location);
    }

    @Override
    public int size() {
        return mObjects.size();
    }

    /**
     * Ascending by the field, nulls first; strings as Realm orders them, letters before their case
     * (apple, Banana, banana, cherry).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        String[] path = fieldName.split("\\.");
        Comparator<String> strings = String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());
        Comparator<Object> order = (a, b) -> a instanceof String
                ? strings.compare((String) a, (String) b) : ((Comparable) a).compareTo(b);
        List<E> sorted = new ArrayList<>(mObjects);
        sorted.sort(Comparator.comparing(object -> {
            List<Object> values = new ArrayList<>();
            RealmQuery.collect(object, path, 0, values);
            return values.isEmpty() ? null : values.get(0);
        }, Comparator.nullsFirst(order)));
        return new RealmResults<>(sorted);
    }
}
