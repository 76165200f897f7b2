/*
 * Three-string holder: id, pic and share.
 */
package com.obrinor.run.vo;

public class UploadPhotoCallBack {
	public String id;
	public String pic;
	public String share;
}
