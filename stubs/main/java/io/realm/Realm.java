// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A handle on the process-wide in-memory store. getDefaultInstance() hands out one counted
 * instance per thread; it is closed when close() has been called as often.
 */
public class Realm implements Closeable {
    static final String NOT_IN_TRANSACTION = "Cannot modify managed objects outside of a write transaction.";

    private static volatile boolean initialized;
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Realm> CACHED = new ThreadLocal<>();
    private static final ThreadLocal<Realm> WRITING = new ThreadLocal<>();

    private final RealmConfiguration configuration;
    private int openCount;
    private boolean closed;
    /** The classes written in the open transaction; null when none is open. */
    Set<Class<?>> touched;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration) { this.configuration = configuration; }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");
        if (!initialized) {
            initialized = true;
            if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("configuration must not be null");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (!initialized) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        Realm realm = CACHED.get();
        if (realm == null || realm.closed) {
            realm = new Realm(defaultConfiguration);
            CACHED.set(realm);
        }
        realm.openCount++;
        return realm;
    }

    @Override
    public void close() {
        if (closed || --openCount > 0) return;
        if (touched != null) cancelTransaction();
        closed = true;
        if (CACHED.get() == this) CACHED.remove();
        MemoryStore.forget(this);
    }

    public boolean isClosed() { return closed; }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (touched != null) throw new IllegalStateException("A write transaction is already open on this Realm.");
        touched = new HashSet<>();
        WRITING.set(this);
    }

    public void commitTransaction() {
        Set<Class<?>> written = endTransaction();
        if (!written.isEmpty()) MemoryStore.changed(written);
    }

    /** Ends the transaction; what it wrote stays written (nothing is rolled back). */
    public void cancelTransaction() { endTransaction(); }

    private Set<Class<?>> endTransaction() {
        if (touched == null) throw new IllegalStateException("No write transaction is open on this Realm.");
        Set<Class<?>> written = touched;
        touched = null;
        if (WRITING.get() == this) WRITING.remove();
        return written;
    }

    public boolean isInTransaction() { return touched != null; }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("transaction must not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Writes made before the failure stay stored, where Realm would roll them back, and
            // cancelling never calls MemoryStore.changed, so watched results are not told of them.
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    /** Runs the transaction at once; the callback is posted to this thread's looper (or called directly without one). */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                                 Transaction.OnError onError) {
        if (transaction == null) throw new IllegalArgumentException("transaction must not be null");
        Throwable failure = null;
        try {
            executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            failure = e;
        }
        Throwable error = failure;
        post(Looper.myLooper(), () -> {
            if (error == null) {
                if (onSuccess != null) onSuccess.onSuccess();
            } else if (onError != null) {
                onError.onError(error);
            } else {
                throw new RealmException("Asynchronous transaction failed.", error);
            }
        });
        return new AsyncTask();
    }

    private static final class AsyncTask implements RealmAsyncTask {
    }

    /** Runs task on the given looper's thread, or right here when there is no looper. */
    static void post(Looper looper, Runnable task) {
        if (looper == null) {
            task.run();
        } else {
            new Handler(looper).post(task);
        }
    }

    /** The Realm with a write transaction open on this thread; throws when there is none. */
    static Realm writer() {
        Realm realm = WRITING.get();
        if (realm == null || realm.touched == null) throw new IllegalStateException(NOT_IN_TRANSACTION);
        return realm;
    }

    /**
     * Only closure is checked; Realm also throws when an instance is used on a thread other than
     * the one that opened it, which this stub never does.
     */
    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has been closed and can no longer be used.");
    }

    private void checkWrite() {
        checkOpen();
        if (touched == null) throw new IllegalStateException(NOT_IN_TRANSACTION);
    }

    private static void checkNotNull(Object object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be stored or copied.");
    }

    // ---- reading ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        if (clazz == null) throw new IllegalArgumentException("class must not be null");
        return new RealmQuery<>(this, clazz, () -> MemoryStore.rows(clazz));
    }

    // ---- writing ----

    /** Stores the object itself (and the objects it links to); throws when its primary key is taken. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        checkNotNull(object);
        // The argument itself becomes managed and is returned; Realm instead returns a managed
        // copy and leaves the argument unmanaged.
        MemoryStore.put(object, false, touched);
        return object;
    }

    /** Stores the object itself, replacing a stored one with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        checkNotNull(object);
        MemoryStore.put(object, true, touched);
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        List<E> stored = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        if (clazz == null) throw new IllegalArgumentException("class must not be null");
        MemoryStore.clear(clazz, touched);
    }

    public void deleteAll() {
        checkWrite();
        MemoryStore.clearAll(touched);
    }

    // ---- detached copies ----

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        checkNotNull(object);
        // Unmanaged objects are copied too, whereas Realm throws IllegalArgumentException for an
        // object that is not a valid managed one.
        return MemoryStore.copy(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        if (objects == null) throw new IllegalArgumentException("objects must not be null");
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            checkNotNull(object);
            copies.add(MemoryStore.copy(object, done));
        }
        return copies;
    }

    @Override
    public String toString() { return "Realm{" + configuration + (closed ? ", closed" : "") + "}"; }
}
