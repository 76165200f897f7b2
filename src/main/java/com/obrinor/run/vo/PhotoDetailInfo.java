/*
 * Photo detail holding previous and next as strings, plus feedback and share. Only pic has a
 * getter.
 */
package com.obrinor.run.vo;

public class PhotoDetailInfo {
	public String name;
	public String pic;
	public String photo;
	public String desc;
	public long time;
	public String previous;
	public String next;
	public String feedback;
	public String share;

	public String getPic() {
		return pic;
	}
}
