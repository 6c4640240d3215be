/*
 * Backs a grid of follower entries. getView binds each FollowerInfo to a recycled row holder and
 * shows a cached avatar bitmap or a placeholder chosen by sex. It starts an asynchronous avatar
 * load unless the list is marked as scrolled. Three per-user maps hold the shared state: mBmpCache
 * keeps loaded bitmaps, mLoadCache keeps the filenames of loads in flight, and mFollowCache maps a
 * user id to a pending follow request id. Finished loads are posted back through mHandler, and
 * syncIconCache, clearLoaderCache and pause trim the maps against the visible row range.
 * setSNSAlbumContext must run before any row is bound, because getView needs the context, user id
 * and loader it sets.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FollowerInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FollowAdapter extends BaseAdapter {

  /**
   * Maps a user id to the request id of its pending follow change. While an id is present, the row
   * shows the updating state and clicks on its button are ignored; cancelRequest uses the stored
   * request ids.
   */
  private HashMap<Integer, Integer> mFollowCache;
  /**
   * Avatar bitmaps keyed by user id. Filled on the handler's thread when a load finishes, and
   * trimmed by syncIconCache, which also recycles each bitmap it drops.
   */
  private ConcurrentHashMap<Integer, Bitmap> mBmpCache;
  private FollowListener mFollowListener = null;
  /**
   * User id to avatar filename for each load in flight. An entry blocks a second load for the same
   * user, and its filename is what the loader's cancel receives.
   */
  private ConcurrentHashMap<Integer, String> mLoadCache;
  private List<FollowerInfo> mList;
  private LayoutInflater mInflater = null;
  private PageLoadHelper mLoadHelper = null;
  private SNSAlbumContext mSNSAlbumContext = null;
  /**
   * While true, getView shows only placeholders for uncached avatars and starts no loads.
   */
  private boolean mbScrolled = false;
  /**
   * While true, a finished load is cached without calling notifyDataSetChanged.
   */
  private boolean mbScrolling = false;
  Context mContext;
  public Handler mHandler;

  public FollowAdapter(Context context) {
    this.mLoadCache = new ConcurrentHashMap();
    this.mBmpCache = new ConcurrentHashMap();
    this.mFollowCache = new HashMap();
    // The no-argument Handler binds to the constructing thread's looper, so load results posted
    // through it run on that thread.
    this.mHandler = new Handler();
    this.mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  /**
   * A later call for the same followId replaces the stored request id.
   */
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

  public void setSNSAlbumContext(Context followContext, SNSAlbumContext albumContext) {
    this.mContext = followContext;
    this.mSNSAlbumContext = albumContext;
    this.mLoadHelper = new PageLoadHelper(this.mSNSAlbumContext);
  }

  public void setFollowerListener(FollowListener listener) {
    this.mFollowListener = listener;
  }

  /**
   * Empties the current list before adopting the new one. With a null argument, the old list
   * object stays but is empty, so getCount returns 0. The passed list is kept by reference, so
   * later changes by the caller show in the adapter.
   */
  public void setFollowList(List<FollowerInfo> list) {
    if (this.mList != null) {
      this.mList.clear();
    }
    if (list != null) {
      this.mList = list;
    }
  }

  /**
   * Appends in order to the current list, so mList must already have been set by setFollowList.
   */
  public void addFollowList(List<FollowerInfo> list) {
    if ((list != null) && (list.size() != 0)) {
      Iterator<FollowerInfo> iterator = list.iterator();
      while (iterator.hasNext()) {
        FollowerInfo info = iterator.next();
        this.mList.add(info);
      }
    }
  }

  public int getCount() {
    if (this.mList != null) {
      return this.mList.size();
    }
    return 0;
  }

  /**
   * Returns the boxed position, not the FollowerInfo; getUserID gives the user at a position.
   */
  public Object getItem(int position) {
    return Integer.valueOf(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    FollowItemInfo item;
    // Views are looked up only when a row is inflated, and the holder is kept as the tag so
    // recycled rows reuse it.
    if (convertView == null) {
      convertView = this.mInflater.inflate(R.layout.follow_grid_item, null);
      FollowItemInfo newItem = new FollowItemInfo();
      newItem.userIcon = ((AlbumCoverView) convertView.findViewById(R.id.follow_user_icon));
      newItem.userName = ((TextView) convertView.findViewById(R.id.follow_user_name));
      newItem.albumNum = ((TextView) convertView.findViewById(R.id.follow_album_num));
      newItem.followingNum = ((TextView) convertView.findViewById(R.id.me_follow_num));
      newItem.followerNum = ((TextView) convertView.findViewById(R.id.follow_me_num));
      newItem.followed = ((TextView) convertView.findViewById(R.id.followed));
      Typeface face = Common.getAppTypeface(this.mContext, "TARZANAR_BOLD");
      newItem.userName.setTypeface(face);
      convertView.setTag(newItem);
      item = newItem;
    } else {
      item = (FollowItemInfo) convertView.getTag();
    }
    // Out-of-range positions return the row unchanged, still showing whatever it last displayed.
    if ((position < 0) || (position >= this.mList.size())) {
      return convertView;
    }
    final FollowerInfo info = this.mList.get(position);
    Bitmap bmp = this.mBmpCache.get(Integer.valueOf(info.getIntUserid()));
    if (bmp != null) {
      item.userIcon.setImageBitmap(bmp);
    } else {
      // The signed-in user's own row takes its sex from the stored user info, and a null sex
      // counts as male. Any value other than F, in any case, gets the male placeholder.
      String sex = info.getSex();
      if (info.getIntUserid() == this.mSNSAlbumContext.getUserId()) {
        sex = this.mSNSAlbumContext.getUserInfo().mSex;
      }
      if (sex == null) {
        sex = "M";
      }
    	if (sex.equalsIgnoreCase("F")) {
    		item.userIcon.setImageResource(R.drawable.avatar_female);
      }else{
    	  item.userIcon.setImageResource(R.drawable.avatar_male);
      }
      // A load starts only while the list is not marked scrolled and no load is already in flight
      // for this user.
      if ((!this.mbScrolled) && (!this.mLoadCache.containsKey(Integer.valueOf(info.getIntUserid())))) {
        loadUserIcon(info);
      }
    }
    item.userName.setText(info.getUsername());
    // Null or empty counts show as 0; other values are shown as given, without parsing.
    if ((info.getAlbumnum() != null) && (!info.getAlbumnum().isEmpty())) {
      item.albumNum.setText(info.getAlbumnum());
    } else {
      item.albumNum.setText("0");
    }
    if ((info.getFollowing() != null) && (!info.getFollowing().isEmpty())) {
      item.followingNum.setText(info.getFollowing());
    } else {
      item.followingNum.setText("0");
    }
    if ((info.getFollowers() != null) && (!info.getFollowers().isEmpty())) {
      item.followerNum.setText(info.getFollowers());
    } else {
      item.followerNum.setText("0");
    }
    // A pending follow request shows the "updating" state
    if (this.mFollowCache.containsKey(Integer.valueOf(info.getIntUserid()))) {
      // The updating background follows the current state: a followed user gets bg_follow_down and
      // an unfollowed one bg_following_down, the same pair the click handler sets.
      item.followed.setText(R.string.updating);
      if (info.getBooleanFollowed()) {
        item.followed.setBackgroundResource(R.drawable.bg_follow_down);
      } else {
        item.followed.setBackgroundResource(R.drawable.bg_following_down);
      }
    } else {
      if (info.getBooleanFollowed()) {
        item.followed.setText(R.string.following);
        item.followed.setBackgroundResource(R.drawable.bg_following_normal);
      } else {
        item.followed.setText(R.string.follow);
        item.followed.setBackgroundResource(R.drawable.bg_follow_normal);
      }
    }
    // The listener is attached again on each bind, so it captures this row's current info. A click
    // while a request for the user is pending does nothing. Otherwise the button switches to
    // updating at once, and the listener gets the user id with the current followed and system
    // flags. The adapter itself never adds to mFollowCache; only addFollowrequest does.
    item.followed.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (!FollowAdapter.this.mFollowCache.containsKey(Integer.valueOf(info.getIntUserid()))) {
          ((TextView) v).setText(R.string.updating);
          if (info.getBooleanFollowed()) {
            ((TextView) v).setBackgroundResource(R.drawable.bg_follow_down);
          } else {
            ((TextView) v).setBackgroundResource(R.drawable.bg_following_down);
          }
          if (FollowAdapter.this.mFollowListener != null) {
            FollowAdapter.this.mFollowListener.onFollow(info.getIntUserid(), info.getBooleanFollowed(), info.getBooleanSystem());
          }
        }
      }
    });
    // INVISIBLE hides the button on the signed-in user's own row but keeps its space in the
    // layout.
    if (info.getIntUserid() == this.mSNSAlbumContext.getUserId()) {
      item.followed.setVisibility(View.INVISIBLE);
    } else {
      item.followed.setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  /**
   * Updates every matching entry, since the same id may appear more than once. Rows show the
   * change only after they are next bound.
   */
  public void updateFollowed(int friendId, boolean followed) {
    if (this.mList == null) {
      return;
    }
    Iterator<FollowerInfo> iterator = this.mList.iterator();
    while (iterator.hasNext()) {
      FollowerInfo info = iterator.next();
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
   * Returns 0 for a null list or a position at or past its end; pos must not be negative.
   */
  public int getUserID(int pos) {
    if ((this.mList != null) && (pos < this.mList.size()))
      return this.mList.get(pos).getIntUserid();
    return 0;
  }

  /**
   * getIconurl must not return null here; an empty URL loads nothing. URLs containing qlogo or
   * sinaimg are mapped with getSnsAvatarFilename, and all others with getAvatarFilename. A null
   * filename also loads nothing.
   */
  public void loadUserIcon(final FollowerInfo info) {
    if (info.getIconurl().equals("")) {
      return;
    }

    boolean isSnsAvatar = false;

    if (info.getIconurl().contains("qlogo") || info.getIconurl().contains("sinaimg")) {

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
    // Recorded before the load starts, so other binds treat it as in flight and pause or
    // clearLoaderCache can cancel it.
    this.mLoadCache.put(Integer.valueOf(info.getIntUserid()), filename);
    this.mLoadHelper.loadBitmap(filename, info.getIconurl(), new PageLoadHelper.OnLoadedListener() {
      public void onLoaded(int result, final Bitmap bitmap, boolean clear) {
        // Posting moves the cache update and refresh onto the handler's thread. A null bitmap
        // still clears the in-flight entry, so a later bind or syncIconCache can retry.
        FollowAdapter.this.mHandler.post(new Runnable() {
          public void run() {
            if (bitmap != null) {
              FollowAdapter.this.mBmpCache.put(Integer.valueOf(info.getIntUserid()), bitmap);
              // While scrolling, the bitmap is cached without a refresh and appears when rows are
              // next bound.
              if (!FollowAdapter.this.mbScrolling) {
                FollowAdapter.this.notifyDataSetChanged();
              }
            }
            FollowAdapter.this.mLoadCache.remove(Integer.valueOf(info.getIntUserid()));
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
    // visibleLast is exclusive; rows past the list's end are skipped. Example: with first=3 and
    // last=8, rows 0–2 and 8 to the end are recycled unless their user also appears in rows 3–7,
    // and rows 3–7 are loaded.
    for (i = 0; i < visibleFirst; ++i) {
      // visibleFirst must not exceed the list size, since rows below it are read without a bound
      // check.
      FollowerInfo info = this.mList.get(i);
      int id = info.getIntUserid();
      if (this.mBmpCache.containsKey(Integer.valueOf(id)) && !IsIconVisible(id, visibleFirst, visibleLast)) {
        // recycle frees the pixels, so a bitmap is dropped only when its user is absent from the
        // visible range, where a row may still show it.
        this.mBmpCache.get(Integer.valueOf(id)).recycle();
        this.mBmpCache.remove(Integer.valueOf(id));
      }
    }

    for (i = visibleLast; i < this.mList.size(); ++i) {
      FollowerInfo info = this.mList.get(i);
      int id = info.getIntUserid();
      if (this.mBmpCache.containsKey(Integer.valueOf(id)) && !IsIconVisible(id, visibleFirst, visibleLast)) {
        this.mBmpCache.get(Integer.valueOf(id)).recycle();
        this.mBmpCache.remove(Integer.valueOf(id));
      }
    }

    // Only ids with neither a cached bitmap nor a load in flight start a load.
    for (i = visibleFirst; i < visibleLast && i < this.mList.size(); ++i) {
      FollowerInfo info = this.mList.get(i);
      int id = info.getIntUserid();
      if ((!this.mBmpCache.containsKey(Integer.valueOf(id))) && (!this.mLoadCache.containsKey(Integer.valueOf(id))))
        loadUserIcon(info);
    }

  }

  /**
   * Cancels every in-flight load by filename and forgets them all, so they can be started again
   * later; cached bitmaps are kept.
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
   * Cancels and forgets loads for users not in rows first up to last, exclusive. Removing entries
   * while iterating works because ConcurrentHashMap iterators are weakly consistent.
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
   * Linear scan of rows visibleFirst up to visibleLast, exclusive and capped at the list size; an
   * empty or reversed range returns false. Example: if rows 3, 4 and 5 hold ids 10, 11 and 12,
   * asking for id 12 in range 3 to 8 returns true at row 5.
   */
  public boolean IsIconVisible(int id, int visibleFirst, int visibleLast) {
    for (int i = visibleFirst; (i < visibleLast) &&
           (i < this.mList.size()); ++i) {
      FollowerInfo info = this.mList.get(i);
      int userId = info.getIntUserid();
      if (userId == id) {
        return true;
      }

    }

    return false;
  }

  /**
   * Cancels each pending follow request through the album context and then empties the map, so
   * rows return to their plain follow state on the next bind.
   */
  public void cancelRequest() {
    Iterator<Integer> iterator = this.mFollowCache.keySet().iterator();
    while (iterator.hasNext()) {
      Integer followId = iterator.next();
      this.mSNSAlbumContext.cancelRequest(this.mFollowCache.get(followId).intValue());
    }
    this.mFollowCache.clear();
  }

  /**
   * Receives the user id, its followed state before the click, and its system flag.
   */
  public static abstract interface FollowListener {
    public abstract void onFollow(int userId, boolean followed, boolean system);
  }

  /**
   * Row holder kept as each row's tag; its fields are set once, when the row is inflated.
   */
  public static class FollowItemInfo {
    TextView followingNum;
    AlbumCoverView userIcon;
    TextView userName;
    TextView albumNum;
    TextView followerNum;
    TextView followed;
  }
}
