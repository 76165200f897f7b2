/*
 * Stores and reads photo records in the photo_db table through a database helper created in the
 * constructor. Each method opens the database, runs one statement or query, and closes the
 * database before returning, so no connection is held between calls. addList writes full records
 * whose urls and ids arrays are joined into comma-separated text, and findAll splits that text
 * back into arrays. add writes only the photo_index column, while find, delete, deleteByType and
 * deleteAll select rows by index, by type or not at all.
 */
package com.obrinor.run.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obrinor.run.vo.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 操作photo_db 表工具类
 * 
 */
public class PhotoInfoDao {

	private static final String TAG = "GroupDao";
	private PhotoInfoDBOpenHelper helper;
	
	public PhotoInfoDao(Context context) {
		helper = new PhotoInfoDBOpenHelper(context);
	}
	
	/**
	 * 查找是否有这条照片
	 * @param photoIndex 照片index
	 */
	public boolean find(String photoIndex) {
		// Stays false unless the query returns at least one matching row.
		boolean result = false;
		
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from photo_db where photo_index=?", new String[] {photoIndex});
		if(cursor.moveToNext()) {
			result = true;
		}
		
		cursor.close();
		db.close();
		
		return result;
	}
	
	
	/**
	 * Inserts one full row per PhotoInfo, storing the given type in photo_type for every row so
	 * that findAll and deleteByType can later select the batch.
	 */
	public void addList(List<PhotoInfo> list , String type) {
	
		SQLiteDatabase db = helper.getWritableDatabase();
			// The catch sits outside the loop, so a constraint violation on one row ends the loop
			// and the rows after it are not inserted.
			try {
			
			
			for (PhotoInfo photoInfo : list) {
				// Example: urls {"a.jpg","b.jpg"} becomes "a.jpg,b.jpg", which findAll splits back
				// into the same two elements.
				String urls = StringUtils.join(photoInfo.urls , ",");
				String ids = StringUtils.join(photoInfo.ids, ",");
				db.execSQL("insert into photo_db (photo_index,time,uname,urls,ids,name,photo_type,pic) values (?,?,?,?,?,?,?,?)", 
						new Object[] {photoInfo.index , photoInfo.time, photoInfo.uname, urls, ids, 
								photoInfo.name, type, photoInfo.pic});
			}
			
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * 添加一条照片
	 * @param photoIndex 照片index
	 */
	public void add(String photoIndex) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		
		try {
			// A constraint violation, such as one caused by an index that is already stored, is
			// caught and ignored, so a repeated call leaves the table unchanged.
			db.execSQL("insert into photo_db (photo_index) values (?)", new String[] {photoIndex});
		} catch (SQLiteConstraintException e) {
		} finally {
			db.close();
		}
	}
	
	/**
	 * 删除一条照片
	 * @param photoIndex 照片index
	 */
	public void delete(String photoIndex) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from photo_db where photo_index = ?", new String[] {photoIndex});
		
		db.close();
	}
	
	public void deleteByType(String type){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from photo_db where photo_type = ?", new String[] {type});
		db.close();
	}
	
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from photo_db");
		db.close();
	}
	/**
	 * Builds a PhotoInfo for each row whose photo_type matches, in the order the cursor returns
	 * the rows.
	 */
	public List<PhotoInfo> findAll(String photoType) {
		
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from photo_db where photo_type=?", new String[]{photoType});
		List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
		while(cursor.moveToNext()) {
			// Columns are read by position, so positions 1 to 8 must stay in the same order as the
			// insert in addList, from photo_index through pic.
			String photo_index = cursor.getString(1);
			String time = cursor.getString(2);
			String uname = cursor.getString(3);
			String urls = cursor.getString(4);
			String ids = cursor.getString(5);
			String name = cursor.getString(6);
			// Position 7 holds photo_type. It is read and then dropped, because the caller already
			// filtered on it.
			cursor.getString(7);
			String pic = cursor.getString(8);
			
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.index = photo_index;
			// time is stored as text and parsed back to a long here.
			photoInfo.time = Long.parseLong(time);
			photoInfo.uname = uname;
			photoInfo.urls = urls.split(",");
			photoInfo.ids = ids.split(",");
			photoInfo.name = name;
			photoInfo.pic = pic;
			photoInfos.add(photoInfo);
		}
		
		cursor.close();
		db.close();
		
		return photoInfos;
	}
}
