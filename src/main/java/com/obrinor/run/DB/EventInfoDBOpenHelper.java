/*
 * Creates the event_db table in event.db at schema version 1. onCreate runs only when the database
 * file is first created, and the empty onUpgrade leaves existing tables unchanged if the version
 * is raised.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventInfoDBOpenHelper extends SQLiteOpenHelper {

    public EventInfoDBOpenHelper(Context context) {
        super(context, "event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table event_db (eventInfo_id varchar(10) ,address varchar(10),currentP varchar(10),eventInfo_index varchar(20),title varchar(20),sumP varchar(20),pic varchar(50),state varchar(10),applyTime varchar(20),creator varchar(10),startTime varchar(20),endTime varchar(20), event_type varchar(10))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
