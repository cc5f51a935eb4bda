// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

/**
 * Empty here, while Realm's RealmObject has methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject implements RealmModel {
}
