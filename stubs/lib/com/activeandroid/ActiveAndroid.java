// Stand-in for ActiveAndroid, which no registry serves: opens the SQLite database that Model and
// Select use. Tables are made from the @Table and @Column annotations when first used.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sDatabase != null && sDatabase.isOpen()) sDatabase.close();
        sDatabase = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Application.db").getPath(), null);
        sCreated.clear();
    }

    /** The database, with the table of the model class in it. */
    static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (sDatabase == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name());
            }
            sDatabase.execSQL(sql.append(")").toString());
        }
        return sDatabase;
    }

    /** Every row of the model's table, in the order saved. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> readAll(Class<? extends Model> type) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database(type).query(tableName(type), null, null, null, null, null, "Id")) {
            while (cursor.moveToNext()) {
                Model row = type.getDeclaredConstructor().newInstance();
                row.load(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static Set<Field> columns(Class<?> type) {
        Set<Field> columns = new HashSet<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}
