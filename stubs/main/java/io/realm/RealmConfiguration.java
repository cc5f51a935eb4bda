// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

/** Settings are accepted and kept; the in-memory store does not act on them. */
public final class RealmConfiguration {
    private final boolean deleteIfMigrationNeeded;
    private final boolean allowWritesOnUiThread;

    private RealmConfiguration(Builder b) {
        deleteIfMigrationNeeded = b.deleteIfMigrationNeeded;
        allowWritesOnUiThread = b.allowWritesOnUiThread;
    }

    @Override
    public String toString() {
        return "RealmConfiguration{deleteIfMigrationNeeded=" + deleteIfMigrationNeeded
                + ", allowWritesOnUiThread=" + allowWritesOnUiThread + "}";
    }

    public static final class Builder {
        private boolean deleteIfMigrationNeeded;
        private boolean allowWritesOnUiThread;

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            allowWritesOnUiThread = allow;
            return this;
        }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
