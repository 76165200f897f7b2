/*
 * Holder of uname, name, pic and a distance string, with no behaviour.
 */
package com.obrinor.run.vo;

public class ShakeInfo {
	public String uname;
	public String name;
	public String pic;
	public String distance;
}
