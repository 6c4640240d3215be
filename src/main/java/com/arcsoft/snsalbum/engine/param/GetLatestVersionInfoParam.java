package com.arcsoft.snsalbum.engine.param;

/**
 * 获取最新版本信息参数
 *
 */
public class GetLatestVersionInfoParam extends CommonParam{
	
	/**
	 * version is reached only through getCurrentVersion and setCurrentVersion. This class has no
	 * clientversion field.
	 */
	private String userid, version,gmid;

	/**
	 * @return the version
	 */
	public String getCurrentVersion() {
		return version;
	}

	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param version the version to set
	 */
	public void setCurrentVersion(String version) {
		this.version = version;
	}

	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(int userid) {
		// setUserid(7) stores "7".
		this.userid = Integer.toString(userid);
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

}
