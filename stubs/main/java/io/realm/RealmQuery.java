// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions are joined by and. A field name is a Java field name; "a.b" follows the link a, and
 * matches when any object of a list matches.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<?> type;
    private final Supplier<? extends List<?>> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<?> type, Supplier<? extends List<?>> source) {
        this.realm = realm;
        this.type = type;
        this.source = source;
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        // Only that each field exists is checked; Realm also throws when the value's type does not
        // fit the field, while here such a value simply never matches.
        String[] path = path(type, field);
        conditions.add(o -> values(o, path).stream().anyMatch(test));
        return this;
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String field, String value) { return equalTo(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(field, v -> same(v, value, ignoreCase));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) { return add(field, v -> same(v, value, false)); }

    // ---- running ----

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        Predicate<Object> filter = condition();
        Supplier<List<E>> run = () -> (List<E>) filter(filter);
        // The results are a snapshot that is re-run only for change listeners; Realm's findAll
        // results on a Looper thread update themselves after each commit.
        return new RealmResults<>(realm, type, run.get(), run);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public boolean isValid() { return !realm.isClosed(); }

    /** The whole condition, once the query is usable. */
    private Predicate<Object> condition() {
        if (!isValid()) throw new IllegalStateException("The Realm of this query has been closed.");
        List<Predicate<Object>> all = new ArrayList<>(conditions);
        return o -> all.stream().allMatch(c -> c.test(o));
    }

    private List<Object> filter(Predicate<Object> filter) {
        List<Object> found = new ArrayList<>();
        for (Object o : source.get()) {
            if (filter.test(o)) found.add(o);
        }
        return found;
    }

    // ---- helpers (compareNumbers is shared with MemoryStore) ----

    /** Splits a field path, checking it against the model class when that is known. */
    static String[] path(Class<?> type, String field) {
        if (field == null || field.isEmpty()) throw new IllegalArgumentException("A field name is needed.");
        String[] path = field.split("\\.", -1);
        for (int i = 0; i < path.length && type != null; i++) {
            Field f = MemoryStore.meta(type).fields.get(path[i]);
            if (f == null) {
                throw new IllegalArgumentException("Field '" + path[i] + "' does not exist in class " + type.getSimpleName() + ".");
            }
            type = i < path.length - 1 ? MemoryStore.linkedType(f) : null;
        }
        return path;
    }

    /** The values at the end of a path; lists met on the way and at the end are walked into. */
    static List<Object> values(Object obj, String[] path) {
        List<Object> current = new ArrayList<>();
        current.add(obj);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o == null ? null : MemoryStore.read(o, path[i]);
                if (v instanceof List) {
                    next.addAll((List<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    static boolean same(Object v, Object x, boolean ignoreCase) {
        if (v == null || x == null) return v == x;
        if (v instanceof Number && x instanceof Number) return compareNumbers((Number) v, (Number) x) == 0;
        if (ignoreCase && v instanceof String && x instanceof String) return ((String) v).equalsIgnoreCase((String) x);
        return v.equals(x);
    }

    private static boolean floating(Number n) {
        return n instanceof Double || n instanceof Float || n instanceof BigDecimal;
    }

    static int compareNumbers(Number a, Number b) {
        return floating(a) || floating(b)
                ? Double.compare(a.doubleValue(), b.doubleValue())
                : Long.compare(a.longValue(), b.longValue());
    }
}
