/*
 * Keeps group records in group_db, where the pair of groupId and group_type is unique and each
 * type string marks a separate list, so one group can appear once per type. Methods without a type
 * argument either ignore the type (find, delete, the no-argument findAll) or write rows that fall
 * back to the empty-string default type (add, addList without type). Each method opens its own
 * handle from GroupDBOpenHelper and closes it before returning. Duplicate inserts are absorbed by
 * catching SQLiteConstraintException.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obrinor.run.vo.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {
    private GroupDBOpenHelper helper;
    @SuppressWarnings("unused")
    private static final String TAG = "GroupDao";

    public GroupDao(Context context) {
        helper = new GroupDBOpenHelper(context);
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
        // Matches the id under any type, so the result is true if the group is stored in at least
        // one list.
        if (cursor.moveToNext()) {
            flag = true;
        }
        cursor.close();
        db.close();
        return flag;
    }
    /**
     * 查询这条数据是否存在
     */
    public boolean findByType(String groupId,String type) {
        boolean flag = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from group_db where groupId=? and group_type=?", new String[] {
                    groupId,type
                });
        // Checks one (groupId, group_type) pair, the same pair the unique constraint guards.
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
    public void addList(List<GroupInfo> GBs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only groupId is written, so group_type takes its default '' and the other columns stay
        // null. Inserts commit one by one, and a repeated id under '' throws, which ends the loop
        // and skips the remaining entries. For example, ids A, B, C with B already stored leave A
        // added and C not.
        try {
            for (GroupInfo gbInfo:GBs) {
                db.execSQL("insert into group_db (groupId) values (?)", new Object[]{gbInfo.id});
            }
        } catch (SQLiteConstraintException e) {
            // 数据已存在
        } finally {
            db.close();
        }
    }
    /**
     * 插入一组数据;
     * 遇到已存在的数据则停止插入
     */
    public void addList(List<GroupInfo> GBs,String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Stops at the first duplicate like the single-argument version, but here every column is
        // filled and the type argument is stored as group_type. Uniqueness is therefore checked
        // per type: id A can be inserted once under "x" and again under "y".
        try {
            for (GroupInfo gbInfo:GBs) {
                db.execSQL("insert into group_db (groupId,member,logo,group_index,area,name,group_type,domain) values (?,?,?,?,?,?,?,?)",
                        new Object[]{gbInfo.id,gbInfo.member,gbInfo.logo,gbInfo.index,gbInfo.area,gbInfo.name,type,gbInfo.domain});
            }
        } catch (SQLiteConstraintException e) {
            // 数据已存在
        } finally {
            db.close();
        }
    }
    public void addByType(String groupId,String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Stores just the id under the given type, leaving the other columns null, so
            // findAll(type) later returns this group with only its id set. A repeated pair is
            // silently ignored.
            db.execSQL("insert into group_db (groupId,group_type) values (?,?)", new String[]{groupId,type});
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
        // Deletes the id from every type at once; deleteOneByType limits the delete to one list.
        db.execSQL("delete from group_db where groupId = ?", new String[] {
            groupId
        });
        db.close();
    }
    
    /**
     * 删除某一个组
     */
    public void deleteOneByType(String groupId,String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from group_db where groupId = ? and group_type=?", new String[] {
            groupId,type
        });
        db.close();
    }
    /**
     * 删除当前表中的所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from group_db ");
        db.close();
    }
    /**
     * 删除某类型中的所有数据
     */
    public void deleteByType(String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from group_db where group_type=?",new String[]{type});
        db.close();
    }

    /**
     * 查询所有数据
     */
    public List<GroupInfo> findAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from group_db", null);
        List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
        while (cursor.moveToNext()) {
            // 第0列为自增主键 gd_id
            String groupId= cursor.getString(1);
            String member= cursor.getString(2);
            String logo= cursor.getString(3);
            String index=cursor.getString(4);
            String area=cursor.getString(5);
            String name=cursor.getString(6);
            String domain=cursor.getString(8);
            GroupInfo gBInfo=new GroupInfo();
            gBInfo.id=groupId;
            gBInfo.member=member;
            gBInfo.logo=logo;
            gBInfo.index=index;
            gBInfo.area=area;
            gBInfo.name=name;
            gBInfo.domain=domain;
            groupInfos.add(gBInfo);
        }
        cursor.close();
        db.close(); 
        return groupInfos;
    }
   
    /**
     * 查询某类型的所有数据
     */
    public List<GroupInfo> findAll(String type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from group_db where group_type=?", new String[]{type});
        List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
        while (cursor.moveToNext()) {
            // Uses the same column mapping as findAll(). Rows inserted through addByType come back
            // with member, logo, index, area, name and domain null.
            String groupId= cursor.getString(1);
            String member= cursor.getString(2);
            String logo= cursor.getString(3);
            String index=cursor.getString(4);
            String area=cursor.getString(5);
            String name=cursor.getString(6);
            String domain=cursor.getString(8);
            GroupInfo gBInfo=new GroupInfo();
            gBInfo.id=groupId;
            gBInfo.member=member;
            gBInfo.logo=logo;
            gBInfo.index=index;
            gBInfo.area=area;
            gBInfo.name=name;
            gBInfo.domain=domain;
            groupInfos.add(gBInfo);
        }
        cursor.close();
        db.close(); 
        return groupInfos;
    }

}
