/*
 * Element of FeedBack.reply. It has the same poster, pic, content and time getters but no nested
 * list.
 */
package com.obrinor.run.vo;

public class Reply {
	public String id;
	public String poster;
	public String pic;
	public String content;
	public long time;

	public String getPoster() {
		return poster;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
