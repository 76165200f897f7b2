/*
 * Holder of uname, name, pic, int sex, zone and distance as a string.
 */
package com.obrinor.run.vo;

public class NearFriendInfo {
	public String uname;
	public String name;
	public String pic;
	public int sex;
	public String zone;
	public String distance;
}
