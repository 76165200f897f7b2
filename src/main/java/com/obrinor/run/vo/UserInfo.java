/*
 * Profile holder with int sex and a list of GroupInfo entries exposed through getGroups.
 */
package com.obrinor.run.vo;

import java.util.List;

public class UserInfo {
	public String uname;
	public String nickName;
	public String pic;
	public int sex;
	public String area;
	public List<GroupInfo> groups;

	public List<GroupInfo> getGroups() {
		return groups;
	}
}
