/*
 * Holds a user's profile and counts in public mutable fields that callers read and write directly.
 */
package com.arcsoft.snsalbum.engine.data;

public class UserInfo {
	public String mEMail;
	public int mUserID;
	public String mFirstName;
	public String mLastName;
	public String mMyImage;
	public String mSex;
	public String mSignature;
	public int mSource;
	public int mAlbumNum;
	public int mFollowing;
	public int mFollowers;
	public int mMylikes;
	
	/**
	 * Clears all twelve fields, strings to null and numbers to 0, so the object can be reused.
	 */
	public void reset(){
		mEMail = null;
		mUserID = 0;
		mFirstName = null;
		mLastName = null;
		mMyImage = null;
		mSex = null;
		mSignature = null;
		mSource = 0;
		mAlbumNum = 0;
		mFollowing = 0;
		mFollowers = 0;
		mMylikes = 0;
	}
}
