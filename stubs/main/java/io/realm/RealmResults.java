// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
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

    public boolean deleteAllFromRealm() {
        Realm writer = Realm.writer();
        boolean deleted = false;
        for (E item : data) deleted |= MemoryStore.remove(item, writer.touched);
        data = new ArrayList<>();
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("listener must not be null");
        listeners.add(listener);
        // Realm throws IllegalStateException when a listener is added on a thread without a
        // Looper; here whatever myLooper gives, null included, is stored.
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
