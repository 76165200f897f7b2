/*
 * Home feed entry. Its type string and most text fields have getters, but id, index, uName and
 * time are public fields only, and time is a string here rather than a long.
 */
package com.obrinor.run.vo;

public class HomeInfo {
	public String id;
	public String index;
	public String type;
	public String title;
	public String content;
	public String name;
	public String uName;
	public String pic;
	public String time;
	public String feedback;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getFeedback() {
		return feedback;
	}
}
