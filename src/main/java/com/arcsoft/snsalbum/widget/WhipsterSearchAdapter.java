/*
 * Feeds a user search list in which each row shows an avatar, a name and a follow toggle for one
 * FriendsInfo. Avatars are downloaded through PageLoadHelper. mLoadCache tracks downloads still in
 * flight by user id, and mBmpCache holds finished bitmaps; syncIconCache, clearLoaderCache and
 * pause trim both against the visible range. A follow tap goes to the FollowListener. The caller
 * records its pending request id with addFollowrequest, so the row shows an updating state until
 * removeFollowrequest and updateFollowed settle it. setSNSAlbumContext must run before rows are
 * drawn, because getView and loadUserIcon use the context and the loader it creates.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WhipsterSearchAdapter extends BaseAdapter {
	
	public static class FollowItemInfo {
		ImageView userIcon;
		TextView userName;
		TextView followed;
	}
	
	public static interface FollowListener {
		public void onFollow(int userId, boolean follow);
	}
	
	
	private Context mContext;
	private List<FriendsInfo> mList;
	private LayoutInflater mInflater = null;
	private SNSAlbumContext mSNSAlbumContext;
	private FollowListener mFollowListener;
	
	/**
	 * Maps user id to cache filename for each download in flight; a present key stops a second
	 * load for the same user.
	 */
	private ConcurrentHashMap<Integer, String> mLoadCache = new ConcurrentHashMap<Integer, String>();
	/**
	 * Bitmaps keyed by user id; syncIconCache recycles them, rather than just dropping them, once
	 * their user leaves the visible range.
	 */
	private ConcurrentHashMap<Integer, Bitmap> mBmpCache = new ConcurrentHashMap<Integer, Bitmap>();
	/**
	 * Maps followed user id to the request id of a pending follow change; used to show the
	 * updating state and to cancel the requests.
	 */
	private HashMap<Integer, Integer> mFollowCache = new HashMap<Integer, Integer>();
	
	private PageLoadHelper mLoadHelper = null;

	/**
	 * mbScrolled stops getView from starting downloads, while mbScrolling only holds back the
	 * redraw after a download finishes.
	 */
	private boolean mbScrolled = false;
	private boolean mbScrolling = false;
	
	/**
	 * Created on the constructing thread, so load callbacks are posted back to that thread.
	 */
	public Handler mHandler = new Handler();
	
	public WhipsterSearchAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addFollowrequest(Integer followid,Integer requestid)
	{
		mFollowCache.put(followid, requestid);
	}
	
	public void removeFollowrequest(Integer followid)
	{
		mFollowCache.remove(followid);
	}
	
	public void setScrolled(boolean bscrolled)
	{
		mbScrolled = bscrolled;
	}
	
	public void setScrolling(boolean bscrolling)
	{
		mbScrolling = bscrolling;
	}
	
	public void setSNSAlbumContext(SNSAlbumContext snsalbum)
	{
		mSNSAlbumContext = snsalbum;
		// Also builds the image loader, so this must come before any icon load.
		mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
	}
	
	public void setFollowerListener(FollowListener l) {
		mFollowListener = l;
	}
	
	public void setFriendsList(List<FriendsInfo> list) {
		// The old list is cleared before it is replaced; passing null leaves mList pointing at
		// that now-empty list.
		if (mList != null) {
			mList.clear();
		}
		if (list != null) {
			mList = list;			
		}
	}
	
	/**
	 * Appends into the current list, so setFriendsList must have supplied one first.
	 */
	public void addFriendsList(List<FriendsInfo> list) {
		if (list == null || list.size() == 0)
			return;
		for(FriendsInfo info : list)
		{
			mList.add(info);
		}
	}
	
	public void clearFriendsList() {
		if (mList != null) {
			mList.clear();
		}
	}
	
	@Override
	public int getCount() {
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FriendsInfo; getUserID and getWhipUser give row
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FollowItemInfo item;
		if(convertView==null) {
			convertView = mInflater.inflate(R.layout.whipster_search_list_item, null);
			item = new FollowItemInfo();
			
			item.userIcon = (ImageView) convertView.findViewById(R.id.whipster_search_list_icon);
			item.userName = (TextView) convertView.findViewById(R.id.whipster_search_list_username);
			item.followed = (TextView) convertView.findViewById(R.id.whipster_search_list_followed);
			
			convertView.setTag(item);
		}
		else {
			item = (FollowItemInfo) convertView.getTag();
		}

		// A position past the list end leaves the row showing whatever the recycled view last
		// held.
		if (position >= 0 && position < mList.size()) {
			
			final FriendsInfo info = mList.get(position);
			Bitmap bmp = mBmpCache.get(info.getIntUserid());
			if (bmp != null) {
				item.userIcon.setImageBitmap(bmp);
			} else {
				// Gender is known only for the logged-in user. Everyone else, and a null sex
				// value, gets the male placeholder.
				String gender = "M";
				if(info.getIntUserid()==mSNSAlbumContext.getUserId()) {
					gender = mSNSAlbumContext.getUserInfo().mSex;
				}
				if(gender==null) {
					gender = "M";
				}
				if(gender.equalsIgnoreCase("F")==true) {
					item.userIcon.setImageResource(R.drawable.avatar_female);
				}
				else {
					item.userIcon.setImageResource(R.drawable.avatar_male);
				}
				
				// While the list is flagged as scrolled, rows keep the placeholder, and
				// syncIconCache later fetches the visible icons.
				if (!mbScrolled) {
					//不在滑动的时候，下载头像
					if(!mLoadCache.containsKey(info.getIntUserid())) {
						loadUserIcon(info);
					}
				}
			}
			
			item.userName.setText(info.getUsername());
			
			// Only entries with whip flag 0 get follow styling and a click handler; the rest have
			// the button hidden below.
			if (info.getIntWhipUser() == 0) {
				// A pending request takes priority over the followed flag: the button shows the
				// updating text, with a pressed background picked by the current followed state.
				if (mFollowCache.containsKey(info.getIntUserid())) {
					item.followed.setText(R.string.updating);
					if(info.getBooleanFollowed()==true) {
						item.followed.setBackgroundResource(R.drawable.bg_follow_down);
					}
					else {
						item.followed.setBackgroundResource(R.drawable.bg_following_down);
					}
				} else if (info.getBooleanFollowed()) {
					item.followed.setSelected(true);
					item.followed.setText(R.string.following);
					item.followed.setBackgroundResource(R.drawable.bg_following_normal);
				} else  {
					item.followed.setSelected(false);
					item.followed.setText(R.string.follow);
					item.followed.setBackgroundResource(R.drawable.bg_follow_normal);
				}
				
				item.followed.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Taps are ignored while a request for this user is pending. The listener
						// gets the current state, not the desired one, e.g. true for a user
						// already followed.
						if(!mFollowCache.containsKey(info.getIntUserid()))
						{
							((TextView) v).setText(R.string.updating);
							if(info.getBooleanFollowed()==true) {
								((TextView) v).setBackgroundResource(R.drawable.bg_follow_down);
							}
							else {
								((TextView) v).setBackgroundResource(R.drawable.bg_following_down);
							}
							if(mFollowListener != null)
								mFollowListener.onFollow(info.getIntUserid(), info.getBooleanFollowed());
						}
					}
				});
			}
			
			// No follow button on the current user's own entry or on a partner-only entry (whip user flag 1).
			if(info.getIntWhipUser() != 0 || info.getIntUserid()==mSNSAlbumContext.getUserId()) {
				item.followed.setVisibility(View.INVISIBLE);
			}
			else {
				item.followed.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	public void updateFollowed(int friendId, boolean bFollowed) {
		if (mList != null) {
			for (FriendsInfo info : mList) {
				if (friendId == info.getIntUserid()) {
					// Every entry with this id is updated, which covers duplicate rows; no redraw
					// is triggered here.
					info.setFollowed(bFollowed);
				}
			}
		}
		
	}
	
	public int getLastUserxh(){
		int count = mList!=null?mList.size():0;
		// The xh of the last entry, or 0 when the list is null or empty.
		return count<=0?0:mList.get(count-1).getIntxh();
	}
	
	public int getUserID(int pos) {
		// A position at or past the end, or a null list, yields 0.
		return mList!=null && pos<mList.size()?mList.get(pos).getIntUserid():0;
	}
	
	public int getWhipUser(int pos) {
		return mList!=null && pos<mList.size()?mList.get(pos).getIntWhipUser():0;
	}
		
	public void loadUserIcon(final FriendsInfo info)
	{
		// A null or empty URL skips loading, so the placeholder stays.
		if(info.getIconurl() != null  && !info.getIconurl().equals(""))
		{
			boolean isSnsAvatar = false;
			// URLs from these two avatar hosts use a different filename scheme from Common.
			if(info.getIconurl().contains("sinaimg") || info.getIconurl().contains("qlogo")) {
				isSnsAvatar = true;
			}
			String filename;
			if(isSnsAvatar) {
				filename = Common.getSnsAvatarFilename(info.getIconurl());
			} else {
				filename = Common.getAvatarFilename(info.getIconurl());
			}
			
			if(filename != null) {
				// The filename is recorded before the request so that pause and clearLoaderCache
				// can cancel it by name.
				mLoadCache.put(info.getIntUserid(), filename);
				mLoadHelper.loadBitmap(filename,
						info.getIconurl(),
						new PageLoadHelper.OnLoadedListener() {

							@Override
							public void onLoaded(int result,
									final Bitmap bitmap, boolean clear) {
								// Posting moves the cache update and the redraw onto the handler's
								// thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null) {
												mBmpCache.put(info.getIntUserid(),
														bitmap);
											if (!mbScrolling) {
												notifyDataSetChanged();
											}
										}
										// Removed even when the bitmap is null, so a failed load
										// can be retried by the next getView or syncIconCache.
										mLoadCache.remove(info.getIntUserid());
									}
								});
							}
						});
			}
		}
	}
	/**
	 * Range is [visiblefirst, visiblelast); rows past the list's end are skipped.
	 * Example: with 3 and 8 over 12 entries, it recycles 0–2 and 8–11 and loads 3–7.
	 */
	public void syncIconCache(int visiblefirst, int visiblelast) {
		//回收可见范围以外的头像，加载可见范围内尚未缓存的头像
		if(mList != null) {
			for(int i = 0; i < visiblefirst; i++) {
				int userid = mList.get(i).getIntUserid();
				// The range check goes by user id, so a user who also appears inside the range
				// keeps the bitmap.
				if(mBmpCache.containsKey(userid) && !IsIconVisible(userid, visiblefirst, visiblelast)) {
					mBmpCache.get(userid).recycle();
					mBmpCache.remove(userid);
				}
			}
			
			for(int i = visiblelast; i < mList.size(); i++) {
				int userid = mList.get(i).getIntUserid();
				if(mBmpCache.containsKey(userid) && !IsIconVisible(userid, visiblefirst, visiblelast)) {
					mBmpCache.get(userid).recycle();
					mBmpCache.remove(userid);
				}
			}
			
			// Skips ids already cached or already loading, so repeated scroll events do not start
			// duplicate requests.
			for(int i = visiblefirst; i < visiblelast && i < mList.size(); i++) { 
				int userid = mList.get(i).getIntUserid();
				
				if(!mBmpCache.containsKey(userid) && !mLoadCache.containsKey(userid)) {
					loadUserIcon(mList.get(i));
				}
			}
		}
	}
	
	public void pause() {
		// Cancels every download in flight, whatever its visibility.
		for(Integer userid : mLoadCache.keySet()) {
			mLoadHelper.cancel(mLoadCache.get(userid));
		}
		mLoadCache.clear();
	}
	
	public void clearLoaderCache(int visiblefirst, int visiblelast)
	{
		// Removing entries during this loop is allowed because mLoadCache is a ConcurrentHashMap.
		for(Integer userid : mLoadCache.keySet()) {
			if(!IsIconVisible(userid, visiblefirst, visiblelast)) {
				String filename = mLoadCache.get(userid);
				if(filename != null)
					mLoadHelper.cancel(filename);
				mLoadCache.remove(userid);
			}
		}
	}
	
	public boolean IsIconVisible(int userid, int visiblefirst, int visiblelast)
	{
		boolean isVisible = false;
		// A linear scan of the half-open range; indices past the list end are ignored.
		for(int i = visiblefirst; i < visiblelast; i++) { 
			if(i < mList.size()) {
				int intID = mList.get(i).getIntUserid();
				if(intID == userid) {
					isVisible = true;
					break;					
				}
			}
		}
		return isVisible;
	}
	
	public void cancelRequest() {
		// Once this clears the map, redrawn rows drop the updating state and fall back to the
		// followed flag.
		for(Integer userid : mFollowCache.keySet()) {
			mSNSAlbumContext.cancelRequest(mFollowCache.get(userid));
		}
		mFollowCache.clear();
	}
}
