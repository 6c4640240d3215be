/*
 * Holds the profile update values as strings: clientversion, fullname, gmid, newpwd, oldpwd, sex,
 * title and userid. userid can be set from an int and read back as one through getIntUserid.
 * URLEncode converts oldpwd, newpwd, fullname and title in place, so it belongs after the setters.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class UpdateUserProfileParam  extends CommonParam{
	private String clientversion;

	private String fullname;
	
	private String gmid;

	private String newpwd;

	private String oldpwd;

	private String sex;

	private String title;

	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getFullname() {
		return fullname;
	}
	
	public String getGmid() {
		return gmid;
	}
	
	/**
	 * Parses userid as a decimal int, so "42" gives 42. Null, non-numeric text or a value outside
	 * the int range all give 0, the same result as a userid of "0".
	 */
	public int getIntUserid()
	{
		int ret = 0;
		if (userid != null)
		{
			try
			{
				ret = Integer.parseInt(userid);
			}
			catch(NumberFormatException e) 
			{

			}
		}
		return ret;
	}

	public String getNewpwd() {
		return newpwd;
	}

	public String getOldpwd() {
		return oldpwd;
	}

	public String getSex() {
		return sex;
	}

	public String getTitle() {
		return title;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}

	public void setOldpwd(String oldpwd) {
		this.oldpwd = oldpwd;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int nUserid) {
		userid = Integer.toString(nUserid);
	}
	
	/**
	 * The sex, gmid, clientversion and userid fields are left unconverted, so getIntUserid gives
	 * the same result before and after this call.
	 */
	public void URLEncode(){
		oldpwd = Utils.URLEncode(oldpwd);
		newpwd = Utils.URLEncode(newpwd);
		fullname = Utils.URLEncode(fullname);
		title= Utils.URLEncode(title);
	}
}
