/*
 * Serializable member record, the element type of the detail holder's members list. sex is an int.
 */
package com.obrinor.run.vo;

import java.io.Serializable;

public class Member implements Serializable {
	public String uname;
	public String nickname;
	public String pic;
	public int sex;

	public String getPic() {
		return pic;
	}
}
