/*
 * Member row with int sex and int admin. Only pic has a getter.
 */
package com.obrinor.run.vo;

public class MemberInfo {
	public String uname;
	public String name;
	public String pic;
	public int sex;
	public int admin;

	public String getPic() {
		return pic;
	}
}
