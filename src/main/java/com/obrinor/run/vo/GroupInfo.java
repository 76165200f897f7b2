/*
 * Serializable group entry and the element type of UserInfo.groups. Getters cover name, logo,
 * member and area; id, index and domain have none.
 */
package com.obrinor.run.vo;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	public String id;
	public String index;
	public String name;
	public String logo;
	public String member;
	public String area;
	public String domain;

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getMember() {
		return member;
	}

	public String getArea() {
		return area;
	}
}
