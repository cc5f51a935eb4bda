// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Conditions joined by and (implicit) bind tighter than or(). A field name is a Java field name;
 * "a.b" follows the link a, and matches when any object of a list matches.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<?> type;
    private final Supplier<? extends List<?>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<Object>>> steps = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Realm realm, Class<?> type, Supplier<? extends List<?>> source) {
        this.realm = realm;
        this.type = type;
        this.source = source;
        groups.push(new Group(false));
    }

    /** Alternatives joined by or; each is a list of conditions joined by and. */
    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        List<Predicate<Object>> current() { return alternatives.get(alternatives.size() - 1); }

        Predicate<Object> build() {
            List<List<Predicate<Object>>> alts = new ArrayList<>();
            for (List<Predicate<Object>> alt : alternatives) {
                if (!alt.isEmpty()) alts.add(new ArrayList<>(alt));
            }
            Predicate<Object> any = o -> alts.isEmpty()
                    || alts.stream().anyMatch(alt -> alt.stream().allMatch(c -> c.test(o)));
            return negated ? any.negate() : any;
        }
    }

    private RealmQuery<E> add(String field, boolean intoLists, Predicate<Object> test) {
        String[] path = path(type, field);
        Predicate<Object> condition = o -> values(o, path, intoLists).stream().anyMatch(test);
        if (negateNext) {
            condition = condition.negate();
            negateNext = false;
        }
        groups.peek().current().add(condition);
        return this;
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String field, String value) { return equalTo(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(field, true, v -> same(v, value, ignoreCase));
    }

    public RealmQuery<E> equalTo(String field, Integer value) { return add(field, true, v -> same(v, value, false)); }

    public RealmQuery<E> equalTo(String field, Long value) { return add(field, true, v -> same(v, value, false)); }

    public RealmQuery<E> equalTo(String field, Boolean value) { return add(field, true, v -> same(v, value, false)); }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, true, v -> !same(v, value, false));
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return add(field, true, v -> !same(v, value, false));
    }

    public RealmQuery<E> in(String field, String[] values) { return add(field, true, v -> anySame(v, values)); }

    public RealmQuery<E> in(String field, Integer[] values) { return add(field, true, v -> anySame(v, values)); }

    public RealmQuery<E> contains(String field, String value) { return contains(field, value, Case.SENSITIVE); }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(field, true, v -> v instanceof String && value != null
                && fold((String) v, ignoreCase).contains(fold(value, ignoreCase)));
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(field, true, v -> v instanceof String && value != null
                && fold((String) v, ignoreCase).startsWith(fold(value, ignoreCase)));
    }

    public RealmQuery<E> isNull(String field) { return add(field, false, Objects::isNull); }

    public RealmQuery<E> isNotNull(String field) { return add(field, false, Objects::nonNull); }

    public RealmQuery<E> isNotEmpty(String field) {
        return add(field, false, v -> (v instanceof CharSequence && ((CharSequence) v).length() > 0)
                || (v instanceof List && !((List<?>) v).isEmpty())
                || (v instanceof byte[] && ((byte[]) v).length > 0));
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return add(field, true, v -> number(v) != null && compareNumbers(number(v), value) > 0);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return add(field, true, v -> number(v) != null && compareNumbers(number(v), value) < 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return add(field, true, v -> number(v) != null && compareNumbers(number(v), value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return add(field, true, v -> number(v) != null && compareNumbers(number(v), value) <= 0);
    }

    // ---- grouping ----

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() { return this; }

    /** Negates the next condition or group. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without a matching beginGroup().");
        Predicate<Object> group = groups.pop().build();
        groups.peek().current().add(group);
        return this;
    }

    // ---- ordering and trimming, applied in the order called ----

    public RealmQuery<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmQuery<E> sort(String field, Sort sortOrder) { return sort(new String[]{field}, new Sort[]{sortOrder}); }

    public RealmQuery<E> sort(String[] fields, Sort[] sortOrders) {
        Comparator<Object> order = order(type, fields, sortOrders);
        steps.add(list -> {
            list.sort(order);
            return list;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("limit must be at least 1, not " + limit);
        steps.add(list -> list.size() > limit ? new ArrayList<>(list.subList(0, (int) limit)) : list);
        return this;
    }

    /** Keeps the first object for each value of the field. */
    public RealmQuery<E> distinct(String field) {
        String[] path = path(type, field);
        steps.add(list -> {
            Set<Object> seen = new HashSet<>();
            List<Object> kept = new ArrayList<>();
            for (Object o : list) {
                Object v = first(values(o, path, false));
                Number n = v instanceof Number ? (Number) v : null;
                Object key = n == null ? v : floating(n) ? (Object) n.doubleValue() : (Object) n.longValue();
                if (seen.add(key)) kept.add(o);
            }
            return kept;
        });
        return this;
    }

    // ---- running ----

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        Predicate<Object> filter = condition();
        List<UnaryOperator<List<Object>>> ordering = new ArrayList<>(steps);
        Supplier<List<E>> run = () -> {
            List<Object> found = filter(filter);
            for (UnaryOperator<List<Object>> step : ordering) found = step.apply(found);
            return (List<E>) found;
        };
        return new RealmResults<>(realm, type, run.get(), run);
    }

    public RealmResults<E> findAllAsync() { return findAll(); }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public E findFirstAsync() { return findFirst(); }

    public long count() { return findAll().size(); }

    /** The largest number in the field over the matching objects (Long or Double), or null. */
    public Number max(String field) {
        Predicate<Object> filter = condition();
        String[] path = path(type, field);
        Number max = null;
        for (Object o : filter(filter)) {
            for (Object v : values(o, path, true)) {
                if (v instanceof Number && (max == null || compareNumbers((Number) v, max) > 0)) max = (Number) v;
            }
        }
        if (max == null) return null;
        if (floating(max)) return max.doubleValue();
        return max.longValue();
    }

    public boolean isValid() { return realm == null || !realm.isClosed(); }

    /** The whole condition, once the query is usable and its groups are closed. */
    private Predicate<Object> condition() {
        if (!isValid()) throw new IllegalStateException("The Realm of this query has been closed.");
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without a matching endGroup().");
        return groups.peek().build();
    }

    private List<Object> filter(Predicate<Object> filter) {
        List<Object> found = new ArrayList<>();
        for (Object o : source.get()) {
            if (filter.test(o)) found.add(o);
        }
        return found;
    }

    // ---- helpers shared with RealmResults and MemoryStore ----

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

    /** The values at the end of a path; lists met on the way are walked into (and at the end when intoLists). */
    static List<Object> values(Object obj, String[] path, boolean intoLists) {
        List<Object> current = new ArrayList<>();
        current.add(obj);
        for (int i = 0; i < path.length; i++) {
            boolean end = i == path.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o == null ? null : MemoryStore.read(o, path[i]);
                if (v instanceof List && (!end || intoLists)) {
                    next.addAll((List<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    private static Object first(List<Object> values) { return values.isEmpty() ? null : values.get(0); }

    private static String fold(String s, boolean ignoreCase) { return ignoreCase ? s.toLowerCase(Locale.ROOT) : s; }

    static boolean same(Object v, Object x, boolean ignoreCase) {
        if (v == null || x == null) return v == x;
        if (v instanceof Number && x instanceof Number) return compareNumbers((Number) v, (Number) x) == 0;
        if (ignoreCase && v instanceof String && x instanceof String) return ((String) v).equalsIgnoreCase((String) x);
        return v.equals(x);
    }

    private static boolean anySame(Object v, Object[] candidates) {
        if (candidates != null) {
            for (Object x : candidates) {
                if (same(v, x, false)) return true;
            }
        }
        return false;
    }

    private static Number number(Object v) {
        if (v instanceof Number) return (Number) v;
        return v instanceof Date ? ((Date) v).getTime() : null;
    }

    private static boolean floating(Number n) {
        return n instanceof Double || n instanceof Float || n instanceof BigDecimal;
    }

    static int compareNumbers(Number a, Number b) {
        return floating(a) || floating(b)
                ? Double.compare(a.doubleValue(), b.doubleValue())
                : Long.compare(a.longValue(), b.longValue());
    }

    /** Order for sorting: nulls first; numbers by value; strings ignoring case, then by case. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == b) return 0;
        if (a == null || b == null) return a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) return compareNumbers((Number) a, (Number) b);
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    static Comparator<Object> order(Class<?> type, String[] fields, Sort[] sortOrders) {
        if (fields == null || sortOrders == null || fields.length == 0 || fields.length != sortOrders.length) {
            throw new IllegalArgumentException("Give as many sort orders as fields, and at least one.");
        }
        Comparator<Object> order = null;
        for (int i = 0; i < fields.length; i++) {
            String[] path = path(type, fields[i]);
            Comparator<Object> one = Comparator.comparing(o -> first(values(o, path, false)), RealmQuery::compareValues);
            if (sortOrders[i] == Sort.DESCENDING) one = one.reversed();
            order = order == null ? one : order.thenComparing(one);
        }
        return order;
    }
}
