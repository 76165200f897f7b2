/*
 * Stores user names in friend_db through FriendDBOpenHelper, touching only the create_uname
 * column. add takes the name from a GroupDetail, and findAll hands names back wrapped in new
 * GroupDetail objects that carry only create_uname. find, delete and deleteAll work by name or on
 * the whole table. Each call opens and closes its own database handle.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obrinor.run.vo.GroupDetail;

import java.util.ArrayList;
import java.util.List;

public class FriendDao {
    private FriendDBOpenHelper helper;
    @SuppressWarnings("unused")
    private static final String TAG = "FriendDao";

    public FriendDao(Context context) {
        helper = new FriendDBOpenHelper(context);
    }

    /**
     * 查询这条数据是否存在
     */
    public boolean find(String uname) {
        boolean flag = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select create_uname from friend_db where create_uname=?", new String[] {
                    uname
                });
        // True if at least one row has this exact name.
        if (cursor.moveToNext()) {
            flag = true;
        }
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * 插入一条数据;
     * 如果存在，则什么都不做
     */
    public void add(GroupDetail detail) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Only create_uname is written; no other GroupDetail field is stored. A constraint
            // failure is printed and the method returns normally.
            db.execSQL("insert into friend_db (create_uname) values (?)", new String[]{detail.create_uname});
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 删除一条数据
     */
    public void delete(String uname) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row with this name, so any repeated entries go together.
        db.execSQL("delete from friend_db where create_uname = ?", new String[] {
            uname
        });
        db.close();
    }

    /**
     * 删除当前表中的所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from friend_db");
        db.close();
    }

    /**
     * 查询所有数据
     */
    public List<GroupDetail> findAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select create_uname from friend_db", null);
        List<GroupDetail> friends = new ArrayList<GroupDetail>();
        // Only create_uname is selected, so column 0 is the name and the returned objects carry
        // nothing else.
        while (cursor.moveToNext()) {
            String create_uname= cursor.getString(0);
            GroupDetail friend=new GroupDetail();
            friend.create_uname=create_uname;
            friends.add(friend);
        }
        cursor.close();
        db.close();
        return friends;
    }

}
