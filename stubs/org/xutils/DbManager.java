// Stand-in for xUtils3 (org.xutils): a small ORM over one SQLite database (see org.xutils.db.SqliteDbManager).
package org.xutils;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

public interface DbManager {

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    /** Inserts an entity, or each element of a List. */
    void save(Object entityOrList) throws DbException;

    /** Updates all columns of the row with the entity's id. */
    void update(Object entity) throws DbException;

    /** Deletes by id an entity, or each element of a List; null does nothing. */
    void delete(Object entityOrList) throws DbException;

    /** Which database to open. */
    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}
