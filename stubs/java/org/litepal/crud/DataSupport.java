// Stand-in for org.litepal.crud.DataSupport: LitePal's model base, storing models in SQLite through Connector.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.Schema;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A model's row id is kept here once it is saved or read (and copied into the model's own id
 * field). Deleting a row also deletes the rows of other tables that point at it.
 */
public class DataSupport {

    /** Runs the async operations one after another, in the order they were asked for. */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "litepal-async");
            thread.setDaemon(true);
            return thread;
        }
    });

    private long baseObjId;
    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    /** Inserts this model, or rewrites its row if it has one; false if the database refused. */
    public boolean save() {
        // Only android.database.SQLException turns into false here, whereas LitePal's save returns
        // false for any exception it catches. No method of this stub is synchronized, unlike
        // LitePal's save, update and delete.
        try {
            saveThrows(Connector.getDatabase());
            return true;
        } catch (android.database.SQLException e) {
            return false;
        }
    }

    /**
     * Rewrites the rows that match conditions (a where clause, then its arguments) with this
     * model's values; saves it as a new row when none matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        SQLiteDatabase db = Connector.getDatabase();
        Schema schema = Schema.of(getClass());
        Schema.ensure(db, getClass());
        List<Long> ids = ids(db, schema, conditions);
        if (ids.isEmpty()) {
            return save();
        }
        db.beginTransaction();
        try {
            for (long id : ids) {
                db.update(schema.table, allValues(schema), "id = ?", new String[]{String.valueOf(id)});
                saveAssociations(db, schema, id, false);
            }
            db.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        assignId(schema, ids.get(0));
        return true;
    }

    /** Has the next update write fieldName's default value, whatever the field holds. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    /**
     * Writes to row id the fields whose values differ from those of a model made with the
     * no-argument constructor, and the defaults of those named to setToDefault. Returns the number
     * of rows changed.
     */
    public int update(long id) {
        SQLiteDatabase db = Connector.getDatabase();
        Schema schema = Schema.of(getClass());
        Schema.ensure(db, getClass());
        Object fresh = schema.newInstance();
        ContentValues values = new ContentValues();
        for (Field f : schema.columns) {
            Object value = Schema.get(f, this);
            if (fieldsToSetToDefault.contains(f.getName())) {
                Schema.put(values, Schema.columnOf(f), Schema.get(f, fresh));
            } else if (!same(value, Schema.get(f, fresh))) {
                Schema.put(values, Schema.columnOf(f), value);
            }
        }
        for (Field f : schema.toOne) {
            Object target = Schema.get(f, this);
            if (target != null && ((DataSupport) target).savedId() > 0) {
                values.put(Schema.foreignKeyOf(f.getType()), ((DataSupport) target).savedId());
            }
        }
        db.beginTransaction();
        try {
            int rows = values.size() == 0 ? 0
                    : db.update(schema.table, values, "id = ?", new String[]{String.valueOf(id)});
            saveAssociations(db, schema, id, true);
            db.setTransactionSuccessful();
            fieldsToSetToDefault.clear();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    /** update(id) on a background thread. */
    public void updateAsync(final long id) {
        // Nothing comes back to the caller here, whereas LitePal's updateAsync returns an executor
        // whose listener receives the number of rows changed.
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                update(id);
            }
        });
    }

    /** Deletes this model's row (and the rows pointing at it); returns the rows deleted. */
    public int delete() {
        long id = savedId();
        if (id <= 0) {
            return 0;
        }
        int rows = delete(getClass(), id);
        baseObjId = 0;
        return rows;
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                // An SQLException from any model ends the loop, rolls back every row of the batch
                // and reaches the caller as it is, whereas LitePal wraps a failure of saveAll in
                // its own DataSupportException.
                model.saveThrows(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes values (column names as keys) to row id of modelClass; returns the rows changed. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        SQLiteDatabase db = Connector.getDatabase();
        Schema.ensure(db, modelClass);
        return db.update(Schema.of(modelClass).table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes row id of modelClass and the rows pointing at it; returns the rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = Connector.getDatabase();
        Schema.ensure(db, modelClass);
        db.beginTransaction();
        try {
            int rows = deleteRow(db, Schema.of(modelClass), id);
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows of modelClass matching conditions (a where clause, then its arguments),
     * or all rows when none is given, with the rows pointing at them.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = Connector.getDatabase();
        Schema schema = Schema.of(modelClass);
        Schema.ensure(db, modelClass);
        db.beginTransaction();
        try {
            int rows = 0;
            for (long id : ids(db, schema, conditions)) {
                rows += deleteRow(db, schema, id);
            }
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return find(modelClass, id, false);
    }

    /** Row id as a model, or null; isEager also reads the associated models. */
    public static <T> T find(Class<T> modelClass, long id, boolean isEager) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null, isEager);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, "id", null, false);
    }

    /** Runs sql[0] with the bind arguments sql[1..]; the caller closes the cursor. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0) {
            return null;
        }
        return Connector.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    // ---- internals ----

    long savedId() {
        if (baseObjId > 0) {
            return baseObjId;
        }
        Field idField = Schema.of(getClass()).idField;
        Object id = idField == null ? null : Schema.get(idField, this);
        return id instanceof Number ? ((Number) id).longValue() : 0;
    }

    void saveThrows(SQLiteDatabase db) {
        Schema schema = Schema.of(getClass());
        Schema.ensure(db, getClass());
        db.beginTransaction();
        try {
            ContentValues values = allValues(schema);
            long id = savedId();
            if (id > 0 && db.update(schema.table, values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
                values.put("id", id);
                db.insertOrThrow(schema.table, null, values);
            } else if (id <= 0) {
                id = db.insertOrThrow(schema.table, null, values);
            }
            assignId(schema, id);
            saveAssociations(db, schema, id, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues allValues(Schema schema) {
        ContentValues values = new ContentValues();
        for (Field f : schema.columns) {
            Schema.put(values, Schema.columnOf(f), Schema.get(f, this));
        }
        for (Field f : schema.toOne) {
            Object target = Schema.get(f, this);
            if (target != null && ((DataSupport) target).savedId() > 0) {
                values.put(Schema.foreignKeyOf(f.getType()), ((DataSupport) target).savedId());
            }
        }
        return values;
    }

    /**
     * Points the saved models of this model's model lists at row id, and rewrites the rows of its
     * value lists; with onlyChanged, a value list equal to a fresh model's is left alone.
     */
    private void saveAssociations(SQLiteDatabase db, Schema schema, long id, boolean onlyChanged) {
        String[] idArg = {String.valueOf(id)};
        for (Field f : schema.toMany) {
            Collection<?> children = (Collection<?>) Schema.get(f, this);
            if (children == null) {
                continue;
            }
            Schema child = Schema.of(Schema.elementType(f));
            for (Object c : children) {
                long childId = c == null ? 0 : ((DataSupport) c).savedId();
                if (childId > 0) {
                    ContentValues fk = new ContentValues();
                    fk.put(Schema.foreignKeyOf(schema.type), id);
                    db.update(child.table, fk, "id = ?", new String[]{String.valueOf(childId)});
                }
            }
        }
        Object fresh = onlyChanged && !schema.values.isEmpty() ? schema.newInstance() : null;
        for (Field f : schema.values) {
            Collection<?> list = (Collection<?>) Schema.get(f, this);
            if (onlyChanged && same(list, Schema.get(f, fresh))) {
                continue;
            }
            String table = schema.valueTableOf(f);
            String fkColumn = Schema.foreignKeyOf(schema.type);
            db.delete(table, fkColumn + " = ?", idArg);
            if (list == null) {
                continue;
            }
            for (Object value : list) {
                ContentValues row = new ContentValues();
                row.put(fkColumn, id);
                Schema.put(row, Schema.columnOf(f), value);
                db.insertOrThrow(table, null, row);
            }
        }
    }

    private void assignId(Schema schema, long id) {
        baseObjId = id;
        if (schema.idField != null) {
            Class<?> t = schema.idField.getType();
            Object value = t == int.class || t == Integer.class ? (Object) (int) id
                    : t == short.class || t == Short.class ? (Object) (short) id
                    : t == byte.class || t == Byte.class ? (Object) (byte) id : (Object) id;
            Schema.set(schema.idField, this, value);
        }
    }

    private static int deleteRow(SQLiteDatabase db, Schema schema, long id) {
        String[] idArg = {String.valueOf(id)};
        String fkColumn = Schema.foreignKeyOf(schema.type);
        int rows = 0;
        Set<String> pointing = new HashSet<>();
        for (Field f : schema.toMany) {
            pointing.add(Schema.of(Schema.elementType(f)).table);
        }
        for (Schema other : Schema.known()) {
            for (Field f : other.toOne) {
                if (f.getType() == schema.type) {
                    pointing.add(other.table);
                }
            }
        }
        for (String table : pointing) {
            rows += db.delete(table, fkColumn + " = ?", idArg);
        }
        for (Field f : schema.values) {
            db.delete(schema.valueTableOf(f), fkColumn + " = ?", idArg);
        }
        return rows + db.delete(schema.table, "id = ?", idArg);
    }

    private static List<Long> ids(SQLiteDatabase db, Schema schema, String[] conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        List<Long> ids = new ArrayList<>();
        Cursor cursor = db.query(schema.table, new String[]{"id"}, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy,
                                          String limit, boolean isEager) {
        SQLiteDatabase db = Connector.getDatabase();
        Schema schema = Schema.of(modelClass);
        Schema.ensure(db, modelClass);
        List<T> ret = new ArrayList<>();
        Cursor cursor = db.query(schema.table, null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                ret.add((T) build(db, schema, cursor, isEager));
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    private static Object build(SQLiteDatabase db, Schema schema, Cursor cursor, boolean isEager) {
        DataSupport model = (DataSupport) schema.newInstance();
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        model.assignId(schema, id);
        for (Field f : schema.columns) {
            int index = cursor.getColumnIndex(Schema.columnOf(f));
            if (index >= 0) {
                Schema.set(f, model, Schema.read(cursor, index, f.getType()));
            }
        }
        String[] idArg = {String.valueOf(id)};
        String fkColumn = Schema.foreignKeyOf(schema.type);
        for (Field f : schema.values) {
            Collection<Object> list = newCollection(f.getType());
            Class<?> element = Schema.elementType(f);
            Cursor c = db.query(schema.valueTableOf(f), new String[]{Schema.columnOf(f)}, fkColumn + " = ?",
                    idArg, null, null, "id");
            try {
                while (c.moveToNext()) {
                    list.add(Schema.read(c, 0, element));
                }
            } finally {
                c.close();
            }
            Schema.set(f, model, list);
        }
        if (isEager) {
            for (Field f : schema.toMany) {
                Collection<Object> list = newCollection(f.getType());
                list.addAll(query(Schema.elementType(f), fkColumn + " = ?", idArg, "id", null, false));
                Schema.set(f, model, list);
            }
            for (Field f : schema.toOne) {
                int index = cursor.getColumnIndex(Schema.foreignKeyOf(f.getType()));
                if (index >= 0 && !cursor.isNull(index)) {
                    Schema.set(f, model, find(f.getType(), cursor.getLong(index), false));
                }
            }
        }
        return model;
    }

    private static Collection<Object> newCollection(Class<?> type) {
        return Set.class.isAssignableFrom(type) ? new HashSet<>() : new ArrayList<>();
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }
}
