/*
 * Caches EventInfo records in event_db, grouped by a type string that the caller chooses and that
 * is stored in event_type. addList writes a batch tagged with that type, and findAll and
 * deleteByType read or clear one type. find, add and delete work on single event ids across all
 * types. Each method opens its own handle from EventInfoDBOpenHelper and closes it before
 * returning, so no connection state carries over between calls.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obrinor.run.vo.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class EventInfoDao {
    private EventInfoDBOpenHelper helper;
    @SuppressWarnings("unused")
    private static final String TAG = "GroupDao";

    public EventInfoDao(Context context) {
        helper = new EventInfoDBOpenHelper(context);
    }

    /**
     * 查询这条数据是否存在
     */
    public boolean find(String eventId) {
        boolean flag = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from event_db where eventInfo_id=?", new String[] {
                    eventId
                });
        // Any matching row makes the result true, whatever its event_type.
        if (cursor.moveToNext()) {
            flag = true;
        }
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * 插入一组数据;
     * 遇到已存在的数据则停止插入
     */
    public void addList(List<EventInfo> events,String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each insert commits separately; on SQLiteConstraintException the trace is printed, the
        // loop stops and earlier rows remain. The type argument, not a field of the event, fills
        // event_type for every row in the batch, so the same string later selects these rows in
        // findAll and deleteByType.
        try {
            for (EventInfo event:events) {
                db.execSQL("insert into event_db (eventInfo_id,address,currentP,eventInfo_index,title,sumP,pic,state,applyTime,creator,startTime,endTime,event_type) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{event.id,event.address,event.currentP,event.index,event.title
                        ,event.sumP,event.pic,event.state,event.applyTime,event.creator,event.startTime
                        ,event.endTime,type});
            }
        } catch (SQLiteConstraintException e) {
          e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 插入一条数据;
     * 如果存在，则什么都不做
     */
    public void add(String eventId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Only eventInfo_id is set and every other column, including event_type, stays null.
            // Such a row matches find and delete, but not findAll or deleteByType with a non-null
            // type.
            db.execSQL("insert into event_db (eventInfo_id) values (?)", new String[]{eventId});
        } catch (SQLiteConstraintException e) {
            // 数据已存在
        } finally {
            db.close();
        }
    }

    /**
     * 删除一条数据
     */
    public void delete(String eventId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from event_db where eventInfo_id = ?", new String[] {
            eventId
        });
        db.close();
    }
    /**
     * 删除某类型中的所有数据
     */
    public void deleteByType(String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from event_db where event_type = ?", new String[] {
            type
        });
        db.close();
    }
    /**
     * 删除当前表中的所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from event_db");
        db.close();
    }

    /**
     * 查询某类型的所有数据
     */
    public List<EventInfo> findAll(String eventType) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from event_db where event_type=?", new String[]{eventType});
        List<EventInfo> events = new ArrayList<EventInfo>();
        // Columns 0 to 11 are read in schema order. Column 12, event_type, is used only in the
        // WHERE clause and is not copied into the object.
        while (cursor.moveToNext()) {
            String id= cursor.getString(0);
            String address= cursor.getString(1);
            String currentP= cursor.getString(2);
            String eventInfo_index=cursor.getString(3);
            String title= cursor.getString(4);
            String sumP= cursor.getString(5);
            String pic= cursor.getString(6);
            String state=cursor.getString(7);
            String applyTime=cursor.getString(8);
            String creator=cursor.getString(9);
            String startTime=cursor.getString(10);
            String endTime=cursor.getString(11);
            EventInfo event=new EventInfo();
            event.id=id;
            event.address=address;
            event.currentP=currentP;
            event.index=eventInfo_index;
            event.title=title;
            event.sumP=sumP;
            // Integer.parseInt and Long.parseLong throw NumberFormatException on null or
            // non-numeric text, so state, applyTime, startTime and endTime must hold digits in
            // every row of the requested type. For example, state "2" becomes 2 and applyTime
            // "1500" becomes 1500L.
            event.state=Integer.parseInt(state);
            event.pic=pic;
            event.applyTime=Long.parseLong(applyTime);
            event.creator=creator;
            event.startTime=Long.parseLong(startTime);
            event.endTime=Long.parseLong(endTime);
            events.add(event);
        }
        cursor.close();
        db.close();
        return events;
    }

}
