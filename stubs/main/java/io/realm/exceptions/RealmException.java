// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    /**
     * Realm's class also has a constructor taking only a message, which this stub lacks.
     */
    public RealmException(String message, Throwable cause) { super(message, cause); }
}
