// Stand-in for ActiveAndroid's Select query (the ORM is not served by any registry): new Select().from(Model)
// then where(...) clauses, read with execute() or exists().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
