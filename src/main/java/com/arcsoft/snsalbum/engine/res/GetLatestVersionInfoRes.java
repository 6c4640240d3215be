/*
 * Holds the latest version details: version string, upgrade instructions, download URL, file MD5,
 * add date and a size in MB. URLDecode decodes the five string fields in place, while the size is
 * parsed to float as soon as it is set.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class GetLatestVersionInfoRes extends CommonRes {

	private String latestversion;
	private String upgradeinstructions;
	private String downloadurl;
	private String filemd5;
	private String adddate;
	private float sizemb;

	/**
	 * sizemb is not decoded because it is already a float.
	 */
	@Override
	public void URLDecode() {
		latestversion = Utils.URLDecode(latestversion);
		upgradeinstructions = Utils.URLDecode(upgradeinstructions);
		downloadurl = Utils.URLDecode(downloadurl);
		filemd5 = Utils.URLDecode(filemd5);
		adddate = Utils.URLDecode(adddate);
	}

	public String getAddDate() {
		return adddate;
	}

	public String getDownloadUrl() {
		return downloadurl;
	}

	public String getFileMD5() {
		return filemd5;
	}

	public String getLatestVersion() {
		return latestversion;
	}

	public float getSizeMb() {
		return sizemb;
	}

	public String getUpgradeInstructions() {
		return upgradeinstructions;
	}

	public void setAddDate(String adddate) {
		this.adddate = adddate;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadurl = downloadUrl;
	}

	public void setFileMD5(String fileMD5) {
		this.filemd5 = fileMD5;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestversion = latestVersion;
	}

	/**
	 * Float.parseFloat throws NumberFormatException on non-numeric text and NullPointerException
	 * on null, so there is no 0 fallback here; "3.5" stores 3.5f.
	 */
	public void setSizeMb(String sizeMb) {
		this.sizemb = Float.parseFloat(sizeMb);
	}

	public void setUpgradeInstructions(String upgradeInstructions) {
		this.upgradeinstructions = upgradeInstructions;
	}

}
