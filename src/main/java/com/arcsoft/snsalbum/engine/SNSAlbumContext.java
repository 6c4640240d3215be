/*
 * Sits between the app's screens and the network client. The request methods pass calls to
 * RPCClient and return its int handle, which cancelRequest also takes; most of them add the
 * current user id. Each reply comes back through onResponse, which unpacks the response object
 * into a Message, stores first pages of feed and tag lists in their database tables, and posts the
 * Message to mHandler. The handler updates the signed-in user's profile and the in-memory
 * DataCache, and only then passes the same Message to every registered OnMessageListener. Getters
 * read the cache first and fall back to the database, so init must run before any other call.
 */
package com.arcsoft.snsalbum.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.arcsoft.snsalbum.engine.cache.DataCache;
import com.arcsoft.snsalbum.engine.data.CatalogInfo;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.data.MessageInfo;
import com.arcsoft.snsalbum.engine.data.MusicInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.database.DatabaseAdapter;
import com.arcsoft.snsalbum.engine.database.TableAlbumActivity;
import com.arcsoft.snsalbum.engine.database.TableAlbumExplore;
import com.arcsoft.snsalbum.engine.database.TableAlbumHot;
import com.arcsoft.snsalbum.engine.database.TableAlbumOwn;
import com.arcsoft.snsalbum.engine.database.TableAlbumStream;
import com.arcsoft.snsalbum.engine.database.TableAlbumUserLike;
import com.arcsoft.snsalbum.engine.database.TableHotShare;
import com.arcsoft.snsalbum.engine.database.TableTagExplore;
import com.arcsoft.snsalbum.engine.param.CommentParam;
import com.arcsoft.snsalbum.engine.param.LoginParam;
import com.arcsoft.snsalbum.engine.param.ReActiveEmailParam;
import com.arcsoft.snsalbum.engine.param.RegisterParam;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.param.UpdateUserProfileParam;
import com.arcsoft.snsalbum.engine.res.ActivityRes;
import com.arcsoft.snsalbum.engine.res.FindFBRes;
import com.arcsoft.snsalbum.engine.res.FindQQRes;
import com.arcsoft.snsalbum.engine.res.FindRes;
import com.arcsoft.snsalbum.engine.res.FindSinaRes;
import com.arcsoft.snsalbum.engine.res.FindWhipsRes;
import com.arcsoft.snsalbum.engine.res.FollowRes;
import com.arcsoft.snsalbum.engine.res.ForwardRes;
import com.arcsoft.snsalbum.engine.res.GetCommentsRes;
import com.arcsoft.snsalbum.engine.res.GetFollowerRes;
import com.arcsoft.snsalbum.engine.res.GetFriendsListRes;
import com.arcsoft.snsalbum.engine.res.GetMyTagListRes;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.engine.res.GetSNSMusicInfoRes;
import com.arcsoft.snsalbum.engine.res.GetShareListRes;
import com.arcsoft.snsalbum.engine.res.GetTagsRes;
import com.arcsoft.snsalbum.engine.res.GetUserInfoRes;
import com.arcsoft.snsalbum.engine.res.LoginRes;
import com.arcsoft.snsalbum.engine.res.ReportRes;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.engine.res.TagWhipsRes;
import com.arcsoft.snsalbum.engine.res.UpdateFileRes;
import com.arcsoft.snsalbum.engine.res.UploadAvatarRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A result of 1 means success everywhere here. onResponse only unpacks obj when the result is 1
 * and copies the result into arg1, and the handler checks arg1 == 1 before it changes any state.
 */
public class SNSAlbumContext implements RPCClient.OnResponseListener{
	
	/**
	 * Type selectors for updateCacheData. DATA_TYPE_COMMENTS has no case there, so it falls
	 * through to the default branch and changes nothing.
	 */
	public static final int DATA_TYPE_ALBUM_INFO = 0X00000001;
	public static final int DATA_TYPE_LIKE_STATE = 0X00000002;
	public static final int DATA_TYPE_COMMENTS = 0X00000003;
	public static final int DATA_TYPE_FOLLOW_STATE = 0X00000004;
	public static final int DATA_TYPE_PRIVATE_STATE = 0X00000005;

	
	static final private String LOG_TAG = "SNSAlbumContext";
	
	/**
	 * Gets every response Message on the handler's thread. In that Message, what holds the
	 * MessageCode and arg1 the result. arg2 holds a total count or flag for some codes, obj the
	 * unpacked payload, and getData() the request bundle plus any values onResponse added.
	 */
	public interface OnMessageListener {
		public void onMessage(Message msg);
	}
	
	/**
	 * Created in init; every request method dereferences it, so calling one before init throws
	 * NullPointerException.
	 */
	private RPCClient mRPCClient;
	private DataCache mDataCache2;
	private DatabaseAdapter mDatabaseAdapter;
	private Context mContext;
	private PageLoader mPageLoader;
	/**
	 * Signed-in user; null means nobody, and getUserId then reports 0, which the request methods
	 * send on to the server as the user id.
	 */
	private UserInfo mUserInfo;
	/**
	 * Catalogs and tracks from the latest successful GET_MUSIC_LIST reply; both are replaced
	 * together and emptied together by clearList.
	 */
	private List<CatalogInfo> mCatalogInfos;
	private List<MusicInfo> mMusicList;
	
