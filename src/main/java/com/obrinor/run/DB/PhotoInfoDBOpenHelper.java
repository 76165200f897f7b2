/*
 * Creates photo_db in photo.db at version 1, with an autoincrement photo_id key, no unique
 * constraint on the other columns, and TEXT columns for urls and ids. onUpgrade leaves existing
 * tables unchanged.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoInfoDBOpenHelper extends SQLiteOpenHelper {

    public PhotoInfoDBOpenHelper(Context context) {
        super(context, "photo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table photo_db (photo_id INTEGER primary key AUTOINCREMENT,photo_index varchar(10),time varchar(10),uname varchar(20),urls TEXT,ids TEXT,name varchar(20),photo_type varchar(20),pic varchar(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
