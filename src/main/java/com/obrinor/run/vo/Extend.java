/*
 * Serializable id/name/type/values record, the element type of the detail holder's extras.
 */
package com.obrinor.run.vo;

import java.io.Serializable;

public class Extend implements Serializable {
	public String id;
	public String name;
	public String type;
	public String values;
}
