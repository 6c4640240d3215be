/*
 * Describes one template as plain mutable fields: catalog data such as id, guid, version, name,
 * thumbnails, download URL, media type, scale range, orientation, page count, type and category,
 * plus the local paths of its downloaded thumbnail, project and zip files. It owns a list of
 * TemplateResourceInfo entries that the constructor creates empty, so adding or reading resources
 * never meets a null list. Callers fill the fields through setters and then use the isLocal*Valid
 * methods to see which local files have a recorded path.
 */
package com.arcsoft.snsalbum.data;

import java.util.ArrayList;

public class TemplateInfo {
	private int mId;
	private String mGuid;
	/**
	 * The version is a float, so comparing two versions follows floating-point ordering.
	 */
	private float mVersion;
	private String mName;
	private String mThumb;
	private String mDownloadUrl;
	private int mMediaType;
	private int mDownloadNum;
	/**
	 * Minimum and maximum scale are set independently; nothing enforces that the minimum is not
	 * above the maximum.
	 */
	private float mScaleMin;
	private float mScaleMax;
	private int mOrientation;
	private int mPageNum;
	private int mTypeId;
	private int mCategoryId;
	private String mAddTime;
	private int mTemplateStyleDisplay;
	private boolean mIsDisplay;
	private String mThumbnail;
	private String mUrlSwf;
	private int mCommend;
	/**
	 * Created in the constructor and never replaced, since no setter exists, so it is non-null for
	 * the life of the object.
	 */
	private ArrayList<TemplateResourceInfo> mTemplateResources;
	private int mMusicId;
	private int mTShirtImgNum;
	private int mTemplateType;
	private boolean mIsQuickPhotoBook;
	private String mLanguage;
	private int mZipInfo;
	/**
	 * Kept as a plain counter field; nothing here increments it.
	 */
	private int mLocalCreateNum;
	
	//the path of all related files
	private String mStylePath;
	/**
	 * Local file paths; an unset or empty value means the file has no recorded path, which the
	 * validity checks at the end test for.
	 */
	private String mLocalThumb;
	private String mLocalPrj;
	private String mLocalZip;
	
	public TemplateInfo() {
		mTemplateResources = new ArrayList<TemplateResourceInfo>();
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}
	
	public int getMusicId() {
		return mMusicId;
	}

	public void setMusicId(int mMusicId) {
		this.mMusicId = mMusicId;
	}

	public float getVersion() {
		return mVersion;
	}

	public void setVersion(float version) {
		this.mVersion = version;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getThumb() {
		return mThumb;
	}

	public void setThumb(String thumb) {
		this.mThumb = thumb;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}
	
	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mediaType) {
		this.mMediaType = mediaType;
	}

	public int getDownloadNum() {
		return mDownloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.mDownloadNum = downloadNum;
	}

	public float getScaleMin() {
		return mScaleMin;
	}

	public void setScaleMin(float scaleMin) {
		this.mScaleMin = scaleMin;
	}

	public float getScaleMax() {
		return mScaleMax;
	}

	public void setScaleMax(float scaleMax) {
		this.mScaleMax = scaleMax;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int orientation) {
		this.mOrientation = orientation;
	}

	public int getPageNum() {
		return mPageNum;
	}

	public void setPageNum(int pageNum) {
		this.mPageNum = pageNum;
	}

	public int getTypeId() {
		return mTypeId;
	}

	public void setTypeId(int styleId) {
		this.mTypeId = styleId;
	}

	public String getAddTime() {
		return mAddTime;
	}

	public void setAddTime(String addTime) {
		this.mAddTime = addTime;
	}
	
	public int getTemplateStyleDisplay() {
		return mTemplateStyleDisplay;
	}

	public void setTemplateStyleDisplay(int templateStyleDisplay) {
		this.mTemplateStyleDisplay = templateStyleDisplay;
	}
	
	public boolean getIsDisplay() {
		return mIsDisplay;
	}

	public void setIsDisplay(boolean isDisplay) {
		this.mIsDisplay = isDisplay;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public String getUrlSwf() {
		return mUrlSwf;
	}

	public void setUrlSwf(String urlSwf) {
		this.mUrlSwf = urlSwf;
	}
	
	public int getCommend() {
		return mCommend;
	}
	
	public void setCommend(int commend) {
		this.mCommend = commend;
	}
	
	/**
	 * Appends without checks, so duplicates and null entries are kept and the order of addition is
	 * preserved.
	 */
	public void addTemplateResource(TemplateResourceInfo templateResource) {
		mTemplateResources.add(templateResource);
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's additions or removals change this
	 * template's resources.
	 */
	public ArrayList<TemplateResourceInfo> getTemplateResources() {
		return mTemplateResources;
	}
	
	/**
	 * Returns null when no resource was added, otherwise the earliest one added.
	 */
	public TemplateResourceInfo getFirstTemplateResource() {
		if (mTemplateResources.size() < 1)
			return null;

		return mTemplateResources.get(0);
	}
	
	public int getTShirtImgNum(){
		return mTShirtImgNum;
	}
	public void setTShirtImgNum(int tShirtImgNum){
		this.mTShirtImgNum = tShirtImgNum;
	}

	public int getTemplateType() {
		return mTemplateType;
	}

	public void setTemplateType(int templateType) {
		this.mTemplateType = templateType;
	}
	
	public boolean getIsQuickPhotoBook(){
		return this.mIsQuickPhotoBook;
	}
	
	public void setIsQuickPhotoBook(boolean isQuickPhotoBook){
		this.mIsQuickPhotoBook = isQuickPhotoBook;
	}
	
	public String getLanguage(){
		return this.mLanguage;
	}
	
	public void setLanguage(String language){
		this.mLanguage = language;
	}
	
	public int getZipInfo() {
		return mZipInfo;
	}

	public void setZipInfo(int zipInfo) {
		this.mZipInfo = zipInfo;
	}
	
	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}

	public String getLocalThumb() {
		return mLocalThumb;
	}

	public void setLocalThumb(String localThumb) {
		this.mLocalThumb = localThumb;
	}

	public String getLocalPrj() {
		return mLocalPrj;
	}

	public void setLocalPrj(String localPrj) {
		this.mLocalPrj = localPrj;
	}

	public String getLocalZip() {
		return mLocalZip;
	}

	public void setLocalZip(String localZip) {
		this.mLocalZip = localZip;
	}
	
	public int getLocalCreateNum() {
		return mLocalCreateNum;
	}

	public void setLocalCreateNum(int createNum) {
		this.mLocalCreateNum = createNum;
	}

	/**
	 * The style path has no validity check of its own, unlike the three local file paths.
	 */
	public String getStylePath() {
		return mStylePath;
	}

	public void setStylePath(String stylePath) {
		this.mStylePath = stylePath;
	}

	/**
	 * True only for a non-null, non-empty path: null and "" give false, while " " gives true since
	 * whitespace is not trimmed; the prj and zip checks below follow the same rule.
	 */
	public boolean isLocalThumbValid(){
		return (mLocalThumb != null) && (!mLocalThumb.equals(""));
	}
	
	public boolean isLocalPrjValid(){
		return (mLocalPrj != null) && (!mLocalPrj.equals(""));
	}
	
	public boolean isLocalZipValid(){
		return (mLocalZip != null) && (!mLocalZip.equals(""));
	}
}
