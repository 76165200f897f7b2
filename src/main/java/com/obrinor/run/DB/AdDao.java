/*
 * Keeps a local copy of advertisement records (pic, title, type, url) in the ad_db table of the
 * database opened through HomeAdDBOpenHelper. Every method gets a fresh readable or writable
 * handle from the helper, runs its SQL, and closes the handle and any cursor before returning.
 * Calls therefore need no particular order and keep no connection open between them. Rows are
 * turned back into Ad objects by column position.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obrinor.run.vo.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdDao {
    /**
     * The only shared state; each method opens its own handle from it and closes that handle
     * itself.
     */
    private HomeAdDBOpenHelper helper;
    @SuppressWarnings("unused")
    private static final String TAG = "AdDao";

    public AdDao(Context context) {
        helper = new HomeAdDBOpenHelper(context);
    }

    /**
     * 查询这条数据是否存在
     */
    public boolean find(String groupId) {
        boolean flag = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from group_db where groupId=?", new String[] {
                    groupId
                });
        // moveToNext is true when the query returned at least one row, so the result means one or
        // more matches, not an exact count.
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
    public void addList(List<Ad> ads) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // No transaction wraps these inserts, so each row is committed on its own. A constraint
        // failure ends the loop, keeps the rows already written and skips the rest. Any other
        // exception still propagates after finally closes the handle.
        try {
            for (Ad ad:ads) {
                db.execSQL("insert into ad_db (pic,title,type,url) values (?,?,?,?)",
                        new Object[]{ad.pic,ad.title,ad.type,ad.url});
            }
        } catch (SQLiteConstraintException e) {
            // 数据已存在
        } finally {
            db.close();
        }
    }

    /**
     * 插入一条数据;
     * 如果存在，则什么都不做
     */
    public void add(String groupId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL("insert into group_db (groupId) values (?)", new String[]{groupId});
        } catch (SQLiteConstraintException e) {
            // 数据已存在
        } finally {
            db.close();
        }
    }

    /**
     * 删除一条数据
     */
    public void delete(String groupId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from group_db where groupId = ?", new String[] {
            groupId
        });
        db.close();
    }

    /**
     * 删除当前表中的所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from ad_db");
        db.close();
    }

    /**
     * 查询所有数据
     */
    public List<Ad> findAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from ad_db", null);
        List<Ad> ads = new ArrayList<Ad>();
        // Columns are read by position in the order HomeAdDBOpenHelper creates them: 0 is the
        // ad_id key and is skipped, then 1 pic, 2 title, 3 type as int, 4 url. Reordering the
        // schema would shift every one of these.
        while (cursor.moveToNext()) {
            String pic= cursor.getString(1);
            String title= cursor.getString(2);
            int type= cursor.getInt(3);
            String url=cursor.getString(4);
            Ad ad=new Ad();
            ad.pic=pic;
            ad.title=title;
            ad.type=type;
            ad.url=url;
            ads.add(ad);
        }
        cursor.close();
        db.close(); 
        return ads;
    }

}
