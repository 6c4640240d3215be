/*
 * Carries a single userid string, which can be set directly or from an int converted by
 * Integer.toString.
 */
package com.arcsoft.snsalbum.engine.param;

public class NewActivityParam extends CommonParam{
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int _userid)
	{
		userid = Integer.toString(_userid);
	}

	private String userid;

}
