// Stand-in for org.litepal.LitePalDB: names a database, its version and the model classes it holds.
package org.litepal;

import java.util.ArrayList;
import java.util.List;

public class LitePalDB {

    private final String dbName;
    private final int version;
    private final List<String> classNames = new ArrayList<>();
    private boolean externalStorage;

    public LitePalDB(String dbName, int version) {
        this.dbName = dbName;
        this.version = version;
    }

    /** A model class (full name) whose table is made when the database opens. */
    public void addClassName(String className) {
        if (!classNames.contains(className)) {
            classNames.add(className);
        }
    }

    /** Keeps the file in the app's external files folder instead of its database folder. */
    public void setExternalStorage(boolean externalStorage) {
        this.externalStorage = externalStorage;
    }

    public String getDbName() {
        return dbName;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getClassNames() {
        return classNames;
    }

    public boolean isExternalStorage() {
        return externalStorage;
    }
}
