/*
 * Creates group_db in group.db at version 1, with an autoincrement gd_id key and a UNIQUE
 * constraint on (groupId, group_type). group_type defaults to an empty string, so rows inserted
 * without a type still collide on a repeated groupId.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupDBOpenHelper extends SQLiteOpenHelper {

    public GroupDBOpenHelper(Context context) {
        super(context, "group.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table group_db (gd_id INTEGER primary key AUTOINCREMENT,groupId varchar(10) ,member varchar(10),logo varchar(50), group_index varchar(10),area varchar(20),name varchar(20),group_type varchar(20) default '',domain varchar(10),unique(groupId,group_type)) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
