/*
 * One feedback post carrying a nested Reply list. Getters cover poster, pic, content and time, but
 * not id, uName or reply.
 */
package com.obrinor.run.vo;

import java.util.List;

public class FeedBack {
	public String id;
	public String uName;
	public String poster;
	public String pic;
	public String content;
	public long time;
	public List<Reply> reply;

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
