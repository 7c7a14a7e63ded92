// Stand-in for org.litepal.tablemanager.Connector: opens the SQLite database LitePal currently uses.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.litepal.LitePalDB;

import java.io.File;

public class Connector {

    private static SQLiteDatabase sDatabase;
    private static String sPath;

    /**
     * The open database of LitePal.use (or the default one). Switching to another database closes
     * the previous one. On opening, a table is made or completed for every listed model class.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        LitePalDB config = LitePal.currentDB();
        File file = fileOf(LitePalApplication.getContext(), config);
        if (sDatabase != null && sDatabase.isOpen() && file.getPath().equals(sPath)) {
            return sDatabase;
        }
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (db.getVersion() < config.getVersion()) {
            db.setVersion(config.getVersion());
        }
        for (String className : config.getClassNames()) {
            try {
                Schema.ensure(db, Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("LitePal model class not found: " + className, e);
            }
        }
        sDatabase = db;
        sPath = file.getPath();
        return db;
    }

    private static File fileOf(Context context, LitePalDB config) {
        String name = config.getDbName().endsWith(".db") ? config.getDbName() : config.getDbName() + ".db";
        if (config.isExternalStorage()) {
            File dir = context.getExternalFilesDir("databases");
            if (dir != null) {
                return new File(dir, name);
            }
        }
        return context.getDatabasePath(name);
    }
}
