/*
 * Adds a targetid string to the inherited parameters; setTargetid(7) stores "7", and the String
 * form stores its argument as given.
 */
package com.arcsoft.snsalbum.engine.param;

public class GetUserShareListParam extends GetHotShareListParam {

	private String targetid;
	
	public String getTargetid() {
		return targetid;
	}

	public void setTargetid(int value) {
		this.targetid = Integer.toString(value);
	}
	
	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

}
