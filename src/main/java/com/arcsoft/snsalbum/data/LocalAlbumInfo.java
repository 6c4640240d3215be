/*
 * Holds one locally stored album record as plain mutable fields: title and description, dates and
 * page counts, share-target flags, email and SMS details, user and host data, identifiers, file
 * paths, resolution and media settings. Nothing is validated, and unset fields keep Java defaults,
 * so strings read null, numbers 0 and flags false. The butterfly setting is stored as text, but a
 * matching pair of methods also reads and writes it as a boolean, encoded as "1" or "0".
 */
package com.arcsoft.snsalbum.data;

public class LocalAlbumInfo {
	private int mId;
	private String mTitle;
	private String mDescription;
	private String mCreateDate;
	/**
	 * Kept as an int while the create date is a string; no conversion between the two forms
	 * happens in this class.
	 */
	private int mUploadDate;
	private int mPageCount;
	private String mShareUrl;
	private String mLocalThumbPath;
	/**
	 * One independent flag per share destination, so any combination may be set at once; all start
	 * false.
	 */
	private boolean mIsShareToWhipStream;
	private boolean mIsToFriend;
	private boolean mIsShareToFacebook;
	private boolean mIsShareToTwitter;
	private boolean mIsShareToSina;
	private boolean mIsShareToTencent;
	private boolean mIsShareToQzone;
	private boolean mIsShareToRenren;
	private boolean mIsSendByEmail;
	/**
	 * Email address, SMS numbers and SMS content are stored exactly as given, with no format or
	 * length checks; the numbers are held as a single string.
	 */
	private String mEmailAddress;
	private String mSMSNumbers;
	private String mSMSContent;
	private int mUserId;
	private String mUserName;
	private String mHost;
	private String mName;
	private String mAuthor;
	private int mInnerPageCount;
	private int mProductId;
	private String mToken;
	private String mPrjuid;
	private String mTguid;
	private String mContactInfo;
	private String mLocalFilePath;
	private String mTempPath;
	/**
	 * Stored as a raw int with no range check.
	 */
	private int mResolution;
	
