// Part of the stand-in for org.litepal: maps a DataSupport model class to its SQLite table(s) the LitePal way.
package org.litepal.tablemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Naming follows LitePal: table = lower-case simple class name with an "id" integer primary key,
 * one column per plain field (lower-case field name); a field typed with another model class is
 * the column "&lt;that class&gt;_id"; a list of another model class puts "&lt;this class&gt;_id"
 * in that class's table; a list of plain values lives in the table "&lt;table&gt;_&lt;field&gt;"
 * with the columns "&lt;this class&gt;_id" and "&lt;field&gt;". A model field named id holds the
 * row id.
 */
public final class Schema {

    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();
    private static final Map<SQLiteDatabase, Set<String>> ENSURED = new WeakHashMap<>();

    public final Class<?> type;
    public final String table;
    /** The model's own id field, or null. */
    public final Field idField;
    public final List<Field> columns = new ArrayList<>();
    /** Fields typed with another model class. */
    public final List<Field> toOne = new ArrayList<>();
    /** Lists of another model class. */
    public final List<Field> toMany = new ArrayList<>();
    /** Lists of plain values. */
    public final List<Field> values = new ArrayList<>();

    private Schema(Class<?> type) {
        this.type = type;
        this.table = nameOf(type);
        Field id = null;
        for (Class<?> c = type; c != null && !isDataSupport(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id")) {
                    if (id == null && (sqlType(f.getType()) != null) && f.getType() != String.class) {
                        id = f;
                    }
                } else if (sqlType(f.getType()) != null) {
                    columns.add(f);
                } else if (isModel(f.getType())) {
                    toOne.add(f);
                } else if (Collection.class.isAssignableFrom(f.getType())) {
                    Class<?> element = elementType(f);
                    if (element != null && isModel(element)) {
                        toMany.add(f);
                    } else if (element != null && sqlType(element) != null) {
                        values.add(f);
                    }
                }
            }
        }
        this.idField = id;
    }

    public static Schema of(Class<?> type) {
        Schema schema = SCHEMAS.get(type);
        if (schema == null) {
            schema = new Schema(type);
            SCHEMAS.put(type, schema);
        }
        return schema;
    }

    /** Every model class seen so far; used to find the tables that point at a row. */
    public static Collection<Schema> known() {
        return Collections.unmodifiableCollection(SCHEMAS.values());
    }

    public static String nameOf(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.US);
    }

    public static String columnOf(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    public static String foreignKeyOf(Class<?> type) {
        return nameOf(type) + "_id";
    }

    public String valueTableOf(Field field) {
        return table + "_" + columnOf(field);
    }

    public static Class<?> elementType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    /**
     * Makes the tables of type, or adds the columns they miss; once per open database. The
     * statements run outside the lock, as the caller may hold a transaction others wait for.
     */
    public static void ensure(SQLiteDatabase db, Class<?> type) {
        Schema schema = of(type);
        synchronized (ENSURED) {
            Set<String> done = ENSURED.get(db);
            if (done != null && done.contains(schema.table)) {
                return;
            }
        }
        createOrComplete(db, schema.table, schema.columnTypes());
        synchronized (ENSURED) {
            Set<String> done = ENSURED.get(db);
            if (done == null) {
                done = new HashSet<>();
                ENSURED.put(db, done);
            }
            done.add(schema.table);
        }
        // Each list of another model class becomes a "<this class>_id" column in that class's
        // table, even when that class also lists this one; LitePal instead keeps such many-to-many
        // pairs in an intermediate table.
        for (Field f : schema.toMany) {
            Schema child = of(elementType(f));
            ensure(db, child.type);
            addColumnIfMissing(db, child.table, foreignKeyOf(type), "integer");
        }
        for (Field f : schema.values) {
            List<String[]> cols = new ArrayList<>();
            cols.add(new String[]{foreignKeyOf(type), "integer"});
            cols.add(new String[]{columnOf(f), sqlType(elementType(f))});
            createOrComplete(db, schema.valueTableOf(f), cols);
        }
    }

    private List<String[]> columnTypes() {
        List<String[]> cols = new ArrayList<>();
        for (Field f : columns) {
            cols.add(new String[]{columnOf(f), sqlType(f.getType())});
        }
        for (Field f : toOne) {
            cols.add(new String[]{foreignKeyOf(f.getType()), "integer"});
        }
        return cols;
    }

    private static void createOrComplete(SQLiteDatabase db, String table, List<String[]> cols) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                .append(" (id integer primary key autoincrement");
        for (String[] col : cols) {
            sql.append(", ").append(col[0]).append(' ').append(col[1]);
        }
        db.execSQL(sql.append(')').toString());
        // Existing tables only ever gain columns here; none is dropped, unlike LitePal's upgrade
        // on a higher version, which removes the columns of fields that are gone.
        for (String[] col : cols) {
            addColumnIfMissing(db, table, col[0], col[1]);
        }
    }

    private static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String sqlType) {
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("name")).equalsIgnoreCase(column)) {
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        db.execSQL("alter table " + table + " add column " + column + " " + sqlType);
    }

    public static boolean isModel(Class<?> c) {
        for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
            if (isDataSupport(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDataSupport(Class<?> c) {
        return c.getName().equals("org.litepal.crud.DataSupport");
    }

    static String sqlType(Class<?> c) {
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class
                || c == short.class || c == Short.class || c == byte.class || c == Byte.class
                || c == boolean.class || c == Boolean.class || c == Date.class) {
            return "integer";
        }
        if (c == float.class || c == Float.class || c == double.class || c == Double.class) {
            return "real";
        }
        if (c == String.class || c == char.class || c == Character.class) {
            return "text";
        }
        if (c == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** A new model made with its no-argument constructor. */
    public Object newInstance() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    public static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts value, a plain field or list element value, under column. */
    public static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** The value of the column at index, as an instance of c (a type sqlType knows). */
    public static Object read(Cursor cursor, int index, Class<?> c) {
        if (cursor.isNull(index)) {
            if (c == int.class || c == long.class || c == short.class || c == byte.class) {
                return c == int.class ? (Object) 0 : c == long.class ? (Object) 0L
                        : c == short.class ? (Object) (short) 0 : (Object) (byte) 0;
            }
            if (c == float.class || c == double.class) {
                return c == float.class ? (Object) 0f : (Object) 0d;
            }
            if (c == boolean.class) {
                return false;
            }
            if (c == char.class) {
                return (char) 0;
            }
            return null;
        }
        if (c == int.class || c == Integer.class) {
            return cursor.getInt(index);
        } else if (c == long.class || c == Long.class) {
            return cursor.getLong(index);
        } else if (c == short.class || c == Short.class) {
            return cursor.getShort(index);
        } else if (c == byte.class || c == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (c == boolean.class || c == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (c == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (c == float.class || c == Float.class) {
            return cursor.getFloat(index);
        } else if (c == double.class || c == Double.class) {
            return cursor.getDouble(index);
        } else if (c == char.class || c == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? (char) 0 : s.charAt(0);
        } else if (c == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }
}
