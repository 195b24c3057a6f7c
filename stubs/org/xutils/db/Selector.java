// Stand-in for xUtils3 (org.xutils): a query over one entity table, with a ?-bound where clause.
package org.xutils.db;

import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public class Selector<T> {
    private final SqliteDbManager db;
    private final TableInfo table;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    Selector(SqliteDbManager db, TableInfo table) {
        this.db = db;
        this.table = table;
    }

    /** Adds "column = ?" (only "=" is supported); a null value becomes IS NULL. */
    public Selector<T> where(String column, String op, Object value) {
        // Only "=" is accepted; xUtils3 also takes operators such as "<", ">", "like" and "in".
        if (!"=".equals(op.trim())) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        where.append(" WHERE ").append(TableInfo.quote(column));
        if (value == null) {
            where.append(" IS NULL");
        } else {
            where.append(" = ?");
            args.add(value.toString());
        }
        return this;
    }

    /** The first matching row, or null. */
    public T findFirst() throws DbException {
        List<T> rows = find(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All matching rows; empty when none. */
    public List<T> findAll() throws DbException {
        return find("");
    }

    @SuppressWarnings("unchecked")
    private List<T> find(String limit) throws DbException {
        String sql = "SELECT * FROM " + TableInfo.quote(table.name) + where + limit;
        List<T> out = new ArrayList<>();
        for (Object o : db.query(table, sql, args.toArray(new String[0]))) {
            out.add((T) o);
        }
        return out;
    }
}
