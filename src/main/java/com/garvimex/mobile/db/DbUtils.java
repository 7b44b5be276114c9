/*
 * Implements dbImplements on top of TASQLiteDatabase. getInstance builds the instance and opens
 * the database once; add and query create the table for an entity class when it is first used,
 * then insert or query it. delete passes straight through, and closeDb does nothing, so the shared
 * handle stays open for the life of the process.
 */
package com.garvimex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rabit.util.db.TASQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazy singleton over a single "garvimex" database, version 1; the database handle is static and
 * shared.
 */
public class DbUtils implements dbImplements {

    /**
     * Set only by openDb; every method goes through this static handle.
     */
    public static TASQLiteDatabase sqliteDatabase = null;
    public static volatile DbUtils DbUtils = null;

    public static DbUtils getInstance(Context context) {
        if (DbUtils == null) {
            synchronized (DbUtils.class) {
                if (DbUtils == null) {
                    DbUtils utils = new DbUtils();
                    // Opened once inside the lock and before the instance is published, so every
                    // caller gets an already-open database.
                    utils.openDb(context);
                    DbUtils = utils;
                }
            }
        }
        return DbUtils;
    }

    @Override
    public void add(Class<?> classObj, Object obj) {
        // Checking for the table first lets the first insert of a new class create its table.
        if (sqliteDatabase.hasTable(classObj) == false) {
            sqliteDatabase.creatTable(classObj);
        }
        sqliteDatabase.insert(obj);
        // closeDb is empty, so the database stays open for later calls.
        closeDb();
    }

    @Override
    public List<Object> query(Class<?> classObj, String where) {
        List<Object> datalist = new ArrayList<Object>();
        if (sqliteDatabase.hasTable(classObj) == false) {
            sqliteDatabase.creatTable(classObj);
        }
        // The where string goes through as is; the other query options are all null.
        datalist = sqliteDatabase.query(classObj, false, where, null, null,
                null, null);
        closeDb();
        return datalist;
    }

    @Override
    public boolean delete(Class<?> classObj, String where) {
        // Unlike add and query, no table is created here first.
        return sqliteDatabase.delete(classObj, where);
    }

    @Override
    public void closeDb() {
    }

    @SuppressWarnings("static-access")
    @Override
    public void openDb(Context context) {
        TASQLiteDatabase.TADBParams taParam = new TASQLiteDatabase.TADBParams(
                "garvimex",
                1);
        sqliteDatabase = new TASQLiteDatabase(context, taParam);
        // The upgrade callback is empty, so raising the version runs no migration.
        sqliteDatabase.openDatabase(new TASQLiteDatabase.TADBUpdateListener() {
                                        @Override
                                        public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
                                        }
                                    }, true
        );
    }
}
