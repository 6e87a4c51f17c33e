/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): names the in-memory store.
 * Modules, schema version, migration and seed asset file are accepted and have no effect in memory.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final String mPath;

    private RealmConfiguration(Builder builder) {
        mPath = new File(builder.mDirectory, builder.mName).getAbsolutePath();
    }

    public static class Builder {
        private final File mDirectory = Realm.sFilesDir;
        private String mName = "default.realm";

        public Builder() {
        }

        public Builder name(String filename) {
            mName = filename;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder assetFile(String assetFile) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
