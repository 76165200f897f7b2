/*
 * Opens the local friend.db at version 1; on first creation it makes one table, friend_db, with an
 * auto-increment id and a unique create_uname, so inserting the same name twice is rejected.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FriendDBOpenHelper extends SQLiteOpenHelper {

    public FriendDBOpenHelper(Context context) {
        super(context, "friend.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table friend_db (friend_id INTEGER primary key AUTOINCREMENT,create_uname varchar(20) unique)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
