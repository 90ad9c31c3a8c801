// Stand-in for ActiveAndroid's Delete query (the ORM is not served by any registry): new Delete().from(Model)
// with optional where(...) clauses; execute() removes the matching rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
