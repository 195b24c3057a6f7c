// Stand-in for xUtils3 (org.xutils): a query over one entity table, with ?-bound where clauses.
package org.xutils.db;

import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector<T> {
    private static final List<String> OPS = Arrays.asList("=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE");

    private final SqliteDbManager db;
    private final TableInfo table;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    Selector(SqliteDbManager db, TableInfo table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(String column, String op, Object value) {
        return and(column, op, value);
    }

    /** Adds "column op ?" joined with AND; a null value becomes IS NULL / IS NOT NULL. */
    public Selector<T> and(String column, String op, Object value) {
        String o = op.trim().toUpperCase();
        if (!OPS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(TableInfo.quote(column));
        if (value == null) {
            where.append(o.equals("=") || o.equals("==") ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(o).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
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
