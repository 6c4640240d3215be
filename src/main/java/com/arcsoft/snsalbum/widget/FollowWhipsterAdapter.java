/*
 * Backs a list of friends, each row with a check control. getView binds each FriendsInfo to a
 * recycled holder and shows a cached avatar or a placeholder, the name, a line of album and
 * follower counts, and a selected check for followed users. Avatars load asynchronously: mBmpCache
 * holds bitmaps, mLoadCache holds filenames in flight, and results are posted through mHandler.
 * syncIconCache, clearLoaderCache and pause trim those maps to the visible rows. mFollowCache maps
 * a user id to a pending follow request id and blocks clicks for that user. setSNSAlbumContext
 * must run before rows are bound.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FollowWhipsterAdapter extends BaseAdapter {

  /**
   * User id to request id of a pending follow change. While an id is present, the row's count line
   * and check are not rebound and clicks are ignored; cancelRequest cancels these request ids.
   */
  private HashMap<Integer, Integer> mFollowCache;
  private ConcurrentHashMap<Integer, Bitmap> mBmpCache;
  private FollowListener mFollowListener = null;
  /**
   * User id to avatar filename for loads in flight. An entry blocks duplicate loads and supplies
   * the key passed to the loader's cancel.
   */
  private ConcurrentHashMap<Integer, String> mLoadCache;
  private List<FriendsInfo> mList;
  private LayoutInflater mInflater = null;
  private PageLoadHelper mLoadHelper = null;
  private SNSAlbumContext mSNSAlbumContext = null;
  /**
   * While true, getView starts no avatar loads. mbScrolling only holds back the refresh after a
   * load.
   */
  private boolean mbScrolled = false;
  private boolean mbScrolling = false;
  private Context mContext;
  public Handler mHandler;

  public FollowWhipsterAdapter(Context context) {
    this.mLoadCache = new ConcurrentHashMap();
    this.mBmpCache = new ConcurrentHashMap();
    this.mFollowCache = new HashMap();
    // The Handler binds to the constructing thread's looper, so finished loads are applied on that
    // thread.
    this.mHandler = new Handler();
    mContext = context;
    this.mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public void addFollowrequest(Integer followId, Integer requestId) {
    this.mFollowCache.put(followId, requestId);
  }

  public void removeFollowrequest(Integer followId) {
    this.mFollowCache.remove(followId);
  }

  public void setScrolled(boolean scrolled) {
    this.mbScrolled = scrolled;
  }

  public void setScrolling(boolean scrolling) {
    this.mbScrolling = scrolling;
  }

  /**
   * Builds the avatar loader from the album context. getView needs both, so this must run before
   * the first bind.
   */
  public void setSNSAlbumContext(SNSAlbumContext albumContext) {
	  
	    this.mSNSAlbumContext = albumContext;
	    this.mLoadHelper = new PageLoadHelper(this.mSNSAlbumContext);
  }

  public void setFollowerListener(FollowListener listener) {
    this.mFollowListener = listener;
  }

  /**
   * Empties the current list and then adopts the argument by reference; a null argument leaves the
   * old list empty.
   */
  public void setFriendsList(List<FriendsInfo> list) {
    if (this.mList != null) {
      this.mList.clear();
    }
    if (list != null) {
      this.mList = list;
    }
  }

  /**
   * Appends in order, so mList must already be set by setFriendsList.
   */
  public void addFriendsList(List<FriendsInfo> list) {
    if ((list != null) && (list.size() != 0)) {
      Iterator<FriendsInfo> iterator = list.iterator();
      while (iterator.hasNext()) {
    	FriendsInfo info = iterator.next();
        this.mList.add(info);
      }
    }
  }
  /**
   * Empties the list in place. That is the list passed to setFriendsList, so the caller's list is
   * emptied too.
   */
  public void clearFriendsList(){
	  if(this.mList != null){
		  this.mList.clear();
	  }
  }
  public int getCount() {
    if (this.mList != null) {
      return this.mList.size();
    }
    return 0;
  }

  /**
   * Returns the boxed position; getUserID gives the user at a position.
   */
  public Object getItem(int position) {
    return Integer.valueOf(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    viewHolder viewholder = null;
    View rowView = convertView;
    
    if (rowView == null) {
    	rowView = this.mInflater.inflate(R.layout.follow_whipster_list_item, null);
        viewholder = new viewHolder();
        viewholder.userIcon = ((ImageView) rowView.findViewById(R.id.follow_list_icon));
        viewholder.userName = ((TextView) rowView.findViewById(R.id.follow_list_username));
        viewholder.content = ((TextView) rowView.findViewById(R.id.follow_list_content));
        viewholder.checked = ((ImageView) rowView.findViewById(R.id.follow_list_checked));
        rowView.setTag(viewholder);
    }else{
        viewholder = (viewHolder) rowView.getTag();
    }

    // Out-of-range positions return the row as it was last bound.
    if ((position < 0) || (position >= this.mList.size())) {
      return rowView;
    }
    final FriendsInfo info = this.mList.get(position);
    Bitmap bmp = this.mBmpCache.get(Integer.valueOf(info.getIntUserid()));
    if (bmp != null) {
    	viewholder.userIcon.setImageBitmap(bmp);
    } else {
    	  // Every row starts with M. Only the signed-in user's own row uses their stored sex, and
    	  // a null there falls back to M.
    	  String sex = "M";
      if (info.getIntUserid() == this.mSNSAlbumContext.getUserId()) {
        sex = this.mSNSAlbumContext.getUserInfo().mSex;
      }
      if (sex == null) {
        sex = "M";
      }

      if (sex.equalsIgnoreCase("F")) {
    	  viewholder.userIcon.setImageResource(R.drawable.avatar_female);
      }else{
    	  viewholder.userIcon.setImageResource(R.drawable.avatar_male);
      }
      // Loads start only while not marked scrolled and with no load already in flight for this
      // user.
      if ((!this.mbScrolled) && (!this.mLoadCache.containsKey(Integer.valueOf(info.getIntUserid())))) {
        loadUserIcon(info);
      }
    }
    viewholder.userName.setText(info.getUsername());
    // The count line and check are bound only when no request is pending for the user; a pending
    // row keeps whatever the recycled view last showed.
    if (!this.mFollowCache.containsKey(Integer.valueOf(info.getIntUserid()))) {
	    if (info.getBooleanFollowed()) {
	    	viewholder.checked.setSelected(true);
	    	// Both branches build the same line from two string resources, and only the selected
	    	// state differs. Example: 3 albums and 12 followers give "3 " + follow_whips + " | 12
	    	// " + addfriends_followers.
	    	viewholder.content.setText(info.getIntAlbumnum()+" "+mContext.getString(R.string.follow_whips)+" | "+info.getIntFollowers()+" "+mContext.getString(R.string.addfriends_followers));
	    } else {
	    	viewholder.checked.setSelected(false);
	    	viewholder.content.setText(info.getIntAlbumnum()+" "+mContext.getString(R.string.follow_whips)+" | "+info.getIntFollowers()+" "+mContext.getString(R.string.addfriends_followers));
	    }
    }
    // The click changes nothing on screen. It reports the user id and the followed state before
    // the click, and is skipped while a request is pending or no listener is set.
    viewholder.checked.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (!FollowWhipsterAdapter.this.mFollowCache.containsKey(Integer.valueOf(info.getIntUserid())) &&
          (FollowWhipsterAdapter.this.mFollowListener != null)) {
        	FollowWhipsterAdapter.this.mFollowListener.onFollow(info.getIntUserid(), info.getBooleanFollowed());
        }
      }
    });
    // INVISIBLE hides the check on the signed-in user's own row while keeping its space.
    if (info.getIntUserid() == this.mSNSAlbumContext.getUserId()) {
    	viewholder.checked.setVisibility(View.INVISIBLE);
    } else {
    	viewholder.checked.setVisibility(View.VISIBLE);
    }
    return rowView;
  }

  /**
   * Updates each entry with a matching id; rows reflect it only after they are next bound.
   */
  public void updateFollowed(int friendId, boolean followed) {
    if (this.mList == null) {
      return;
    }
    Iterator<FriendsInfo> iterator = this.mList.iterator();
    while (iterator.hasNext()) {
      FriendsInfo info = iterator.next();
      if (friendId == info.getIntUserid()) {
        info.setFollowed(followed);
      }
    }
  }

  /**
   * Returns the last entry's xh value, or 0 for a null or empty list.
   */
  public int getLastUserxh() {
    int size = 0;
    if (this.mList != null) {
      size = this.mList.size();
    }
    if (size <= 0) {
    	 return 0;
     }
    return this.mList.get(size - 1).getIntxh();
  }

  /**
   * Returns 0 for a null list or pos at or past the end; pos must not be negative.
   */
  public int getUserID(int pos) {
    if ((this.mList != null) && (pos < this.mList.size()))
      return this.mList.get(pos).getIntUserid();
    return 0;
  }

  /**
   * A null or empty URL loads nothing. URLs containing sinaimg or qlogo map through
   * getSnsAvatarFilename, and others through getAvatarFilename; a null filename stops the load.
   */
  public void loadUserIcon(final FriendsInfo info) {
    if (info.getIconurl() == null || info.getIconurl().equals("")) {
      return;
    }

    boolean isSnsAvatar = false;

    if (info.getIconurl().contains("sinaimg") || info.getIconurl().contains("qlogo")) {
      isSnsAvatar = true;
    }

    String filename = null;
    if (isSnsAvatar) {
      filename = Common.getSnsAvatarFilename(info.getIconurl());
    } else {
      filename = Common.getAvatarFilename(info.getIconurl());
    }
    if (filename == null) {
      return;
    }
    // Recorded before loading so duplicate loads are blocked and pause or clearLoaderCache can
    // cancel it.
    this.mLoadCache.put(Integer.valueOf(info.getIntUserid()), filename);
    this.mLoadHelper.loadBitmap(filename, info.getIconurl(), new PageLoadHelper.OnLoadedListener() {
      public void onLoaded(int result, final Bitmap bitmap, boolean clear) {
        // The result is applied on the handler's thread. A null bitmap still clears the in-flight
        // entry, so the icon can be requested again.
        FollowWhipsterAdapter.this.mHandler.post(new Runnable() {
          public void run() {
            if (bitmap != null) {
              FollowWhipsterAdapter.this.mBmpCache.put(Integer.valueOf(info.getIntUserid()), bitmap);
              if (!FollowWhipsterAdapter.this.mbScrolling) {
                FollowWhipsterAdapter.this.notifyDataSetChanged();
              }
            }
            FollowWhipsterAdapter.this.mLoadCache.remove(Integer.valueOf(info.getIntUserid()));
          }
        });
      }
    });
  }

  // Recycles icons outside the visible range and loads missing ones inside it
  public void syncIconCache(int visibleFirst, int visibleLast) {
    int i;
    if (this.mList == null) {
      return;
    }
    // visibleLast is exclusive; rows past the list's end are skipped. Example: first=2, last=6
    // recycles 0–1 and 6 onward, and loads 2–5.
    for (i = 0; i < visibleFirst; ++i) {
      // visibleFirst must not exceed the list size, because these rows are read unchecked.
      FriendsInfo info = this.mList.get(i);
      int id = info.getIntUserid();
      if (this.mBmpCache.containsKey(Integer.valueOf(id)) && !IsIconVisible(id, visibleFirst, visibleLast)) {
        // The bitmap is recycled only when its user is absent from the visible range, so no
        // visible row is left showing freed pixels.
        this.mBmpCache.get(Integer.valueOf(id)).recycle();
        this.mBmpCache.remove(Integer.valueOf(id));
      }
    }

    for (i = visibleLast; i < this.mList.size(); ++i) {
      FriendsInfo info = this.mList.get(i);
      int id = info.getIntUserid();
      if (this.mBmpCache.containsKey(Integer.valueOf(id)) && !IsIconVisible(id, visibleFirst, visibleLast)) {
        this.mBmpCache.get(Integer.valueOf(id)).recycle();
        this.mBmpCache.remove(Integer.valueOf(id));
      }
    }

    // Starts loads only for visible ids with no bitmap and no load in flight.
    for (i = visibleFirst; i < visibleLast && i < this.mList.size(); ++i) {
      FriendsInfo info = this.mList.get(i);
      int id = info.getIntUserid();
      if ((!this.mBmpCache.containsKey(Integer.valueOf(id))) && (!this.mLoadCache.containsKey(Integer.valueOf(id))))
        loadUserIcon(info);
    }

  }

  /**
   * Cancels and forgets every in-flight load, leaving cached bitmaps in place.
   */
  public void pause() {
    Iterator<Integer> iterator = this.mLoadCache.keySet().iterator();
    while (iterator.hasNext()) {
      Integer id = iterator.next();
      this.mLoadHelper.cancel(this.mLoadCache.get(id));
    }
    this.mLoadCache.clear();
  }

  /**
   * Cancels loads for users outside first to last, exclusive. The weakly consistent
   * ConcurrentHashMap iterator allows removal during the loop.
   */
  public void clearLoaderCache(int first, int last) {
    Iterator<Integer> iterator = this.mLoadCache.keySet().iterator();
    while (iterator.hasNext()) {
      Integer id = iterator.next();
      if (!IsIconVisible(id.intValue(), first, last)) {
        String filename = this.mLoadCache.get(id);
        if (filename != null) {
          this.mLoadHelper.cancel(filename);
        }
        this.mLoadCache.remove(id);
      }
    }
  }

  /**
   * Scans rows visibleFirst up to visibleLast, exclusive and capped at the list size, and returns
   * false for an empty range.
   */
  public boolean IsIconVisible(int id, int visibleFirst, int visibleLast) {
    for (int i = visibleFirst; (i < visibleLast) &&
           (i < this.mList.size()); ++i) {
    	FriendsInfo info = this.mList.get(i);
      int userId = info.getIntUserid();
      if (userId == id) {
        return true;
      }

    }

    return false;
  }

  /**
   * Cancels each pending request through the album context, then empties the map so rows rebind
   * normally.
   */
  public void cancelRequest() {
    Iterator<Integer> iterator = this.mFollowCache.keySet().iterator();
    while (iterator.hasNext()) {
      Integer followId = iterator.next();
      this.mSNSAlbumContext.cancelRequest(this.mFollowCache.get(followId).intValue());
    }
    this.mFollowCache.clear();
  }

  public static abstract interface FollowListener {
    /**
     * Receives the user id and its followed state before the click.
     */
    public abstract void onFollow(int userId, boolean followed);
  }
  /**
   * Non-static inner class, so each holder keeps a reference to its adapter; fields are set once
   * per inflated row.
   */
  public class viewHolder{
	  ImageView userIcon;
	  TextView userName;
	  TextView content;
	  ImageView checked;
	  
  }
}
