/*
 * Creates home_db in home.db at version 1: eleven columns with no primary key or unique
 * constraint, where home_type holds the caller's list tag and type holds a separate per-item
 * value. onUpgrade leaves existing tables unchanged.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeInfoDBOpenHelper extends SQLiteOpenHelper {

    public HomeInfoDBOpenHelper(Context context) {
        super(context, "home.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table home_db (homeInfo_id varchar(10) ,feedback varchar(10),content TEXT,uName varchar(10),homeInfo_index varchar(20),title varchar(20),name varchar(20),pic varchar(50),time varchar(20),home_type varchar(10),type varchar(10)) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
