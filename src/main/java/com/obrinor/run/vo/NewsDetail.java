/*
 * Detail holder where time is a long and comment, share and sharepic are strings.
 */
package com.obrinor.run.vo;

public class NewsDetail {
	public String title;
	public String content;
	public String name;
	public String uname;
	public long time;
	public String comment;
	public String share;
	public String sharepic;
}
