// Stand-in for Realm (io.realm), which needs Android-only native code: an in-memory store with the members this app calls.
package io.realm;

/** Settings are accepted and kept; the in-memory store does not act on them. */
public final class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final boolean deleteIfMigrationNeeded;
    private final boolean allowWritesOnUiThread;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        deleteIfMigrationNeeded = b.deleteIfMigrationNeeded;
        allowWritesOnUiThread = b.allowWritesOnUiThread;
    }

    @Override
    public String toString() {
        return "RealmConfiguration{name=" + name + ", schemaVersion=" + schemaVersion
                + ", deleteIfMigrationNeeded=" + deleteIfMigrationNeeded
                + ", allowWritesOnUiThread=" + allowWritesOnUiThread + "}";
    }

    public static final class Builder {
        private String name = "default.realm";
        private long schemaVersion;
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

        public Builder name(String fileName) {
            if (fileName == null || fileName.isEmpty()) throw new IllegalArgumentException("name must not be empty");
            name = fileName;
            return this;
        }

        public Builder schemaVersion(long version) {
            if (version < 0) throw new IllegalArgumentException("schemaVersion must not be negative: " + version);
            schemaVersion = version;
            return this;
        }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
