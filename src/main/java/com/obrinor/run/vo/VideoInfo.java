package com.obrinor.run.vo;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	public String id;
	public String name;
	public String info;
	public String pic;
	public String video;
	public String feedback;
	public String share;

	public String getPic() {
		return pic;
	}
}