	/**
	 * Handler() with no Looper argument binds to the Looper of the thread that builds this object,
	 * so it must be built on a thread that has one. All cache and user-info writes and all
	 * listener callbacks below run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message.getData() creates an empty Bundle when none was set, so the getInt calls
			// below fall back to their defaults instead of failing.
			Bundle bundle = msg.getData();

			switch (msg.what) {

			case MessageCode.USER_GET_INFO:
				if (msg.arg1 == 1) {
					GetUserInfoRes res = (GetUserInfoRes) msg.obj;

					// Info about other users is only forwarded to listeners; the local profile
					// changes only when the reply is about the signed-in user.
					if (res.getIntTargetid() == getUserId()) {
						if (mUserInfo == null) {
							mUserInfo = new UserInfo();
						}
						mUserInfo.mFirstName = res.getUsername();
						mUserInfo.mMyImage = res.getIconurl();
						mUserInfo.mSex = res.getSex();
						mUserInfo.mSignature = res.getTitle();
						mUserInfo.mAlbumNum = res.getIntAlbumnum();
						mUserInfo.mFollowers = res.getIntFollowers();
						mUserInfo.mFollowing = res.getIntFollowing();
						mUserInfo.mMylikes = res.getIntLikes();
					}
				}
				break;

			case MessageCode.GET_ALBUM_SHARE_INFO_SIZE:
				if (msg.arg1 == 1) {
					
					FindWhipsInfo cacheAlbum = null;
					GetSNSAlbumInfo4SizeRes res = (GetSNSAlbumInfo4SizeRes) msg.obj;
					if (res != null) {
						String sound = res.getSound();
						String music = res.getMusic();
						// A reply for the user's own album that has neither sound nor music first
						// gets those values copied from the cached album, so updateAlbum4Size does
						// not overwrite them with empty strings.
						if (res.getIntUserid() == getUserId() && (sound == null || sound.length() == 0) && (music == null || music.length() == 0)) {
							cacheAlbum = mDataCache2.getAlbum(res.getIntShareid());
							if (cacheAlbum != null) {
								res.setSound(cacheAlbum.getSound());
								res.setMusic(cacheAlbum.getMusic());
							}
						}
						mDataCache2.updateAlbum4Size(res);
					}
				}

				break;
			case MessageCode.GET_WHIP_STREAM_LIST:

				if (msg.arg1 == 1) {
					// preId 0 marks a first page. A missing key defaults to 1, so a reply without
					// it counts as a later page. Only first pages replace the cached stream; later
					// pages reach listeners but are not cached.
					int preId = bundle.getInt("preId", 1);
					List<FindWhipsInfo> lists = (List<FindWhipsInfo>) msg.obj;
					if (preId == 0) {
						mDataCache2.setStreamShareList(lists);
					}
				}
				break;
			case MessageCode.GET_HOT_SHARE_LIST:
				if (msg.arg1 == 1) {
					// Same first-page-only rule as the stream list above.
					int preId = bundle.getInt("preId", 1);
					List<FindWhipsInfo> lists = (List<FindWhipsInfo>) msg.obj;
					if (preId == 0) {
						mDataCache2.setHotShareList(lists);
					}
				}
				break;
			case MessageCode.GET_USER_SHARE_LIST:
				if (msg.arg1 == 1) {
					int preId = bundle.getInt("preId", 1);
					int userId = bundle.getInt("userId", 0);

					// A missing userId (default 0) means the list cannot be filed under a user, so
					// it is not cached at all.
					if (userId != 0) {
						List<FindWhipsInfo> lists = (List<FindWhipsInfo>) msg.obj;
						if (preId == 0) {							
							mDataCache2.setUserShareList(userId, lists);
						}
					}
				}
				break;
			case MessageCode.GET_LIKED_SHARE_LIST:
				if (msg.arg1 == 1) {
					int preId = bundle.getInt("preId", 1);
					int userId = bundle.getInt("userId", 0);

					if (userId != 0) {
						List<FindWhipsInfo> lists = (List<FindWhipsInfo>) msg.obj;
						// Liked lists keep every page: page one replaces the user's cached list
						// and each later page is appended. The explore and activity lists below
						// behave the same way.
						if (preId == 0) {
							mDataCache2.setUserLikeList(userId, lists);
						} else {
							mDataCache2.addUserLikeList(userId, lists);
						}
					}
				}
				break;
			case MessageCode.GET_POPULAR_LIST:
				if (msg.arg1 == 1) {
					int preId = bundle.getInt("preId", 1);
					List<FindWhipsInfo> lists = (List<FindWhipsInfo>) msg.obj;
					if (preId == 0) {
						mDataCache2.setAlbumHotList(lists);
					}
				}
				break;
			case MessageCode.GET_TAG_LIST:
				if (msg.arg1 == 1) {
					int preId = bundle.getInt("preId", 1);
					List<GetTagsInfo> lists = (List<GetTagsInfo>) msg.obj;
					if (preId == 0) {
						// Only the first page of tags replaces the cache; later pages are not
						// stored.
						mDataCache2.setTagsList(lists);
					}
				}
				break;
			case MessageCode.GET_TAG_WHIP_LIST:
				if (msg.arg1 == 1) {
					int preId = bundle.getInt("preId", 1);
					List<FindWhipsInfo> lists = (List<FindWhipsInfo>) msg.obj;
					if (preId == 0) {
						mDataCache2.setExploreShareList(lists);
					} else {
						mDataCache2.addExploreShareList(lists);
					}
				}
				break;
			case MessageCode.GET_ACTIVITY:
				if (msg.arg1 == 1) {
					int preId = bundle.getInt("preId", 1);
					List<MessageInfo> lists = (List<MessageInfo>) msg.obj;
					if (preId == 0) {
						mDataCache2.setActivityList(lists);
					} else {
						mDataCache2.addActivityList(lists);
					}
				}
				break;
			case MessageCode.USER_REGISTER:
			{
				// Registration only makes sure a UserInfo exists; its fields keep their defaults,
				// so isLogin stays false until a login reply, setUserId or setUserInfo sets an id.
				if (msg.arg1 == 1 && mUserInfo == null) {
					mUserInfo = new UserInfo();
				}
			}
				break;
			case MessageCode.USER_LOGIN:
			{
				if (msg.arg1 == 1) {
					if (mUserInfo == null)
					{
						mUserInfo = new UserInfo();
					}
					// The cast is safe to dereference here: onResponse forwards a LoginRes only
					// when the result is 1 and obj is not null.
					LoginRes res = (LoginRes) msg.obj;
					mUserInfo.mEMail = res.getEmail();
					mUserInfo.mFirstName = res.getFirstname();
					mUserInfo.mLastName = res.getLastname();
					mUserInfo.mMyImage = res.getMyimage();
					mUserInfo.mUserID = res.getIntUserid();
					mUserInfo.mSex = res.getSex();
					// Source 1 marks an account login, and setting mUserID here is what makes
					// isLogin true.
					mUserInfo.mSource = 1;
				}
			}
				break;
			case MessageCode.USER_UPDATE_PROFILE:
			{
				if (msg.arg1 == 1) {
					if (mUserInfo == null)
					{
						mUserInfo = new UserInfo();
					}
					// Only fields present in the request bundle change; a missing key gives null
					// and leaves the current value alone.
					String userNameString = bundle.getString("userName");
					if (userNameString != null)
					{
						mUserInfo.mFirstName = userNameString;
					}
					String sexString = bundle.getString("sex");
					if (sexString != null)
					{
						mUserInfo.mSex = sexString;
					}
					String signatureString = bundle.getString("signature");
					if (signatureString != null)
					{
						mUserInfo.mSignature = signatureString;
					}
				}
			}
				break;
			case MessageCode.USER_SNS_LOGIN:
			{
				if (msg.arg1 == 1)
				{
					if (mUserInfo == null)
					{
						mUserInfo = new UserInfo();
					}
					SNSLoginRes res = (SNSLoginRes) msg.obj;
				}
			}
				break;
			case MessageCode.USER_UPLOAD_AVATAR:
			{
				if (msg.arg1 == 1) {
					if (mUserInfo == null)
					{
						mUserInfo = new UserInfo();
					}
					UploadAvatarRes res = (UploadAvatarRes) msg.obj;
					// The new avatar URL from the reply replaces the cached image so later
					// getUserInfo calls show it.
					mUserInfo.mMyImage = res.getUrl();
				}
			}
				break;
			case MessageCode.SHARE_CANCEL:
			{
				if (msg.arg1 == 1)
				{
					// By now onResponse has already deleted this share from the stream, hot and
					// own tables; here it leaves the cache as well. A missing or zero shareId is
					// skipped.
					int iShareId = bundle.getInt("shareId", 0);
					if (iShareId > 0)
					{
						mDataCache2.deleteAlbum(iShareId);
					}
				}
			}
				break;
			case MessageCode.GET_LATEST_VERSION_INFO:
			{
				if (msg.arg1 == 1) {

				}
			}
				break;
			case MessageCode.UPDATE_RECORD:{
				if (msg.arg1 == 1) {

				}
			}
				break;
			default:
				break;
			}

			// Runs for every code, whether it succeeded or not, and after the state updates above,
			// so a listener that reads back through the getters already sees the new data. The
			// Looper recycles the Message after handleMessage returns, so a listener must copy any
			// field it needs to keep.
			sendMessge(msg);
		}
	};

	/**
	 * Keyed by owner; registering the same owner again replaces its listener. Every access goes
	 * through sLock.
	 */
	private Map<Object, OnMessageListener> mMessageReceiver = new HashMap<Object, OnMessageListener>();

	private final Object sLock = new Object();
	
	/**
	 * Plain flag that is only set and read through setNewMsg and getNewMsg.
	 */
	private boolean mNewMsg = false;

	/**
	 * The lists are cleared in place before the references are dropped; see case
	 * MessageCode.GET_MUSIC_LIST in onResponse.
	 */
	private void clearList()
	{
		if (mCatalogInfos != null)
		{
			mCatalogInfos.clear();
			mCatalogInfos = null;
		}
		if (mMusicList != null)
		{
			mMusicList.clear();
			mMusicList = null;
		}
	}
	
