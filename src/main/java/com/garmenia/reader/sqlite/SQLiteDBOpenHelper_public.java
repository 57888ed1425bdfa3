/*
 * Creates the shared public.sqlite database with three tables, and on any version change rebuilds
 * them empty.
 */
package com.garmenia.reader.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shared database, the same for every user (public.sqlite): chat groups and the province/area
 * region tables.
 */
public class SQLiteDBOpenHelper_public extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run the next time the database is opened.
     */
    private static final int version = 1;
    private static final String name = "public.sqlite";

    public SQLiteDBOpenHelper_public(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is generated by SQLite, and status is 1 when an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "chatgroup" + "(" + "id integer primary key autoincrement,"
                + "groupId varchar(50)," + "name varchar(50),"
                + "headsmallImageUrl varchar(50),"
                + "headlargerImageUrl varchar(50),"
                + "introduction varchar(50)," + "harmastId varchar(50),"
                + "harmastName varchar(50)," + "groupType varchar(50),"
                + "status integer default 1" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "province" + "(" + "id varchar(50),"
                + "provinceID varchar(50)," + "province varchar(50)" + ")");
        // A city row; father is the provinceID of its province.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "area" + "(" + "id varchar(50),"
                + "cityID varchar(50)," + "city varchar(50)," + "father varchar(50)" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all stored rows, whatever the old version, and onCreate then
        // builds the tables again.
        db.execSQL("DROP TABLE IF EXISTS " + "chatgroup");
        db.execSQL("DROP TABLE IF EXISTS " + "province");
        db.execSQL("DROP TABLE IF EXISTS " + "area");
        onCreate(db);
    }
}
