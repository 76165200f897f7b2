/*
 * Serializable holder of one event's details. Most counts and flags are strings, the three times
 * are longs, and it also carries member and extra-field lists.
 */
package com.obrinor.run.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventDetailInfo implements Serializable {
	public String id;
	public String title;
	public String content;
	public String cover;
	public String creator;
	public String uName;
	public String mobile;
	public String needMobile;
	public String cost;
	public String currentP;
	public String sumP;
	public String state;
	public String userState;
	public long applyTime;
	public long startTime;
	public long endTime;
	public String feedback;
	public String share;
	public List<Member> members;
	public ArrayList<Extend> extras;

	public ArrayList<Extend> getExtras() {
		return extras;
	}

	public void setExtras(List<Extend> extras) {
		// The cast needs an ArrayList at runtime. Any other List implementation throws
		// ClassCastException, while null is stored as null.
		this.extras = (ArrayList<Extend>) extras;
	}
}