	/**
	 * Fills each cached list from its table in one pass. The activity, own-album and liked lists
	 * are loaded only when a user id is set, and the last two are filed under that id.
	 */
	private void initDataCache()
	{
		List<FindWhipsInfo> lists = null;
		
		lists = TableAlbumStream.Instance().getAlbumInfos(mDatabaseAdapter);
		mDataCache2.setStreamShareList(lists);
		
		lists = TableAlbumHot.Instance().getAlbumInfos(mDatabaseAdapter);
		mDataCache2.setAlbumHotList(lists);
		
		lists = TableHotShare.Instance().getAlbumInfos(mDatabaseAdapter);
		mDataCache2.setHotShareList(lists);
		
		List<GetTagsInfo> tagLists = TableTagExplore.Instance().getTagsInfos(mDatabaseAdapter);
		mDataCache2.setTagsList(tagLists);
		
		lists = TableAlbumExplore.Instance().getAlbumInfos(mDatabaseAdapter);
		mDataCache2.setExploreShareList(lists);
	
		if (getUserId() != 0){
			List<MessageInfo> msgLists = TableAlbumActivity.Instance().getMessageInfos(mDatabaseAdapter);
			mDataCache2.setActivityList(msgLists);
			lists = TableAlbumOwn.Instance().getAlbumInfos(mDatabaseAdapter);
			mDataCache2.setUserShareList(getUserId(), lists);
			lists = TableAlbumUserLike.Instance().getAlbumInfos(mDatabaseAdapter);
			mDataCache2.setUserLikeList(getUserId(), lists);
		}			
	}
	
	/**
	 * Friend-list calls always act for the current user; with nobody signed in, the id sent is 0.
	 */
	public int RequestAddFriends(String lists, String clientVersion, String gmid) {

		return mRPCClient.AddFriends(getUserId(), lists, clientVersion, gmid);
	}

	public int RequestDelFriends(String lists, String clientVersion, String gmid) {

		return mRPCClient.DelFriends(getUserId(), lists, clientVersion, gmid);
	}

	public int RequestGetFriendsList(int preXh, int nextNum, String clientVersion, String gmid) {

		return mRPCClient.GetFriendsList(getUserId(), preXh, nextNum, clientVersion, gmid);
	}
	
	/**
	 * Sends no user id, unlike the account login below.
	 */
	public int SNSLogin(SNSLoginParam param, String clientVersion, String gmid)
	{
		return mRPCClient.SNSLogin(param, clientVersion, gmid);
	}
	
	/**
	 * Puts the new album first in the user's own cached list straight away, then rewrites
	 * TableAlbumOwn on a new worker thread so the caller does no database work. When nothing is
	 * cached or stored, getUserShareList returns null and a new one-element list is used instead.
	 * A null albumInfo does nothing.
	 */
	public void addNewAlbum(final FindWhipsInfo albumInfo)
	{
		if (albumInfo != null) {
			List<FindWhipsInfo> lists = getUserShareList(getUserId());
			if (lists == null)
			{
				lists = new ArrayList<FindWhipsInfo>(1);
			}
			lists.add(0, albumInfo);
			mDataCache2.setUserShareList(getUserId(), lists);
			// The worker thread needs a final reference to the list as it was after the insert at
			// index 0.
			final List<FindWhipsInfo> cacheLists = lists;
			Thread thread = new Thread() {

				@Override
				public void run() {
					super.run();

					// The table is cleared first so the insert writes the whole list, new album
					// included, into an empty table.
					TableAlbumOwn.Instance().delete(mDatabaseAdapter);
					TableAlbumOwn.Instance().insert(mDatabaseAdapter,
							cacheLists, 12);
				}
			};
			thread.start();
		}
	}
	
	public void cancelRequest(int seqId) {
		mRPCClient.cancel(seqId);
	}
	
	/**
	 * An empty result from either source comes back as null, so callers only need a null check.
	 * For example: cache empty and table empty gives null; cache empty and table holding 5 rows
	 * gives those 5 rows, which are also put into the cache.
	 */
	public List<MessageInfo> getActivityList()
	{
		List<MessageInfo> lists = mDataCache2.getActivityList();
		//if in cache is empty, load list in database.
		if (lists == null || lists.size() <= 0)
		{
			lists = TableAlbumActivity.Instance().getMessageInfos(mDatabaseAdapter);
			mDataCache2.setActivityList(lists);
		}
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		return lists;
	}

	/**
	 * Looks only in the cache, with no database fallback, so it returns null for any album that no
	 * list or size reply has put there.
	 */
	public FindWhipsInfo getAlbum(int shareId) {
		return mDataCache2.getAlbum(shareId);
	}
	
	/**
	 * null until a GET_MUSIC_LIST reply succeeds, and again after clearList or uninit.
	 */
	public List<CatalogInfo> getCatalogInfos() {
		return mCatalogInfos;
	}
	
	/**
	 * Same cache-then-table lookup as getActivityList, backed by TableTagExplore; an empty list
	 * becomes null.
	 */
	public List<GetTagsInfo> getExploreTagsList()
	{
		List<GetTagsInfo> lists = mDataCache2.getTagsList();
		if (lists == null || lists.size() <= 0)
		{
			lists = TableTagExplore.Instance().getTagsInfos(mDatabaseAdapter);
			mDataCache2.setTagsList(lists);
		}
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		return lists;
	}
	
	/**
	 * Cache first, then TableHotShare, which onResponse rewrites on each first page of
	 * GET_HOT_SHARE_LIST.
	 */
	public List<FindWhipsInfo> getHotShareList()
	{
		List<FindWhipsInfo> lists = mDataCache2.getHotShareList();
		if (lists == null || lists.size() <= 0)
		{
			lists = TableHotShare.Instance().getAlbumInfos(mDatabaseAdapter);
			mDataCache2.setHotShareList(lists);
		}
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		return lists;
	}
	
	public List<MusicInfo> getMusicList() {
		return mMusicList;
	}
	
	public boolean getNewMsg() {
		return mNewMsg;
	}
	
	public PageLoader getPageLoader() {
    	return mPageLoader;
    }
	/**
	 * Cache first, then TableAlbumHot, which holds the last first page of GET_POPULAR_LIST.
	 */
	public List<FindWhipsInfo> getPopularList()
	{
		List<FindWhipsInfo> lists = mDataCache2.getAlbumHotList();
		
		if (lists == null || lists.size() <= 0)
		{
			lists = TableAlbumHot.Instance().getAlbumInfos(mDatabaseAdapter);
			mDataCache2.setAlbumHotList(lists);
		}
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		
		return lists;
	}
	
	public int getUserId() {
		// Reads without creating mUserInfo, unlike getUserInfo, so it never changes state and
		// gives 0 while nobody is set.
		return mUserInfo == null ? 0 : mUserInfo.mUserID;
	}
	
	public UserInfo getUserInfo() {
		// Created lazily so callers never get null; the new object's id is still 0, so isLogin
		// does not become true.
		if (mUserInfo == null)
		{
			mUserInfo = new UserInfo();
		}
		return mUserInfo;
	}
	
	public List<FindWhipsInfo> getUserLikeList(int userId)
	{
		List<FindWhipsInfo> lists = mDataCache2.getUserLikeList(userId);
		// The database holds only the signed-in user's liked list, so the fallback applies only
		// when userId is that user; for anyone else only the cache is read. Example: with user 7
		// signed in, getUserLikeList(9) with nothing cached returns null without touching the
		// table.
		if (userId == getUserId())
		{
			if (lists == null || lists.size() <= 0)
			{
				lists = TableAlbumUserLike.Instance().getAlbumInfos(mDatabaseAdapter);
				mDataCache2.setUserLikeList(getUserId(), lists);
			}
		}	
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		
		return lists;
	}
	
