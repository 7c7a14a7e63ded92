// Stand-in for org.litepal.crud.ClusterQuery: LitePal's chained where/order/limit query.
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.Schema;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private String where;
    private String[] whereArgs;
    private String orderBy;
    private String limit;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause, the rest its bind arguments. */
    public ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        // With no order() call, rows come back sorted by id here, whereas LitePal's own find adds
        // no order clause when none was given.
        return DataSupport.query(modelClass, where, whereArgs, orderBy == null ? "id" : orderBy, limit, isEager);
    }

    public int count(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        Schema.ensure(db, modelClass);
        String sql = "select count(1) from " + Schema.of(modelClass).table + (where == null ? "" : " where " + where);
        Cursor cursor = db.rawQuery(sql, whereArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
