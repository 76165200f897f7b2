/*
 * Serializable group detail. create_time is a long, while member, topic, pic, video and event are
 * all held as strings.
 */
package com.obrinor.run.vo;

import java.io.Serializable;

public class GroupDetail implements Serializable {
	public String name;
	public String logo;
	public String info;
	public long create_time;
	public String create_uname;
	public String create_name;
	public String create_pic;
	public String join;
	public String join_type;
	public String member;
	public String topic;
	public String pic;
	public String video;
	public String event;
}
