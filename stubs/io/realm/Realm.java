// Stand-in for Realm Java (io.realm.Realm): the native Realm library is Android-only, so this one keeps
// the objects in memory, per class, for the life of the process.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    // One writer at a time, as in Realm: another thread's beginTransaction waits.
    private final ReentrantLock writeLock = new ReentrantLock();

    /** Nothing to load: the store lives in memory. */
    public static void init(Context context) {
    }

    /** The one shared Realm, made on first use; cheap, and works before init. */
    public static synchronized Realm getDefaultInstance() {
        // One instance serves every thread and is never closed, unlike the library, where each
        // thread gets its own reference-counted instance that must be closed.
        if (defaultInstance == null)
            defaultInstance = new Realm();
        return defaultInstance;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (tables) {
            // Filters run on a copy of the table taken here, so later writes are not seen; the
            // library runs the query at findFirst and returns live managed objects.
            return new RealmQuery<>(new ArrayList<>((List<E>) table(clazz)));
        }
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write transaction.");
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        writeLock.unlock();
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    /**
     * Stores a copy of the object (its @Ignore fields left out) in place of the stored one with the
     * same @PrimaryKey value, or adds it, and returns the stored copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (key == null)
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        // The returned copy is a plain object: writing its fields outside a transaction changes
        // the stored data at once and does not throw, as it would on a managed Realm object.
        E copy = copyOf(object);
        Object keyValue = fieldValue(object, key.getName());
        synchronized (tables) {
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                Object stored = fieldValue(table.get(i), key.getName());
                if (keyValue == null ? stored == null : keyValue.equals(stored)) {
                    table.set(i, copy);
                    return copy;
                }
            }
            table.add(copy);
        }
        return copy;
    }

    void delete(RealmObject object) {
        checkInTransaction();
        synchronized (tables) {
            for (Iterator<RealmObject> it = table(object.getClass()).iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    return;
                }
            }
        }
        throw new IllegalStateException("Object malformed: missing object in Realm.");
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (field.isAnnotationPresent(PrimaryKey.class))
                    return field;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                            || field.isAnnotationPresent(Ignore.class))
                        continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass() + " into Realm", e);
        }
    }

    static Object fieldValue(Object object, String fieldName) {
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
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }
}
