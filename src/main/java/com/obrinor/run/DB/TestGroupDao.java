/*
 * Runs instrumentation checks against GroupDBOpenHelper and GroupDao using the test context.
 * testFind asserts that a row with index "123456" already exists, so it depends on that row being
 * present in the database before it runs.
 */
package com.obrinor.run.DB;

import android.test.AndroidTestCase;

public class TestGroupDao extends AndroidTestCase {

	public void testCreateDB() throws Exception {
		GroupDBOpenHelper helper = new GroupDBOpenHelper(getContext());
		// Opening a writable database is what makes the helper create the schema on first use.
		helper.getWritableDatabase();
	}
	
	public void testAdd() throws Exception {
		new GroupDao(getContext());
	}
	
	public void testFind() throws Exception {
		GroupDao dao = new GroupDao(getContext());
		boolean result = dao.find("123456");
		
		assertEquals(true, result);
	}
	
	public void testDelete() throws Exception {
		GroupDao dao = new GroupDao(getContext());
		dao.delete("123456");
	}
	
	public void testFindAll() throws Exception {
		GroupDao dao = new GroupDao(getContext());
		dao.findAll();
	}
}