	public List<FindWhipsInfo> getUserShareList(int userId)
	{
		List<FindWhipsInfo> lists = mDataCache2.getUserShareList(userId);
		// Same rule as getUserLikeList: TableAlbumOwn is read only for the signed-in user's own
		// id.
		if (userId == getUserId())
		{
			if (lists == null || lists.size() <= 0)
			{
				lists = TableAlbumOwn.Instance().getAlbumInfos(mDatabaseAdapter);
				mDataCache2.setUserShareList(getUserId(), lists);
			}
		}	
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		
		return lists;
	}
	
	/**
	 * Cache first, then TableAlbumStream, which holds the last first page of GET_WHIP_STREAM_LIST.
	 */
	public List<FindWhipsInfo> getWhipStreamList()
	{
		List<FindWhipsInfo> lists = mDataCache2.getStreamShareList();
		if (lists == null || lists.size() <= 0)
		{
			lists = TableAlbumStream.Instance().getAlbumInfos(mDatabaseAdapter);
			mDataCache2.setStreamShareList(lists);
		}
		if (lists != null && lists.size() <= 0)
		{
			lists = null;
		}
		
		return lists;
	}
	
	public void init(Context context, String host, String appKey, String appSecret)
			throws IllegalArgumentException {

		// All three checks run before any field is set, so a rejected call leaves the object as it
		// was; context itself is not checked.
		if (host == null) {
			throw new IllegalArgumentException("host is null.");
		}
		
		if (appKey == null) {
			throw new IllegalArgumentException("app key is null.");
		}

		if (appSecret == null) {
			throw new IllegalArgumentException("app secret is null.");
		}
		
		mContext = context;
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; the id it returns
		// goes to the client's init.
		TelephonyManager tMgr =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei=tMgr.getDeviceId();
		
		mRPCClient = new RPCClient(context);
		// The listener is attached before the client's init, so onResponse gets every reply the
		// client delivers after init.
		mRPCClient.setOnResponseListener(this);
		mRPCClient.init(host, appKey, appSecret, szImei);
		
		mDataCache2 = new DataCache(); 	
		
		mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Every table read and write in this class goes through this adapter, so the list getters
		// and logout also depend on init having run.
		mDatabaseAdapter.create();
		mPageLoader = new PageLoader();
	}
	
	public boolean isLogin()
	{
		// True once a non-zero id is set, by a login reply, setUserId or setUserInfo; getUserInfo
		// alone never makes it true.
		return mUserInfo != null && mUserInfo.mUserID != 0;
	}

	public int login(LoginParam param, String clientVersion, String gmid) {
		return mRPCClient.login(getUserId(), param, clientVersion, gmid);
	}
	
	/**
	 * Cancels every pending request, clears the cache's user data and deletes the activity,
	 * own-album and liked tables; the stream, hot, hot-share and tag tables stay. mUserInfo is
	 * left as it is, so isLogin keeps its value until setUserInfo or setUserId changes it. Always
	 * returns 0.
	 */
	public int logout() {
		
		mRPCClient.cancel();
		
		mDataCache2.onLogout();
		TableAlbumActivity.Instance().delete(mDatabaseAdapter);
		TableAlbumOwn.Instance().delete(mDatabaseAdapter);
		TableAlbumUserLike.Instance().delete(mDatabaseAdapter);
		
		return 0;
	}

	/**
	 * Called by RPCClient with the result code, the MessageCode in what, the request bundle and
	 * the raw response object. Database writes happen here, before the Message is posted, and each
	 * code shapes msg.obj its own way. Codes not listed below, and failed replies for most listed
	 * ones, reach listeners with obj null.
	 */
	public void onResponse(int result, int what, Bundle bundle, Object obj) {
		
		// Message.obtain can return a pooled instance, so obj is set to null explicitly before the
		// per-code handling.
		Message msg = Message.obtain();
		msg.obj = null;

		switch (what) {

		case MessageCode.GET_ALBUM_SHARE_INFO_SIZE:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
			
		case MessageCode.USER_GET_INFO:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
		case MessageCode.USER_LOGIN:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
				// arg2 passes getIntFirst from the reply to listeners; the handler copies the rest
				// of the LoginRes into mUserInfo.
				msg.arg2 = ((LoginRes)obj).getIntFirst();
				
			}
			break;
		case MessageCode.USER_UPDATE_PROFILE:
			// These codes forward obj whatever the result, unlike the success-only cases around
			// them.
			msg.obj = obj;
			break;
		case MessageCode.USER_UPLOAD_AVATAR:
			msg.obj = obj;
			break;
		case MessageCode.USER_SNS_LOGIN:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
				msg.arg2 = ((SNSLoginRes)obj).getIntFirst();		
			}
			break;
		case MessageCode.SHARE_CANCEL:
			if (result == 1) {
				// The share's copies are removed from the stream, hot and own tables; the
				// hot-share, explore and liked tables are not touched here.
				int iShareId = bundle.getInt("shareId", 0);
				if (iShareId > 0)
				{
					TableAlbumStream.Instance().delete(mDatabaseAdapter, iShareId);
					TableAlbumHot.Instance().delete(mDatabaseAdapter, iShareId);
					TableAlbumOwn.Instance().delete(mDatabaseAdapter, iShareId);
				}
			}
			break;
		case MessageCode.USER_REGISTER:
			msg.obj = obj;
			break;
		case MessageCode.USER_UPDATE_PASSWORD:
			msg.obj = obj;
			break;
		case MessageCode.GET_FAVORITED_SHARE_LIST:
		case MessageCode.GET_COMMENTED_SHARE_LIST:
		case MessageCode.GET_REPOSTED_SHARE_LIST:
			
			if (result == 1
					&& obj != null) {
				// Three codes share one reply shape: the list inside GetShareListRes becomes obj.
				msg.obj = ((GetShareListRes)obj).getLists();
			}
			break;

		case MessageCode.FIND_FRIENDS_BY_NAME:
			if (result == 1
					&& obj != null) {
				msg.obj = ((FindRes)obj).getLists();
				// arg2 carries getIntTotalNum from the reply next to the page in obj.
				msg.arg2 = ((FindRes)obj).getIntTotalNum();
			}
			break;
			
		case MessageCode.FIND_FRIENDS_BY_EMAIL:
			if (result == 1
					&& obj != null) {
				msg.obj = ((FindRes)obj).getLists();
				msg.arg2 = ((FindRes)obj).getIntTotalNum();
			}
			break;
		
		case MessageCode.GET_SUGGUESTED_LIST:
			if (result == 1
					&& obj != null) {
				msg.obj = ((FindRes)obj).getLists();
				msg.arg2 = ((FindRes)obj).getIntTotalNum();
			}
			break;
			
		case MessageCode.GET_FACEBOOK_FRIENDS:
			if (result == 1
					&& obj != null) {
				List<FriendsInfo> tempFriends = ((FindFBRes)obj).getLists();
				for (int i = 0; i < tempFriends.size(); i++) {
					// Entries with user id 0 get an id built from the partner id and whip-user
					// flag 1; entries that already have an id get flag 0.
					if (tempFriends.get(i).getIntUserid() == 0) {
						
						//get faceBook user id
						int idLength = tempFriends.get(i).getPartnerUserid().length();
						// Keeps the last four characters of the partner id: "123456789" becomes
						// "6789", while a three-character "123" is used whole. length() is called
						// on the partner id, so a null one throws here.
						if (idLength >= 4) {
						tempFriends.get(i).setUserid(tempFriends.get(i).getPartnerUserid().substring(idLength-4));
						}
						else {
							tempFriends.get(i).setUserid(tempFriends.get(i).getPartnerUserid());							
						}
						tempFriends.get(i).setWhipUser(1);
					}
					else {
						tempFriends.get(i).setWhipUser(0);
					}
				}
				msg.obj = tempFriends;
				msg.arg2 = ((FindFBRes)obj).getIntTotalNum();
			}
			break;

