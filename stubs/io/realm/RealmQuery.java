/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): a query over the objects of
 * one class in the in-memory store. Conditions are joined with AND; a field path may go through links
 * and lists ("realm_strings.value"), and then matches when any linked value does.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Predicate<Object>> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        String needle = value == null ? "" : fold(value, casing);
        return condition(fieldName, fieldValue -> fieldValue instanceof String
                && fold((String) fieldValue, casing).contains(needle));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (mRealm.mStore) {
            for (Object object : mRealm.mStore.mObjects.getOrDefault(mClass, new ArrayList<>())) {
                if (mConditions.stream().allMatch(condition -> condition.test(object))) {
                    found.add(mClass.cast(object));
                }
            }
        }
        return new RealmResults<>(found);
    }

    /** In memory the results are ready at once, as they are once an async query has loaded. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public E findFirstAsync() {
        return findFirst();
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        mConditions.add(object -> {
            List<Object> values = new ArrayList<>();
            collect(object, path, 0, values);
            return values.stream().anyMatch(test);
        });
        return this;
    }

    /** Collects the values at the end of the path, following every element of the lists on the way. */
    static void collect(Object object, String[] path, int index, List<Object> values) {
        if (object instanceof List) {
            for (Object element : (List<?>) object) {
                collect(element, path, index, values);
            }
        } else if (index == path.length) {
            values.add(object);
        } else if (object != null) {
            try {
                collect(object.getClass().getField(path[index]).get(object), path, index + 1, values);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Invalid field name: " + path[index], e);
            }
        }
    }

    private static String fold(String value, Case casing) {
        return casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
    }
}
