/*
 * STAND-IN for Realm Java (io.realm), not the real thing: Realm's native library is built for Android only
 * and cannot run here. An in-memory object store with only the members the app calls: one store per realm
 * file (files dir + name) for the life of the process; copyToRealm keeps a copy of the persisted fields,
 * transactions are cancelled on an exception. No realm file is read or written.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The objects of one realm file, per class, in insertion order. */
    static final class Store {
        Map<Class<?>, List<Object>> mObjects = new HashMap<>();
        final Set<Object> mManaged = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    private static final Map<String, Store> sStores = new HashMap<>();
    static File sFilesDir;
    private static RealmConfiguration sDefaultConfiguration;

    final Store mStore;
    private boolean mInTransaction;

    private Realm(Store store) {
        mStore = store;
    }

    public static synchronized void init(Context context) {
        sFilesDir = context.getApplicationContext().getFilesDir();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        return new Realm(sStores.computeIfAbsent(configuration.mPath, path -> new Store()));
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(sDefaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Nothing to release: the store lasts as long as the process, as the realm file would. */
    public void close() {
    }

    /** Runs the transaction; if it throws, the objects added or deleted in it are back as they were. */
    public void executeTransaction(Transaction transaction) {
        synchronized (mStore) {
            Map<Class<?>, List<Object>> objects = mStore.mObjects;
            Map<Class<?>, Integer> sizes = new HashMap<>();
            objects.forEach((clazz, list) -> sizes.put(clazz, list.size()));
            mInTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                objects.keySet().retainAll(sizes.keySet());
                sizes.forEach((clazz, size) -> objects.get(clazz).subList(size, objects.get(clazz).size()).clear());
                mStore.mObjects = objects;
                mStore.mManaged.clear();
                objects.values().forEach(mStore.mManaged::addAll);
                throw e;
            } finally {
                mInTransaction = false;
            }
        }
    }

    public void deleteAll() {
        checkInTransaction();
        mStore.mObjects = new HashMap<>();
        mStore.mManaged.clear();
    }

    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return copy(object);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        List<E> copies = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                copies.add(copyToRealm(object));
            }
        }
        return copies;
    }

    /** Objects already in this realm stay as they are; others are copied, with the objects they link to. */
    @SuppressWarnings("unchecked")
    private <E> E copy(E object) {
        if (mStore.mManaged.contains(object)) {
            return object;
        }
        try {
            E copy = (E) object.getClass().getConstructor().newInstance();
            // Only public fields, inherited ones included, are copied; Realm stores every
            // persisted field whatever its access.
            for (Field field : object.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Object value = field.get(object);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(element instanceof RealmModel ? copy(element) : element);
                    }
                    value = list;
                } else if (value instanceof RealmModel) {
                    // An object linked twice is copied twice, and recursion on a cycle does not
                    // end; Realm copies each source object once.
                    value = copy(value);
                }
                field.set(copy, value);
            }
            mStore.mObjects.computeIfAbsent(copy.getClass(), clazz -> new ArrayList<>()).add(copy);
            mStore.mManaged.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void checkInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
