// Stand-in for ActiveAndroid, which no registry serves: the rows of one table, in the order saved.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.ActiveAndroid;

import java.util.List;

public final class From {

    private final Class<? extends Model> type;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public <T extends Model> List<T> execute() {
        return ActiveAndroid.readAll(type);
    }
}
