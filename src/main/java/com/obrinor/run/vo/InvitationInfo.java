/*
 * Holder of id, pic and share strings, with no behaviour.
 */
package com.obrinor.run.vo;

public class InvitationInfo {
	public String id;
	public String pic;
	public String share;
}
