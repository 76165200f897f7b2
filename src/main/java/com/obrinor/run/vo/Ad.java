/*
 * Plain holder of public fields: pic, title, an int type and url.
 */
package com.obrinor.run.vo;

public class Ad {
	public String pic;
	public String title;
	public int type;
	public String url;

	public String getPic() {
		return pic;
	}
}
