// Stand-in for xUtils3 (org.xutils): how an entity class maps to a table (from @Table and @Column).
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TableInfo {
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    final Class<?> type;
    final String name;
    /** Columns by name, superclass fields first. */
    final Map<String, Field> columns = new LinkedHashMap<>();
    Field id;

    private TableInfo(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                f.setAccessible(true);
                columns.put(column.name(), f);
                if (column.isId()) {
                    id = f;
                }
            }
        }
    }

    static TableInfo of(Class<?> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    String idName() throws DbException {
        if (id == null) {
            throw new DbException("no id column in " + type.getName());
        }
        return id.getAnnotation(Column.class).name();
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        String sep = "";
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(sep).append(quote(e.getKey())).append(' ').append(sqlType(e.getValue().getType()));
            if (e.getValue() == id) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            sep = ", ";
        }
        return sql.append(')').toString();
    }

    /**
     * Only int, long and boolean types become INTEGER, and every other type becomes TEXT. xUtils3,
     * by contrast, stores float and double as REAL and byte arrays as BLOB.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** True when the id is not yet set (0 or null). */
    boolean idUnset(Object entity) throws DbException {
        Object v = id == null ? null : get(id, entity);
        return id != null && (v == null || ((Number) v).longValue() == 0);
    }

    void put(ContentValues values, String column, Object entity) throws DbException {
        Object v = get(columns.get(column), entity);
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Long) {
            values.put(column, ((Number) v).longValue());
        } else {
            values.put(column, v.toString());
        }
    }

    void setId(Object entity, long rowId) throws DbException {
        Class<?> t = id.getType();
        set(id, entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
    }

    private static void set(Field f, Object entity, Object value) throws DbException {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** A new entity (no-arg constructor) filled from the cursor's current row. */
    Object read(Cursor c) throws DbException {
        Object entity;
        try {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            entity = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            int i = c.getColumnIndex(e.getKey());
            Field f = e.getValue();
            Class<?> t = f.getType();
            if (i < 0 || (c.isNull(i) && t.isPrimitive())) {
                continue;
            }
            Object v;
            if (c.isNull(i)) {
                v = null;
            } else if (t == int.class || t == Integer.class) {
                v = c.getInt(i);
            } else if (t == long.class || t == Long.class) {
                v = c.getLong(i);
            } else if (t == boolean.class || t == Boolean.class) {
                v = c.getLong(i) != 0;
            } else {
                v = c.getString(i);
            }
            set(f, entity, v);
        }
        return entity;
    }
}
