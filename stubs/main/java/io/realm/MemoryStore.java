// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The process-wide store: per model class, the stored objects in insertion order, kept by reference. */
final class MemoryStore {
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> TABLES = new LinkedHashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final List<RealmResults<?>> WATCHED = new ArrayList<>();
    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<>();

    private MemoryStore() {
    }

    /** The stored fields of a model class (not static or transient), and its primary key field. */
    static final class Meta {
        final Map<String, Field> fields = new LinkedHashMap<>();
        Field primaryKey;
    }

    static Meta meta(Class<?> type) { return METAS.computeIfAbsent(type, MemoryStore::scan); }

    private static Meta scan(Class<?> type) {
        Meta meta = new Meta();
        for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Realm also leaves out fields marked @Ignore; this scan keeps every field that is
                // not static, transient or synthetic, superclass fields included.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || meta.fields.containsKey(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                meta.fields.put(f.getName(), f);
                if (meta.primaryKey == null && f.isAnnotationPresent(PrimaryKey.class)) meta.primaryKey = f;
            }
        }
        return meta;
    }

    /** The model class a link field points to; null when that class can't be told. Throws when it is no link. */
    static Class<?> linkedType(Field f) {
        Class<?> t = f.getType();
        if (RealmModel.class.isAssignableFrom(t)) return t.isInterface() ? null : t;
        if (List.class.isAssignableFrom(t)) {
            Type g = f.getGenericType();
            if (g instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
                if (arg instanceof Class && RealmModel.class.isAssignableFrom((Class<?>) arg) && !((Class<?>) arg).isInterface()) {
                    return (Class<?>) arg;
                }
            }
            return null;
        }
        throw new IllegalArgumentException("Field '" + f.getName() + "' of " + f.getDeclaringClass().getSimpleName()
                + " does not link to other objects.");
    }

    static Object read(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read field " + f.getName(), e);
        }
    }

    /** The value of the named stored field of a model object. */
    static Object read(Object obj, String name) {
        if (!(obj instanceof RealmModel)) {
            throw new IllegalArgumentException("Cannot read '" + name + "' from " + obj.getClass().getName() + ": not a model object.");
        }
        Field f = meta(obj.getClass()).fields.get(name);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in class " + obj.getClass().getSimpleName() + ".");
        }
        return read(obj, f);
    }

    static List<Object> rows(Class<?> type) {
        synchronized (LOCK) {
            List<Object> rows = TABLES.get(type);
            return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
        }
    }

    static boolean isManaged(Object obj) {
        synchronized (LOCK) { return obj != null && MANAGED.contains(obj); }
    }

    /** Stores obj and, following its links and lists, the objects it refers to. */
    static void put(Object obj, boolean update, Set<Class<?>> touched) {
        synchronized (LOCK) { put(obj, update, touched, Collections.newSetFromMap(new IdentityHashMap<>())); }
    }

    private static void put(Object obj, boolean update, Set<Class<?>> touched, Set<Object> seen) {
        if (!seen.add(obj)) return;
        Class<?> type = obj.getClass();
        Meta meta = meta(type);
        if (!MANAGED.contains(obj)) {
            List<Object> rows = TABLES.computeIfAbsent(type, k -> new ArrayList<>());
            Object key = meta.primaryKey == null ? null : read(obj, meta.primaryKey);
            int at = meta.primaryKey == null ? -1 : indexOfKey(rows, meta.primaryKey, key);
            if (at < 0) {
                rows.add(obj);
            } else if (update) {
                // The new instance takes the stored one's place and the old one turns unmanaged;
                // in Realm the stored row is updated instead, and objects already read from it
                // show the new values.
                unmanage(rows.set(at, obj));
            } else {
                throw new RealmPrimaryKeyConstraintException("A " + type.getSimpleName() + " with primary key '" + key + "' is already stored.");
            }
            MANAGED.add(obj);
        }
        touched.add(type);
        for (Field f : meta.fields.values()) {
            Object value = read(obj, f);
            if (value instanceof RealmModel) {
                put(value, update, touched, seen);
            } else if (value instanceof List) {
                if (value instanceof RealmList) ((RealmList<?>) value).owner = obj;
                for (Object item : (List<?>) value) {
                    if (item instanceof RealmModel) put(item, update, touched, seen);
                }
            }
        }
    }

    private static int indexOfKey(List<Object> rows, Field pk, Object key) {
        for (int i = 0; i < rows.size(); i++) {
            Object other = read(rows.get(i), pk);
            if (Objects.equals(other, key) || (other instanceof Number && key instanceof Number
                    && RealmQuery.compareNumbers((Number) other, (Number) key) == 0)) {
                return i;
            }
        }
        return -1;
    }

    /** Removes one stored object; false when it wasn't stored. */
    static boolean remove(Object obj, Set<Class<?>> touched) {
        synchronized (LOCK) {
            if (obj == null || !MANAGED.contains(obj)) return false;
            List<Object> rows = TABLES.get(obj.getClass());
            if (rows != null) rows.removeIf(row -> row == obj);
            unmanage(obj);
            touched.add(obj.getClass());
            return true;
        }
    }

    static void clear(Class<?> type, Set<Class<?>> touched) {
        synchronized (LOCK) {
            List<Object> rows = TABLES.remove(type);
            if (rows != null) rows.forEach(MemoryStore::unmanage);
            touched.add(type);
        }
    }

    static void clearAll(Set<Class<?>> touched) {
        synchronized (LOCK) {
            touched.addAll(TABLES.keySet());
            TABLES.values().forEach(rows -> rows.forEach(MemoryStore::unmanage));
            TABLES.clear();
        }
    }

    private static void unmanage(Object obj) {
        MANAGED.remove(obj);
    }

    /** A deep copy: new instances through the no-argument constructor, stored fields copied. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E obj, Map<Object, Object> done) {
        if (obj == null) return null;
        Object made = done.get(obj);
        if (made != null) return (E) made;
        Class<?> type = obj.getClass();
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            made = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot copy " + type.getName() + ": it needs a constructor without arguments.", e);
        }
        done.put(obj, made);
        for (Field f : meta(type).fields.values()) {
            try {
                f.set(made, copyValue(read(obj, f), done));
            } catch (IllegalAccessException e) {
                throw new RealmException("Cannot write field " + f.getName(), e);
            }
        }
        return (E) made;
    }

    private static Object copyValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) return copy(value, done);
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (List<?>) value) list.add(copyValue(item, done));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof byte[]) return ((byte[]) value).clone();
        return value;
    }

    static void watch(RealmResults<?> results) {
        synchronized (LOCK) {
            if (WATCHED.stream().noneMatch(r -> r == results)) WATCHED.add(results);
        }
    }

    static void unwatch(RealmResults<?> results) {
        synchronized (LOCK) { WATCHED.removeIf(r -> r == results); }
    }

    /** Drops the listeners of results that came from a Realm now closed. */
    static void forget(Realm realm) {
        synchronized (LOCK) { WATCHED.removeIf(r -> r.realm == realm); }
    }

    /** Called after a commit: tells the results over the classes it touched. */
    static void changed(Set<Class<?>> touched) {
        List<RealmResults<?>> watched;
        synchronized (LOCK) { watched = new ArrayList<>(WATCHED); }
        for (RealmResults<?> results : watched) {
            if (touched.contains(results.type)) results.notifyChanged();
        }
    }
}