		case MessageCode.GET_MUSIC_LIST:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
				// The old lists are emptied in place before both are replaced, so a caller still
				// holding the previous lists sees them empty.
				clearList();
				mMusicList = ((GetSNSMusicInfoRes)msg.obj).getLists();
				mCatalogInfos = ((GetSNSMusicInfoRes)msg.obj).getCatalogs();
			}
			break;
		case MessageCode.GET_MUSIC_BY_ID:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
		case MessageCode.GET_TEMPLATE_LIST:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
		case MessageCode.GET_TENCENT_FRIENDS:
			if (result == 1
					&& obj != null) {
				List<FriendsInfo> tempFriends = ((FindQQRes)obj).getLists();
				for (int i = 0; i < tempFriends.size(); i++) {
					if (tempFriends.get(i).getIntUserid() == 0) {
						// Made-up ids counted from 10000000 by list position: the entry at index 2
						// gets 10000002.
						tempFriends.get(i).setUserid(10000000 + i);
						tempFriends.get(i).setWhipUser(1);
					}
					else {
						tempFriends.get(i).setWhipUser(0);
					}
				}
				msg.obj = tempFriends;
				msg.arg2 = ((FindQQRes)obj).getIntTotalNum();
			}
			break;
		case MessageCode.GET_SINA_FRIENDS:
			if (result == 1
					&& obj != null) {
				List<FriendsInfo> tempFriends = ((FindSinaRes)obj).getLists();
				for (int i = 0; i < tempFriends.size(); i++) {
					if (tempFriends.get(i).getIntUserid() == 0) {
						// Drops the first character of the partner id: "x12345" becomes "12345";
						// an empty partner id makes substring throw
						// StringIndexOutOfBoundsException.
						tempFriends.get(i).setUserid(tempFriends.get(i).getPartnerUserid().substring(1));
						tempFriends.get(i).setWhipUser(1);
					}
					else {
						tempFriends.get(i).setWhipUser(0);
					}
				}
				msg.obj = tempFriends;
				msg.arg2 = ((FindSinaRes)obj).getIntTotalNum();
			}
			break;
		case MessageCode.FORGET_PASSWORD:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
		case MessageCode.GET_ACTIVITY:
			if (result == 1
				&& obj != null) {
				// Only the first page replaces TableAlbumActivity; later pages are not stored in
				// the database, although the handler still appends them to the cache.
				int preId = bundle.getInt("preId", 1);
				List<MessageInfo> lists = ((ActivityRes)obj).getLists();
				if (preId == 0)
				{
					TableAlbumActivity.Instance().delete(mDatabaseAdapter);
					TableAlbumActivity.Instance().insert(mDatabaseAdapter, lists, 0);
				}
				msg.obj = lists;
			}
			break;
		case MessageCode.GET_NEWACTIVITY:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
		case MessageCode.USER_GET_PROFILE:
			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
			
		case MessageCode.GET_USER_SHARE_LIST:

			if (result == 1
					&& obj != null) {
				
				int preId = bundle.getInt("preId", 1);
				
				int iUserId = bundle.getInt("userId", 0);
				
				// With no userId in the bundle the reply is dropped: obj stays null and the
				// handler caches nothing.
				if (iUserId != 0)
				{
					List<FindWhipsInfo> lists = ((FindWhipsRes)obj).getLists();
					if (preId == 0)
					{
						// Only the signed-in user's first page is stored; other users' lists go to
						// the cache and to listeners only.
						if (iUserId == getUserId()) 
						{			
							TableAlbumOwn.Instance().delete(mDatabaseAdapter);
							TableAlbumOwn.Instance().insert(mDatabaseAdapter,
									lists, 0);
						}						
					} 
					msg.obj = lists;
					msg.arg2 = ((FindWhipsRes)obj).getIntTotalNum();
				}
			}
			break;
		case MessageCode.GET_LIKED_SHARE_LIST:

			if (result == 1
					&& obj != null) {
				int preId = bundle.getInt("preId", 1);
				int iUserId = bundle.getInt("userId", 0);
				
				if (iUserId != 0)
				{
					List<FindWhipsInfo> lists = ((FindWhipsRes)obj).getLists();
					// For the signed-in user, the first page replaces the table and later pages
					// are inserted after it; other users' lists are not stored.
					if (iUserId == getUserId() && preId == 0)
					{
						
						TableAlbumUserLike.Instance().delete(mDatabaseAdapter);
						TableAlbumUserLike.Instance().insert(mDatabaseAdapter, lists, 0);
					}
					else if (iUserId == getUserId())
					{
						TableAlbumUserLike.Instance().insert(mDatabaseAdapter, lists, 0);
					}
					msg.obj = lists;
					msg.arg2 = ((FindWhipsRes)obj).getIntTotalNum();
				}
				
			}
			break;

		case MessageCode.GET_POPULAR_LIST:

			if (result == 1
					&& obj != null) {
				int preId = bundle.getInt("preId", 1);
				List<FindWhipsInfo> lists = ((FindWhipsRes)obj).getLists();
				// Popular, stream, hot-share and tag lists store only their first page, each time
				// replacing the table.
				if (preId == 0) {
					TableAlbumHot.Instance().delete(mDatabaseAdapter);
					TableAlbumHot.Instance().insert(mDatabaseAdapter, lists, 0);
				} 
				msg.obj = lists;
			}
			break;
		case MessageCode.GET_WHIP_STREAM_LIST:

			if (result == 1
					&& obj != null) {
				int preId = bundle.getInt("preId", 1);
				List<FindWhipsInfo> lists = ((FindWhipsRes)obj).getLists();
				if (preId == 0)
				{
					TableAlbumStream.Instance().delete(mDatabaseAdapter);
					TableAlbumStream.Instance().insert(mDatabaseAdapter, lists, 0);
				}
				msg.obj = lists;
			}
			break;
		case MessageCode.GET_HOT_SHARE_LIST:

			if (result == 1
					&& obj != null) {
				int preId = bundle.getInt("preId", 1);
				List<FindWhipsInfo> lists = ((FindWhipsRes)obj).getLists();			
				if (preId == 0)
				{
					TableHotShare.Instance().delete(mDatabaseAdapter);
					TableHotShare.Instance().insert(mDatabaseAdapter, lists, 0);
				}
				msg.obj = lists;
			}
			break;
			
		case MessageCode.FIND_WHIPS:

			if (result == 1
					&& obj != null) {
				msg.obj = ((FindWhipsRes)obj).getLists();
				msg.arg2 = ((FindWhipsRes)obj).getIntTotalNum();
			}
			break;
		case MessageCode.ADD_FOLLOW:

			if (result == 1
					&& obj != null) {
				// The friend count goes into the request bundle, which becomes the Message's data,
				// so listeners read it with getData().getInt("count") while obj stays null.
				bundle.putInt("count", ((FollowRes)obj).getIntFriendscount());
			}
			break;
		case MessageCode.GET_TRENDING_TAG_LIST:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetTagsRes)obj).getLists();
			}
			break;		
		case MessageCode.QUERY_TAGS:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetTagsRes)obj).getLists();
			}
			break;
		case MessageCode.SEARCH_TAGS:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetTagsRes)obj).getLists();
			}
			break;
		case MessageCode.GET_MY_TAGS:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetMyTagListRes)obj).getLists();
			}
			break;
		case MessageCode.GET_TAG_LIST:

			if (result == 1
					&& obj != null) {
				int preId = bundle.getInt("preId", 1);
				List<GetTagsInfo> lists = ((GetTagsRes)obj).getLists();
				if (preId == 0)
				{
					TableTagExplore.Instance().delete(mDatabaseAdapter);
					TableTagExplore.Instance().insert(mDatabaseAdapter,
							lists, 0);
				}
				msg.obj = lists;
			}
			break;
		case MessageCode.GET_TAG_WHIP_LIST:
		{
			if (result == 1
					&& obj != null) {
				int preId = bundle.getInt("preId", 1);
				List<FindWhipsInfo> lists = ((TagWhipsRes)obj).getLists();
				if (preId == 0)
				{
					TableAlbumExplore.Instance().delete(mDatabaseAdapter);
					TableAlbumExplore.Instance().insert(mDatabaseAdapter,
						lists, 0);
				}
				else
				{
					TableAlbumExplore.Instance().insert(mDatabaseAdapter,
							lists, 0);
				}
				msg.obj = lists;
			}
			break;
		}
		case MessageCode.GET_THEMES_LIST:

			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;
		case MessageCode.GET_LATEST_VERSION_INFO:		

			if (result == 1
					&& obj != null) {
				msg.obj = obj;
			}
			break;		
		case MessageCode.REPOST:

			if (result == 1
					&& obj != null) {
				// The new share id goes back through the bundle as "newShareId"; obj stays null.
				bundle.putInt("newShareId", ((ForwardRes)obj).getIntNewshareid());
			}
			break;
		case MessageCode.ADD_COMMENT:

			msg.obj = obj;
			break;
		case MessageCode.GET_COMMENTS:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetCommentsRes)obj).getLists();
			}
			break;
		case MessageCode.DELETE_COMMENT:

			msg.obj = obj;	
			break;
		case MessageCode.UPDATE_RECORD:

			if (result == 1
					&& obj != null) {
				msg.obj = obj;
				// A successful record upload at once sends a notify request for the same share.
				// The share id string must be numeric, or Integer.parseInt throws
				// NumberFormatException here.
				UpdateFileRes ufRes = (UpdateFileRes)obj;
				if(mRPCClient != null && ufRes != null)
					mRPCClient.updateNotify(Integer.parseInt(ufRes.getShareid()));
			}
			break;
		case MessageCode.UPDATE_NOTIFY:

			if (result == 1
					&& obj != null)
				msg.obj = obj;
			break;
		case MessageCode.GET_FRIEND:

			if (result == 1
					&& obj != null) {
				List<FriendsInfo> tempFriends = ((GetFriendsListRes)obj).getLists();
				for (int i = 0; i < tempFriends.size(); i++) {
					// Every entry is marked as a friend before it is forwarded, since it came from
					// the friends list.
					tempFriends.get(i).setIsFriends(true);
				}
				msg.obj = tempFriends;
				msg.arg2 = ((GetFriendsListRes)obj).getIntTotalNum();
			}
			break;
		case MessageCode.GET_FOLLOWING:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetFollowerRes)obj).getLists();
				msg.arg2 = ((GetFollowerRes)obj).getIntTotalNum();
			}
			break;
		case MessageCode.GET_FOLLOWER:

			if (result == 1
					&& obj != null) {
				msg.obj = ((GetFollowerRes)obj).getLists();
				msg.arg2 = ((GetFollowerRes)obj).getIntTotalNum();
			}
			break;
		case MessageCode.REMOVE_FOLLOW:

			if (result == 1
					&& obj != null) {
				bundle.putInt("count", ((FollowRes)obj).getIntFriendscount());
			}
			break;
		case MessageCode.REPORT:

			if (result == 1
					&& obj != null) {
				// The report id comes back through the bundle as "reportId"; obj stays null.
				bundle.putInt("reportId", ((ReportRes)obj).getIntFlagid());
			}
			break;
		default:
			break;
		}
		// what and arg1 are set after the switch so every branch, default included, posts a
		// complete Message.
		msg.what = what;
		msg.arg1 = result;
		msg.setData(bundle);
		
		// Hands off to the handler's thread; cache and profile updates and listener calls happen
		// there, not on the thread that called onResponse.
		mHandler.sendMessage(msg);
	}

	public int reActiveEmail(ReActiveEmailParam param, String clientVersion, String gmid) {
		return mRPCClient.reActiveEmail(getUserId(), param, clientVersion, gmid);
	}

	// sign up

	public int register(RegisterParam param, String clientVersion, String gmid) {
		return mRPCClient.register(getUserId(), param, clientVersion, gmid);
	}

	/**
	 * Listeners are keyed by owner; pass the same owner to unregisterReceiver, or a listener left
	 * behind keeps receiving every response.
	 */
	public void registerReceiver(Object owner, OnMessageListener listener) {
		synchronized (sLock) {
			mMessageReceiver.put(owner, listener);
		}
	}
	
	public int requestActivityList(int size, int preAid, int nextNum, String clientVersion,
			String gmid) {

		return mRPCClient.getActivitiyList(getUserId(), size, preAid, nextNum, clientVersion,
				gmid);
	}
	
	public int requestAddComment(CommentParam param, String clientVersion, String gmid) {

		return mRPCClient.addComment(param, clientVersion, gmid);
	}

	public int requestAddFavorite(int shareId, String clientVersion, String gmid) {

		return mRPCClient.addFavorite(getUserId(), shareId, clientVersion, gmid);
	}

	public int requestAddFollow(int followId, String clientVersion, String gmid) {

		return mRPCClient.addFollow(getUserId(), followId, clientVersion, gmid);
	}
	
	public int requestAddTags(String lists, String clientVersion, String gmid) {

		return mRPCClient.addTags(getUserId(), lists, clientVersion, gmid);
	}
	
	public int requestAlbumList(int size, String name, int preXh ,int nextNum, String clientVersion, String gmid) {

		return mRPCClient.getAlbumList(getUserId(), size, name, preXh, nextNum, clientVersion, gmid);
	}
	
	public int requestCheckWord(String word, String clientVersion, String gmid) {

		return mRPCClient.CheckWord(getUserId(), word, clientVersion, gmid);
	}

	public int requestComments(int shareId, int addIndex, int number,
			boolean reset, String clientVersion, String gmid) {

		// Negative, zero or reset requests all start from index 0: addIndex -5 becomes 0, and
		// addIndex 20 with reset true also becomes 0.
		if (addIndex <= 0 || reset)
		{
			addIndex = 0;
		}
		
		return mRPCClient.getComments(getUserId(), shareId, addIndex, number,
				clientVersion, gmid);
	}
	
	public int requestDeleteComment(int commentId, int userId) {

		return mRPCClient.deleteComment(commentId, userId);
	}
	
	public int requestFeedBack(String email, String version, String subject, String contents, String gmid) {

		return mRPCClient.feedBack(getUserId(), email, version, subject, contents, gmid);
	}
	
	public int requestFilteredTags(int userId, int flag, String lists, String gmid, String clientVersion) {

		// userId is sent as given; it is not replaced by the current user.
		return mRPCClient.filteredTags(userId, flag, lists, gmid, clientVersion);
	}
	
	public int requestFindByEmail(String email, String clientVersion, String gmid) {

		return mRPCClient.findFriendsByEmail(getUserId(), email, clientVersion, gmid);
	}

	public int requestFindByName(String name, int preXh, int nextNum, String clientVersion,
			String gmid) {

		return mRPCClient.findFriendsByName(getUserId(), name, preXh, nextNum,
				clientVersion, gmid);
	}
	
	public int requestForgetPassword(String email, String clientVersion, String gmid) {

		return mRPCClient.forgetPassword(getUserId(), email, clientVersion, gmid);
	}

	public int requestForward(int shareId, String toWhere,
			String comment, String clientVersion, String gmid) {

		return mRPCClient.repost(getUserId(), shareId, toWhere, comment, clientVersion, gmid);
	}
	
	public int requestGetFacebookFriends(String encrypyUserId, String token, int startIndex, int number, String clientVersion, String gmid) {

		return mRPCClient.getFacebookFriends(getUserId(), encrypyUserId, token, startIndex, number, clientVersion, gmid);
	}
	
	public int requestGetFollower(int userId, int addIndex, int number, boolean refresh, String clientVersion, String gmid) {

		return mRPCClient.getUserFollower(getUserId(), userId, addIndex, number, clientVersion, gmid);
	}
	
	public int requestGetFollowing(int userId, int addIndex, int number, boolean refresh, String clientVersion, String gmid) {

		return mRPCClient.getUserFollowing(getUserId(), userId, addIndex, number, clientVersion, gmid);
	}
	
	public int requestGetMusicByID(int musicId,  String clientVersion,
			String gmid) {

		return mRPCClient.GetMusicByID(getUserId(), musicId,  clientVersion,
				gmid);
	}
	
	public int requestGetMusicList(int custVersionID, int preXh, int catalogID, int nextNum, String clientVersion,
			String gmid) {

		return mRPCClient.GetMusicList(getUserId(), custVersionID, preXh, catalogID, nextNum, clientVersion,
				gmid);
	}
	
	public int requestGetProfile(int userId, String gmid, String clientVersion) {

		// Sends the given userId, so it can fetch another user's profile; 0 is not replaced here.
		return mRPCClient.getProfile(userId, gmid, clientVersion);
	}
	
	public int requestGetSinaFriends(String accessToken, String sinaId, int startIndex, int number, String clientVersion, String gmid) {

		return mRPCClient.getSinaFriends(getUserId(), accessToken, sinaId, startIndex, number, clientVersion, gmid);
	}
	
	public int requestGetSuggestList(int startIndex, int number, String clientVersion,
			String gmid) {

		return mRPCClient.getSuggestList(getUserId(), startIndex, number, clientVersion,
				gmid);
	}
	
	
	public int requestGetTemplateList(String country, String clientVersion, String gmid) {

		return mRPCClient.GetTemplateList(getUserId(), country, clientVersion, gmid);
	}
	
	public int requestGetTencentFriends(String token, String secret, int startIndex, int number, String clientVersion, String gmid) {

		return mRPCClient.getTencentFriends(getUserId(), token, secret, startIndex, number, clientVersion, gmid);
	}
	
	public int requestGetThemesList(String gmid, String clientVersion,
			int size) {

		return mRPCClient.GetThemesList(getUserId(), gmid, clientVersion,
				size);
	}
	
	public int requestGetUserInfo(int userId, boolean readServer, String clientVersion, String gmid) {

		return mRPCClient.getUserInfo(getUserId(), userId, readServer, clientVersion, gmid);
	}
	
	public int requestHotShareList(int moreAuthorInfo,int size, int preShareId, int nextNum, boolean reset, String clientVersion, String gmid) {

		// A non-positive preShareId or a reset both send 0.
		if (preShareId <= 0 || reset)
		{
			preShareId = 0;
		}
		
		return mRPCClient.getHotShareList(getUserId(), moreAuthorInfo, size, preShareId, nextNum, clientVersion, gmid);
	}
	
	public int requestInviteFriends(int fbid, String token, String friends,
			String type, String clientVersion,  String gmid) {

		return mRPCClient.inviteFriends(getUserId(), fbid, token, friends, type, clientVersion, gmid);
	}
	
	public int requestLatestVersionInfo(int userId, String gmid, String currentVersion) {

		
		// 0 stands for the current user, which is itself 0 when nobody is signed in.
		if (userId == 0)
		{
			userId = getUserId();
		}
		
		return mRPCClient.getLatestVersionInfo(userId, gmid, currentVersion);
	}
	
	public int requestLike(final int shareId, String clientVersion, String gmid) {

		return mRPCClient.like(getUserId(), shareId,  clientVersion, gmid);
	}
	
	public int requestLikedShareList(int userId,int size, int preShareId, int nextNum, boolean reset, String clientVersion, String gmid) {

		// Sends the target userId as given instead of the current user, so another user's likes
		// can be listed; the handler caches them under that id.
		if (preShareId <= 0 || reset)
		{
			preShareId = 0;
		}
		
		return mRPCClient.getLikedShareList(userId, size, preShareId, nextNum, clientVersion, gmid);
	}
	
	public int requestMyTagList(int userid, String gmid, String clientVersion) {

		return mRPCClient.getMyTagList(userid, gmid, clientVersion);
	}
	
	public int requestNewActivity(int userId, String clientVersion, String gmid) {
		// Uses a fixed qDate of 72.
		return requestNewActivity(userId, 72, clientVersion, gmid);
	}
	
	public int requestNewActivity(int userId, int qDate, String clientVersion, String gmid) {

		return mRPCClient.getNewActivitiy(userId, qDate, clientVersion, gmid);
	}
	
	public int requestPopularList(int size, int preShareId, int nextNum, boolean reset, String clientVersion, String gmid) {

		if (preShareId <= 0 || reset)
		{
			preShareId = 0;
		}
		
		return mRPCClient.getPopularList(getUserId(), size, preShareId, nextNum, clientVersion, gmid);
	}
	
	public int requestQueryTags(String lists, String clientVersion, String gmid) {

		return mRPCClient.queryTagsInfo(getUserId(), lists, clientVersion, gmid);
	}
	
	public int requestRemoveFavorite(int shareId, String clientVersion, String gmid) {

		return mRPCClient.removeFavorite(getUserId(), shareId,  clientVersion, gmid);
	}

	public int requestRemoveFollow(int followId, String clientVersion, String gmid) {

		return mRPCClient.removeFollow(getUserId(), followId, clientVersion, gmid);
	}
	
	public int requestRemoveTags(String lists, String clientVersion, String gmid) {

		return mRPCClient.removeTags(getUserId(), lists, clientVersion, gmid);
	}
	
	public int requestReport(int iShareId, String nickName, String email,
			String contents, String clientVersion, String gmid) {

		return mRPCClient.report(getUserId(), iShareId, nickName,
				email, contents, clientVersion, gmid);
	}
	
	public int requestSaveMyTags(String lists, String clientVersion, String gmid) {

		return mRPCClient.saveMyTags(getUserId(), lists, clientVersion, gmid);
	}
	
	public int requestSearchTags(String lists, int preXh, int nextNum, String clientVersion,
			String gmid) {

		return mRPCClient.searchTags(getUserId(), lists, preXh, nextNum,
				clientVersion, gmid);
	}
	
	public int requestSetPrivate(int shareId, int userId, int whip, String clientVersion, String gmid) {

		// A userId of 0 becomes the current user; the same substitution appears in
		// requestShareAll, requestShareCancel and requestShareSmsLog.
		if (userId == 0) {
			userId = getUserId();
		}
		return mRPCClient.setPrivate(shareId, userId, whip, clientVersion, gmid);
	}
	
	public int requestShareAll(int shareId, int mockAlbumId, int userId, String title, String content, String sns,
			int sendFf, int privacy, String fb,
			String twitter, String qq, String txweibo,
			String sinaweibo, String receiver, String clientVersion, String gmid, String tag) {

		if (userId == 0) {
			userId = getUserId();
		}
		
		return mRPCClient.shareAll(shareId, mockAlbumId, userId, title, content, sns, sendFf, privacy, fb, twitter, qq, txweibo, sinaweibo, receiver, clientVersion, gmid, tag);
	}
	
	public int requestShareCancel(int shareId, int userId, String clientVersion, String gmid) {
		
		if (userId == 0) {
			userId = getUserId();
		}

		return mRPCClient.shareCancel(shareId, userId, clientVersion, gmid);
	}
	
	public int requestShareInfo(int shareId, String clientVersion, String gmid) {

		return mRPCClient.getShareInfo(getUserId(), shareId, clientVersion, gmid);
	}
	
	public int requestShareInfo4Size(String size, int shareid, String clientVersion, String gmid) {

		return mRPCClient.getShareInfo4Size(getUserId(), size, shareid, clientVersion, gmid);
	}
	
	
	public int requestShareSmsLog(int userid, String receiver, String content, String clientVersion, String gmid) {

		if (userid == 0)
		{
			userid = getUserId();
		}
		
		return mRPCClient.shareSmsLog(userid, receiver, content, clientVersion, gmid);
	}
	
	public int requestSubscribeComment(int iShareId, String clientVersion, String gmid) {

		return mRPCClient.subscribeComment(getUserId(), iShareId, clientVersion, gmid);
	}
	
	public int requestTagWhipsList(int tagsId, int size, String clientVersion, int preShareId, int nextNum,
			String gmid) {

		// preShareId is passed through as given, with no reset handling, unlike the other paged
		// share requests.
		return mRPCClient.getTagWhipsList(getUserId(), tagsId, size, clientVersion, preShareId, nextNum,
				gmid);
	}

	public int requestTagsList(int packageType, int tagsType, int size, String clientVersion, int preXh, int nextNum,
			String gmid) {

		return mRPCClient.getTagsList(getUserId(), packageType, tagsType, size, clientVersion, preXh,
				nextNum, gmid);
	}
	
	public int requestTrendingTagsList(int preXh, int nextNum, String clientVersion,
			String gmid) {

		return mRPCClient.getTrendingTagsList(getUserId(), preXh, nextNum, clientVersion,
				gmid);
	}
	
	public int requestUnlike(int shareId, String clientVersion, String gmid) {

		return mRPCClient.unlike(getUserId(), shareId,  clientVersion, gmid);
	}
	
	public int requestUnsubscribeComment(int iShareId, String clientVersion, String gmid) {

		return mRPCClient.unsubscribeComment(getUserId(), iShareId, clientVersion, gmid);
	}
	
	public int requestUpdateAlbumRecord(int shareId, String fileToUpload) {

		return mRPCClient.updateAlbumRecord(shareId, fileToUpload);
	}
	
	public int requestUploadAvatar(String fileToUpload, String clientVersion, String gmid) {

		return mRPCClient.uploadAvatar(getUserId(), fileToUpload, clientVersion, gmid);
	}
	
	public int requestUserShareList(int userId, int moreAuthorInfo,int size, int preShareId, int nextNum, boolean reset, String clientVersion, String gmid) {

		if (preShareId <= 0 || reset)
		{
			preShareId = 0;
		}
		
		// Sends both the list owner (userId) and the viewer (getUserId).
		return mRPCClient.getUserShareList(userId, getUserId(), moreAuthorInfo, size, preShareId, nextNum, clientVersion, gmid);
	}
	
	public int requestWhipStreamList(int friends,int following, int interests, int size, int preShareId, int nextNum, boolean reset, String clientVersion, String gmid) {

		if (preShareId <= 0 || reset)
		{
			preShareId = 0;
		}
		
		return mRPCClient.getWhipStreamList(getUserId(), friends, following, interests, size, preShareId, nextNum, clientVersion, gmid);
	}

	/**
	 * Returns true when at least one entry is registered, even if every entry is null, and false
	 * for an empty map. Listeners run while sLock is held, so a slow one delays registerReceiver
	 * and unregisterReceiver on other threads.
	 */
	public boolean sendMessge(Message msg) {
		boolean result = false;

		// Listeners are called while iterating a copy of the HashMap values, so calling
		// registerReceiver or unregisterReceiver from inside onMessage is allowed. The lock is
		// reentrant.
		synchronized (sLock) {
			Collection<OnMessageListener> collection = new ArrayList<OnMessageListener>(
					mMessageReceiver.values());

			if (collection != null && !collection.isEmpty()) {

				for (OnMessageListener listener : collection) {
					if (listener != null) {
						listener.onMessage(msg);
					}
				}

				result = true;
			}
		}

		return result;
	}
	public void setNewMsg(boolean value) {
		mNewMsg = value;
	}

	/**
	 * Creates the holder when needed; any non-zero id makes isLogin true, even if no other profile
	 * field is filled.
	 */
	public void setUserId(int userId) {
		if (mUserInfo == null)
		{
			mUserInfo = new UserInfo();
		}
		mUserInfo.mUserID = userId;
	}
	
	/**
	 * Replaces the whole object; passing null makes getUserId return 0 and isLogin return false.
	 */
	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	/**
	 * Stops the page loader and the client, then empties and drops the music lists.
	 */
	public void uninit() {

		mPageLoader.stop();
		mRPCClient.uninit();
		
		clearList();
	}

	public void unregisterReceiver(Object owner) {
		synchronized (sLock) {
			mMessageReceiver.remove(owner);
		}
	}
	/**
	 * Lets screens push local changes into the cache without asking the server; shareId 0 is
	 * ignored. cacheData depends on type: a GetSNSAlbumInfo4SizeRes for album info, a Boolean for
	 * like state, an Integer user id for follow state, an Integer for private state. A wrong type
	 * throws ClassCastException, and a null Boolean or Integer throws NullPointerException when
	 * unboxed.
	 */
	public void updateCacheData(int type,int shareId, Object cacheData, GetSNSAlbumInfo4SizeRes cacheAlbumData)
	{
		if (shareId == 0)
		{
			return ;
		}
		
		switch (type) {
		case DATA_TYPE_ALBUM_INFO:
		{
			// For album info the reply comes in cacheData; cacheAlbumData is used only by the
			// follow case.
			GetSNSAlbumInfo4SizeRes albumRes = (GetSNSAlbumInfo4SizeRes)cacheData;
			mDataCache2.updateAlbum4Size(albumRes);
		}
			break;
		case DATA_TYPE_LIKE_STATE:
		{
			boolean bLiked = (Boolean)cacheData;
			mDataCache2.updateLikeState(shareId, bLiked);
		}
			break;
		case DATA_TYPE_FOLLOW_STATE:
		{
			int userId = (Integer)cacheData;
			mDataCache2.updateFollowState4Size(shareId, userId, cacheAlbumData);
		}
			break;
		case DATA_TYPE_PRIVATE_STATE:
		{
			int iPrivateState = (Integer)cacheData;
			// The state is stored as its decimal string, so 1 becomes "1".
			mDataCache2.updatePrivateState(shareId, Integer.toString(iPrivateState));
		}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Both profile calls pass param straight through without adding the current user id, unlike
	 * most requests here.
	 */
	public int updateUserPassword(UpdateUserProfileParam param, String clientVersion, String gmid) {
		return mRPCClient.updateUserPassword(param, clientVersion, gmid);
	}
	
	public int updateUserProfile(UpdateUserProfileParam param, String clientVersion, String gmid) {
		return mRPCClient.updateUserProfile(param, clientVersion, gmid);
	}

}
