/*
 * Event list entry. Unlike the detail holder, state here is an int, and the class is not
 * Serializable.
 */
package com.obrinor.run.vo;

public class EventInfo {
	public String id;
	public String index;
	public String title;
	public String pic;
	public String address;
	public String creator;
	public String currentP;
	public String sumP;
	public int state;
	public long applyTime;
	public long startTime;
	public long endTime;

	public String getPic() {
		return pic;
	}
}
