// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A list field of a model. Once its owner is stored, changing it needs a write transaction,
 * and objects added to it are stored as well.
 */
public class RealmList<E> extends ArrayList<E> {
    /** The stored object holding this list, set when the owner is stored. */
    transient Object owner;

    public RealmList() {
    }

    public boolean isManaged() { return owner != null && MemoryStore.isManaged(owner); }

    private void beforeWrite(Collection<?> added) {
        if (!isManaged()) return;
        Realm realm = Realm.writer();
        for (Object item : added) {
            if (item instanceof RealmModel) MemoryStore.put(item, true, realm.touched);
        }
        realm.touched.add(owner.getClass());
    }

    @Override
    public boolean add(E item) {
        beforeWrite(Collections.singletonList(item));
        return super.add(item);
    }

    @Override
    public void add(int index, E item) {
        beforeWrite(Collections.singletonList(item));
        super.add(index, item);
    }

    @Override
    public E set(int index, E item) {
        beforeWrite(Collections.singletonList(item));
        return super.set(index, item);
    }

    @Override
    public boolean addAll(Collection<? extends E> items) {
        beforeWrite(items);
        return super.addAll(items);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> items) {
        beforeWrite(items);
        return super.addAll(index, items);
    }

    @Override
    public E remove(int index) {
        beforeWrite(Collections.emptyList());
        return super.remove(index);
    }

    @Override
    public boolean remove(Object item) {
        beforeWrite(Collections.emptyList());
        return super.remove(item);
    }

    @Override
    public void clear() {
        beforeWrite(Collections.emptyList());
        super.clear();
    }
}
