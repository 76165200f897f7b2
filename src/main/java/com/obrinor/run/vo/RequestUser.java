/*
 * Serializable uname, nickname and pic record. Only pic has a getter.
 */
package com.obrinor.run.vo;

import java.io.Serializable;

public class RequestUser implements Serializable {
	public String uname;
	public String nickname;
	public String pic;

	public String getPic() {
		return pic;
	}
}
