/*
 * Creates ad_db in ad.db at version 1, keyed by an autoincrement ad_id, with columns in the order
 * AdDao.findAll reads them. onUpgrade leaves existing tables unchanged.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeAdDBOpenHelper extends SQLiteOpenHelper {

    public HomeAdDBOpenHelper(Context context) {
        super(context, "ad.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table ad_db (ad_id INTEGER primary key AUTOINCREMENT,pic varchar(50),title varchar(20),type interger,url varchar(50)) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
