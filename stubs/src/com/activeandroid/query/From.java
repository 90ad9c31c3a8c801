// Stand-in for ActiveAndroid's From clause (the ORM is not served by any registry): the where-clauses are the
// callers' SQL, joined with AND, with their '?' arguments bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause) {
        if (where.length() > 0) where.append(" AND ");
        where.append("(").append(clause).append(")");
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object a : args) {
            arguments.add(a instanceof Boolean ? ((Boolean) a ? "1" : "0") : String.valueOf(a));
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String[] args = arguments.toArray(new String[0]);
        String selection = where.length() > 0 ? where.toString() : null;
        String table = Model.tableName(type);
        if (delete) {
            Model.tableOf(type).delete(table, selection, args);
            return null;
        }
        // Rows always come back ordered by Id in this stub, while ActiveAndroid adds no ORDER BY
        // unless orderBy is called.
        return (List<T>) Model.read(type, Model.tableOf(type).query(table, null, selection, args, null, null, "Id"));
    }

    public boolean exists() {
        return !execute().isEmpty();
    }
}
