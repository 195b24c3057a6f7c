// Stand-in for xUtils3 (org.xutils): DbManager over android.database.sqlite; tables are created on first use.
package org.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SqliteDbManager implements DbManager {
    private final Context app;
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    public SqliteDbManager(Context app, DaoConfig config) {
        this.app = app;
        db = app.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        // On a version change this stub only records the new number and runs no upgrade step,
        // unlike xUtils3, which hands the change to the DaoConfig's upgrade listener.
        if (db.getVersion() != config.getDbVersion()) {
            db.setVersion(config.getDbVersion());
        }
    }

    /** Whether this manager still serves the given Application with an open database. */
    public boolean isUsableFor(Context application) {
        return app == application && db.isOpen();
    }

    private TableInfo table(Class<?> type) throws DbException {
        TableInfo info = TableInfo.of(type);
        if (created.add(type)) {
            try {
                db.execSQL(info.createSql());
            } catch (SQLException e) {
                created.remove(type);
                throw new DbException(e);
            }
        }
        return info;
    }

    private static List<?> asList(Object entityOrList) {
        if (entityOrList == null) {
            return Collections.emptyList();
        }
        return entityOrList instanceof List ? (List<?>) entityOrList : Collections.singletonList(entityOrList);
    }

    @Override
    public synchronized <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, table(entityType));
    }

    @Override
    public synchronized void save(Object entityOrList) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : asList(entityOrList)) {
                TableInfo t = table(entity.getClass());
                boolean generate = t.idUnset(entity);
                ContentValues values = new ContentValues();
                for (String column : t.columns.keySet()) {
                    if (!(generate && t.columns.get(column) == t.id)) {
                        t.put(values, column, entity);
                    }
                }
                long rowId = db.insertOrThrow(TableInfo.quote(t.name), null, values);
                if (generate) {
                    t.setId(entity, rowId);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void update(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        String idName = t.idName();
        ContentValues values = new ContentValues();
        for (String column : t.columns.keySet()) {
            if (!column.equals(idName)) {
                t.put(values, column, entity);
            }
        }
        try {
            db.update(TableInfo.quote(t.name), values, TableInfo.quote(idName) + " = ?",
                    new String[] {String.valueOf(t.get(t.id, entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public synchronized void delete(Object entityOrList) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : asList(entityOrList)) {
                TableInfo t = table(entity.getClass());
                db.delete(TableInfo.quote(t.name), TableInfo.quote(t.idName()) + " = ?",
                        new String[] {String.valueOf(t.get(t.id, entity))});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** Runs a SELECT and maps each row to a new entity. */
    synchronized List<Object> query(TableInfo t, String sql, String[] args) throws DbException {
        List<Object> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                out.add(t.read(c));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return out;
    }
}
