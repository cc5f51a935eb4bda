// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Read-only results of a query: a snapshot taken when it ran. With change listeners added, the
 * snapshot is taken again after each commit that wrote its class, before the listeners are called.
 */
public class RealmResults<E> extends AbstractList<E> {
    final Realm realm;
    final Class<?> type;
    private final Supplier<List<E>> requery;
    private volatile List<E> data;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile Looper looper;

    RealmResults(Realm realm, Class<?> type, List<E> data, Supplier<List<E>> requery) {
        this.realm = realm;
        this.type = type;
        this.data = new ArrayList<>(data);
        this.requery = requery;
    }

    @Override
    public E get(int index) { return data.get(index); }

    @Override
    public int size() { return data.size(); }

    public E first() {
        if (data.isEmpty()) throw new IndexOutOfBoundsException("The results are empty.");
        return data.get(0);
    }

    public E first(E defaultValue) { return data.isEmpty() ? defaultValue : data.get(0); }

    public E last() {
        if (data.isEmpty()) throw new IndexOutOfBoundsException("The results are empty.");
        return data.get(data.size() - 1);
    }

    public boolean deleteAllFromRealm() {
        Realm writer = Realm.writer();
        boolean deleted = false;
        for (E item : data) deleted |= MemoryStore.remove(item, writer.touched);
        data = new ArrayList<>();
        return deleted;
    }

    public boolean deleteFirstFromRealm() { return deleteAt(0); }

    public boolean deleteLastFromRealm() { return deleteAt(data.size() - 1); }

    private boolean deleteAt(int index) {
        Realm writer = Realm.writer();
        if (data.isEmpty()) return false;
        List<E> rest = new ArrayList<>(data);
        E item = rest.remove(index);
        data = rest;
        return MemoryStore.remove(item, writer.touched);
    }

    public RealmResults<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmResults<E> sort(String field, Sort sortOrder) {
        Comparator<Object> order = RealmQuery.order(type, new String[]{field}, new Sort[]{sortOrder});
        return new RealmResults<>(realm, type, sorted(data, order), () -> sorted(requery.get(), order));
    }

    private static <T> List<T> sorted(List<T> items, Comparator<Object> order) {
        List<T> copy = new ArrayList<>(items);
        copy.sort(order);
        return copy;
    }

    /** A query over the current snapshot. */
    public RealmQuery<E> where() { return new RealmQuery<>(realm, type, () -> new ArrayList<>(data)); }

    public boolean isLoaded() { return true; }

    public boolean load() { return true; }

    public boolean isValid() { return realm == null || !realm.isClosed(); }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("listener must not be null");
        listeners.add(listener);
        looper = Looper.myLooper();
        MemoryStore.watch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        MemoryStore.unwatch(this);
    }

    void notifyChanged() {
        Realm.post(looper, () -> {
            if (listeners.isEmpty()) return;
            data = new ArrayList<>(requery.get());
            for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
        });
    }
}
