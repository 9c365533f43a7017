// Stand-in for xUtils 2's DbUtils: keeps entities in SQLite, one table per class with a column for each
// @Column field (of the class and its superclasses) and the "id" field, if any, as autoincrement key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();
    private boolean allowTransaction;
    private boolean debug;

    private interface Work {
        void run() throws Exception;
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils utils = INSTANCES.get(dbName);
        if (utils == null) {
            utils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(dbName, utils);
        }
        return utils;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * The id field is always set to the new row id after inserting, as an int when the field is
     * int or Integer. xUtils 2's save leaves the field alone, and only its saveBindingId writes
     * the id back.
     */
    public void save(final Object entity) throws DbException {
        final Class<?> type = entity.getClass();
        write(type, new Work() {
            @Override
            public void run() throws Exception {
                long rowId = db.insertOrThrow(table(type), null, values(entity, columns(type), null));
                Field id = idField(type);
                if (id != null) {
                    id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
                }
            }
        });
    }

    // Writes the named columns (all when none are named) of the rows that match.
    public void update(final Object entity, final WhereBuilder where, final String... columnNames) throws DbException {
        final Class<?> type = entity.getClass();
        write(type, new Work() {
            @Override
            public void run() throws Exception {
                List<String> names = columnNames.length == 0 ? null : Arrays.asList(columnNames);
                db.update(table(type), values(entity, columns(type), names), where.getClause(), where.getArgs());
            }
        });
    }

    public void delete(final Class<?> type, final WhereBuilder where) throws DbException {
        write(type, new Work() {
            @Override
            public void run() {
                db.delete(table(type), where.getClause(), where.getArgs());
            }
        });
    }

    public <T> T findFirst(Class<T> type, WhereBuilder where) throws DbException {
        List<T> found = query(type, where, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public <T> List<T> findAll(Class<T> type, WhereBuilder where) throws DbException {
        return query(type, where, null);
    }

    private <T> List<T> query(Class<T> type, WhereBuilder where, String limit) throws DbException {
        createTable(type);
        log("query " + table(type) + " where " + where.getClause() + " " + Arrays.toString(where.getArgs()));
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table(type), null, where.getClause(), where.getArgs(), null, null, null, limit)) {
            List<Field> fields = columns(type);
            Field id = idField(type);
            if (id != null) {
                fields.add(id);
            }
            while (cursor.moveToNext()) {
                java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(field == id ? "id" : name(field));
                    Object value = read(cursor, index, field.getType());
                    if (value != null) {
                        field.set(entity, value);
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void write(Class<?> type, Work work) throws DbException {
        createTable(type);
        log("write " + table(type));
        if (allowTransaction) {
            db.beginTransaction();
        }
        try {
            work.run();
            if (allowTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                db.endTransaction();
            }
        }
    }

    private void createTable(Class<?> type) throws DbException {
        if (tables.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type))
                .append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", \"").append(name(field)).append("\" ").append(sqlType(field.getType()));
        }
        sql.append(')');
        log(sql.toString());
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            throw new DbException(e);
        }
        tables.add(type);
    }

    private void log(String message) {
        if (debug) {
            Log.d("DbUtils", message);
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static String name(Field field) {
        return field.getAnnotation(Column.class).column();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static boolean integral(Class<?> t) {
        return t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class;
    }

    private static boolean decimal(Class<?> t) {
        return t == double.class || t == Double.class || t == float.class || t == Float.class;
    }

    private static String sqlType(Class<?> t) {
        return integral(t) ? "INTEGER" : decimal(t) ? "REAL" : "TEXT";
    }

    private static ContentValues values(Object entity, List<Field> fields, List<String> only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String name = name(field);
            if (only != null && !only.contains(name)) {
                continue;
            }
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (decimal(value.getClass())) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                // Values of other types, dates included, are stored as their toString() text.
                // xUtils 2 converts a java.util.Date to its time in milliseconds.
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == double.class || t == Double.class) return cursor.getDouble(index);
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        return cursor.getString(index);
    }
}