	/**
	 * Held as decimal text; the string setter stores any text unchanged, while the boolean
	 * accessors below read and write it as a number.
	 */
	private String mButterfly;
	private String mBackgroundMusic;
	private String mRecording;
	private int mMID;
	private String mTag;
	
	
	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String albumTitle) {
		this.mTitle = albumTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String albumDescription) {
		this.mDescription = albumDescription;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(String createDate) {
		this.mCreateDate = createDate;
	}

	public int getUploadDate() {
		return mUploadDate;
	}

	public void setUploadDate(int uploadDate) {
		this.mUploadDate = uploadDate;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int pageCount) {
		this.mPageCount = pageCount;
	}

	public String getShareUrl() {
		return mShareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.mShareUrl = shareUrl;
	}

	public String getLocalThumbPath() {
		return mLocalThumbPath;
	}

	public void setLocalThumbPath(String localThumbPath) {
		this.mLocalThumbPath = localThumbPath;
	}

	public boolean isShareToWhipStream() {
		return mIsShareToWhipStream;
	}

	public void setShareToWhipStream(boolean isShareToWhipStream) {
		this.mIsShareToWhipStream = isShareToWhipStream;
	}

	public boolean isToFriend() {
		return mIsToFriend;
	}

	public void setToFriend(boolean isToFriend) {
		this.mIsToFriend = isToFriend;
	}

	public boolean isShareToFacebook() {
		return mIsShareToFacebook;
	}

	public void setShareToFacebook(boolean isShareToFacebook) {
		this.mIsShareToFacebook = isShareToFacebook;
	}

	public boolean isShareToTwitter() {
		return mIsShareToTwitter;
	}

	public void setShareToTwitter(boolean isShareToTwitter) {
		this.mIsShareToTwitter = isShareToTwitter;
	}

	public boolean isShareToSina() {
		return mIsShareToSina;
	}

	public void setShareToSina(boolean isShareToSina) {
		this.mIsShareToSina = isShareToSina;
	}
	
	public boolean isShareToTencent() {
		return mIsShareToTencent;
	}

	public void setShareToTencent(boolean isShareToTencent) {
		this.mIsShareToTencent = isShareToTencent;
	}

	public boolean isShareToQzone() {
		return mIsShareToQzone;
	}

	public void setShareToQzone(boolean isShareToQzone) {
		this.mIsShareToQzone = isShareToQzone;
	}
	
	public boolean isShareToRenren() {
		return mIsShareToRenren;
	}

	public void setShareToRenren(boolean isShareToRenren) {
		this.mIsShareToRenren = isShareToRenren;
	}

	public boolean isSendByEmail() {
		return mIsSendByEmail;
	}

	public void setSendByEmail(boolean isSendByEmail) {
		this.mIsSendByEmail = isSendByEmail;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}

	public void setEmailAddress(String email) {
		this.mEmailAddress = email;
	}

	public String getSmsNumbers() {
		return mSMSNumbers;
	}

	public void setSmsNumbers(String smsNumbers) {
		this.mSMSNumbers = smsNumbers;
	}

	public String getSmsContent() {
		return mSMSContent;
	}

	public void setSmsContent(String smsMessage) {
		this.mSMSContent = smsMessage;
	}

	/**
	 * User id is an int and user name a separate string; the class does not keep the two
	 * consistent with each other.
	 */
	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getHost() {
		return mHost;
	}

	public void setHost(String host) {
		this.mHost = host;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public int getInnerPageCount() {
		return mInnerPageCount;
	}

	public void setInnerPageCount(int innerPageCount) {
		this.mInnerPageCount = innerPageCount;
	}

	public int getProductId() {
		return mProductId;
	}

	public void setProductId(int productId) {
		this.mProductId = productId;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	/**
	 * The prjuid and tguid values are stored as opaque strings with no format check.
	 */
	public String getPrjuid() {
		return mPrjuid;
	}

	public void setPrjuid(String prjuid) {
		this.mPrjuid = prjuid;
	}

	public String getTguid() {
		return mTguid;
	}

	public void setTguid(String tguid) {
		this.mTguid = tguid;
	}

	public String getContactInfo() {
		return mContactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.mContactInfo = contactInfo;
	}

	public String getTempPath() {
		return mTempPath;
	}

	public void setTempPath(String tempPath) {
		this.mTempPath = tempPath;
	}

	/**
	 * The local file path and temp path are independent strings; nothing here creates, checks or
	 * deletes the files they name.
	 */
	public String getLocalFilePath() {
		return mLocalFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.mLocalFilePath = localFilePath;
	}
	
	public int getResolution() {
		return mResolution;
	}

	public void setResolution(int Resolution) {
		mResolution = Resolution;
	}

	public String getRecording() {
		return mRecording;
	}

	public void setRecording(String recording) {
		this.mRecording = recording;
	}

	public String getBackgroundMusic() {
		return mBackgroundMusic;
	}

	public void setBackgroundMusic(String BackgroundMusic) {
		this.mBackgroundMusic = BackgroundMusic;
	}

	public String getButterfly() {
		return mButterfly;
	}

	public void setButterfly(String butterfly) {
		this.mButterfly = butterfly;
	}
	
	public int getMID() {
		return mMID;
	}

	public void setMID(int mMusicId) {
		this.mMID = mMusicId;
	}
	
	/**
	 * Reads the butterfly text as an integer and reports whether it is nonzero: "1" or "-3" give
	 * true, while "0", null or non-numeric text such as "on" leave value at 0 and give false.
	 */
	public boolean getBooleanButterfly() {
		int value = 0;
		if (mButterfly != null) {
			// A NumberFormatException is swallowed so malformed text reads as false instead of
			// propagating to the caller.
			try{
		     value = Integer.parseInt(mButterfly);
			} catch (NumberFormatException e) {
				
			}
		}
		return (value == 0 ? false : true);
	}

	/**
	 * Overloads the string setter by writing "1" for true and "0" for false, so a later
	 * getBooleanButterfly call returns the same boolean.
	 */
	public void setButterfly(boolean butterfly) {
		if (butterfly)
			mButterfly = Integer.toString(1);
		else 
			mButterfly = Integer.toString(0);
	}
}
