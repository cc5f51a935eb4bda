// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** Set once this object has been deleted from (or replaced in) the store. */
    transient boolean detachedFromStore;

    public void deleteFromRealm() { deleteFromRealm(this); }

    public boolean isValid() { return isValid(this); }

    public boolean isManaged() { return MemoryStore.isManaged(this); }

    public static void deleteFromRealm(RealmModel object) {
        if (!MemoryStore.isManaged(object)) throw new IllegalArgumentException("Only stored objects can be deleted.");
        MemoryStore.remove(object, Realm.writer().touched);
    }

    /** False once a stored object was deleted; objects never stored are valid. */
    public static boolean isValid(RealmModel object) {
        if (object instanceof RealmObject) return !((RealmObject) object).detachedFromStore;
        return object != null;
    }
}
