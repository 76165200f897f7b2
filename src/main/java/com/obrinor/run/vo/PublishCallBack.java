/*
 * Holds a single feedbackid string and has no behaviour.
 */
package com.obrinor.run.vo;

public class PublishCallBack {
	public String feedbackid;
}
