/*
 * Caches HomeInfo records in home_db, grouped by a home_type tag chosen by the caller. addList
 * writes a batch under one tag, and findAll and deleteByTyte read or clear that tag. find, add and
 * delete act on a single homeInfo_id across all tags. Each method opens its own handle from
 * HomeInfoDBOpenHelper and closes it before returning.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obrinor.run.vo.HomeInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeInfoDao {
    private HomeInfoDBOpenHelper helper;
    @SuppressWarnings("unused")
    private static final String TAG = "GroupDao";

    public HomeInfoDao(Context context) {
        helper = new HomeInfoDBOpenHelper(context);
    }

    /**
     * 查询这条数据是否存在
     */
    public boolean find(String homeInfoId) {
        boolean flag = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from home_db where homeInfo_id=?", new String[] {
                    homeInfoId
                });
        // True if the id is stored under any home_type.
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
    public void addList(List<HomeInfo> homeInfos,String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The batch tag goes to home_type while homeInfo.type fills the separate type column. The
        // value array follows the column list, so reordering one without the other swaps them.
        // Each insert commits separately; a constraint failure prints its trace and ends the loop,
        // keeping earlier rows.
        try {
            for (HomeInfo homeInfo:homeInfos) {
                db.execSQL("insert into home_db (homeInfo_id,feedback,content,uName,homeInfo_index,title,name,pic,time,home_type,type) values (?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{homeInfo.id,homeInfo.feedback,homeInfo.content,homeInfo.uName,homeInfo.index,homeInfo.title,homeInfo.name,homeInfo.pic,homeInfo.time,type,homeInfo.type});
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
    public void add(String homeInfoId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Only homeInfo_id is set, leaving home_type null. The row is seen by find and delete
            // but never returned by findAll with a non-null tag.
            db.execSQL("insert into home_db (homeInfo_id) values (?)", new String[]{homeInfoId});
        } catch (SQLiteConstraintException e) {
            // 数据已存在
        } finally {
            db.close();
        }
    }

    /**
     * 删除一条数据
     */
    public void delete(String homeInfoId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from home_db where homeInfo_id = ?", new String[] {
            homeInfoId
        });
        db.close();
    }
    
    
    /**
     * 删除某类型中的所有数据
     */
    public void deleteByTyte(String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row of one tag; rows with other tags or a null tag stay.
        db.execSQL("delete from home_db where home_type = ?", new String[] {
            type
        });
        db.close();
    }
    /**
     * 删除当前表中的所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from home_db");
        db.close();
    }

    /**
     * 查询某类型的所有数据
     */
    public List<HomeInfo> findAll(String homeType) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from home_db where home_type=?", new String[]{homeType});
        List<HomeInfo> homeInfos = new ArrayList<HomeInfo>();
        // Columns 0 to 8 map into the object in schema order, with column 10 read below. The
        // returned items carry no home_type, since all of them share the requested one.
        while (cursor.moveToNext()) {
            String id= cursor.getString(0);
            String feedback= cursor.getString(1);
            String content= cursor.getString(2);
            String uName=cursor.getString(3);
            String index=cursor.getString(4);
            String title=cursor.getString(5);
            String name=cursor.getString(6);
            String pic=cursor.getString(7);
            String time=cursor.getString(8);
            // 第9列为 home_type，第10列为 type
            String type=cursor.getString(10);
            HomeInfo homeInfo=new HomeInfo();
            homeInfo.id=id;
            homeInfo.feedback=feedback;
            homeInfo.content=content;
            homeInfo.uName=uName;
            homeInfo.index=index;
            homeInfo.title=title;
            homeInfo.name=name;
            homeInfo.pic=pic;
            homeInfo.time=time;
            homeInfo.type=type;
            homeInfos.add(homeInfo);
        }
        cursor.close();
        db.close();
        return homeInfos;
    }

}
