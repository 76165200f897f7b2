/*
 * Photo list entry holding arrays of urls and ids next to the name, uname and picture fields.
 */
package com.obrinor.run.vo;

public class PhotoInfo {
	public String index;
	public long time;
	public String uname;
	public String name;
	public String pic;
	public String[] urls;
	public String[] ids;

	public String getPic() {
		return pic;
	}
}
