/*
 * Feeds a list of friend rows, each with an avatar, a name, a follower count and one button that
 * follows or unfollows when the row's whip-user value is zero and invites otherwise. Rows are
 * drawn from mList, and avatars come from mBmpCache. On a miss the row shows a gender placeholder
 * while loadUserIcon fetches the file through PageLoadHelper, keeping the pending file name in
 * mLoadCache until the callback posts back on mHandler. mFollowCache and mInviteCache hold pending
 * request ids by user id, and getView reads them to show an updating state. setSNSAlbumContext
 * must run before getView, icon loading or cancelRequest, because they use the context and the
 * helper it creates.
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

public class AddFriendsAdapter extends BaseAdapter {

    /**
     * View holder for one inflated row: its four child views are looked up once and stored as the
     * row's tag, so recycled rows skip findViewById.
     */
    public static class FollowItemInfo {
        ImageView userIcon;
        TextView userName;
        TextView content;
        TextView followed;
    };

    /**
     * Fired only for rows with no pending follow request; bFollow carries the row's current
     * followed state, not the state being asked for.
     */
    public interface FollowListener {
        void onFollow(int userID, boolean bFollow);
    }

    /**
     * This adapter fires it only for rows not yet invited, and always passes bInvite as true.
     */
    public interface InviteListener {
        void onInvite(int userID, boolean bInvite, String partnerid);
    }

    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * An entry means a load is in flight for that user. getView and syncIconCache skip users found
     * here, which prevents duplicate downloads, and the load callback removes the entry.
     */
    private ConcurrentHashMap<Integer, String> mLoadCache = new ConcurrentHashMap<Integer, String>(); /* <id, bitmap file name> */
    private ConcurrentHashMap<Integer, Bitmap> mBmpCache = new ConcurrentHashMap<Integer, Bitmap>(); /* <id, bitmap> */
    /**
     * User id to request id for follow requests still pending; entries are added and removed by
     * the caller, and cancelRequest hands each request id to SNSAlbumContext.cancelRequest.
     */
    private HashMap<Integer, Integer> mFollowCache = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> mInviteCache = new HashMap<Integer, Integer>();
    private PageLoadHelper mLoadHelper = null;
    /**
     * While true, getView starts no icon loads, which leaves loading to syncIconCache once the
     * list settles.
     */
    private boolean mbScrolled = false;
    /**
     * While true, finished loads still fill mBmpCache but skip notifyDataSetChanged, so the list
     * is not redrawn mid-scroll.
     */
    private boolean mbScrolling = false;
    private SNSAlbumContext mSNSAlbumContext;
    private List<FriendsInfo> mList;
    /**
     * Built with the default constructor, so it runs posted work on the looper of the thread that
     * created the adapter; load callbacks post here before touching the caches or notifying.
     */
    public Handler mHandler = new Handler();
    private FollowListener mFollowListener;
    private InviteListener mInviteListener;

    public AddFriendsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addFollowrequest(Integer followid, Integer requestid) {
        mFollowCache.put(followid, requestid);
    }

    public void removeFollowrequest(Integer followid) {
        mFollowCache.remove(followid);
    }

    public void addInviterequest(Integer inviteid, Integer requestid) {
        mInviteCache.put(inviteid, requestid);
    }

    public void removeInviterequest(Integer inviteid) {
        mInviteCache.remove(inviteid);
    }

    public void setScrolled(boolean bscrolled) {
        mbScrolled = bscrolled;
    }

    public void setScrolling(boolean bscrolling) {
        mbScrolling = bscrolling;
    }

    /**
     * Each call replaces the load helper, so loads started through the previous helper can no
     * longer be cancelled by pause or clearLoaderCache.
     */
    public void setSNSAlbumContext(SNSAlbumContext SNSAlbumContext) {
        mSNSAlbumContext = SNSAlbumContext;
        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
    }

    public void setFollowerListener(FollowListener listener) {
        mFollowListener = listener;
    }

    public void setInviteListener(InviteListener listener) {
        mInviteListener = listener;
    }

    /**
     * The adapter keeps the given list itself, so later adds and clears change the caller's list.
     * A null argument empties the current list but keeps it in place.
     */
    public void setFriendsList(List<FriendsInfo> list){
        if(mList!=null){
            mList.clear();
        }
        if(list!=null){
            mList = list;
        }
    }

    /**
     * Appends in order onto the list set earlier, so setFriendsList must have supplied one first.
     */
    public void addFriendsList(List<FriendsInfo> list) {
        if (list != null && list.size() != 0) {
            for(FriendsInfo friendInfo:list){
                mList.add(friendInfo);
            }
        }
    }

    public void clearFriendsList() {
        if (mList != null) {
            mList.clear();
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns the boxed position rather than the FriendsInfo; row data is read through getUserID
     * and getWhipUser instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FollowItemInfo viewHolder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_friends_list_item, null);
            viewHolder = new FollowItemInfo();
            viewHolder.userIcon =
                (ImageView) convertView.findViewById(R.id.add_friends_list_icon);
            viewHolder.userName =
                (TextView) convertView.findViewById(R.id.add_friends_list_username);
            viewHolder.content =
                (TextView) convertView.findViewById(R.id.add_friends_list_content);
            viewHolder.followed =
                (TextView) convertView.findViewById(R.id.add_friends_list_followed);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FollowItemInfo)convertView.getTag();
        }

        // mList is read here without a null check; with no list, getCount is 0, so the list never
        // asks for a row.
        if (position >= 0 && position < mList.size()) {
            final FriendsInfo info = mList.get(position);
            
            Bitmap bmp = mBmpCache.get(info.getIntUserid());
            if (bmp != null) {
                viewHolder.userIcon.setImageBitmap(bmp);
            }
            else {
                // Gender is known only for the signed-in user, so every other row, and a missing
                // value, falls back to the male placeholder.
                String sex = "M";
                if (info.getIntUserid() == mSNSAlbumContext.getUserId()) {
                    sex = mSNSAlbumContext.getUserInfo().mSex;
                }
                if (sex == null) {
                    sex = "M";
                }
                if (sex.equalsIgnoreCase("F")) {
                    viewHolder.userIcon.setImageResource(R.drawable.avatar_female);
                }
                else {
                    viewHolder.userIcon.setImageResource(R.drawable.avatar_male);
                }
                // Loads on bind only when not flagged as scrolled and no load for this user is
                // already pending.
                if (!mbScrolled && !mLoadCache.containsKey(info.getIntUserid())) {
                    loadUserIcon(info);
                }
            }

            viewHolder.userName.setText(info.getUsername());
            if (info.getIntWhipUser() == 0) {
                // A follow request is pending: the button shows updating, with a pressed
                // background chosen by the current followed state.
                if(mFollowCache.containsKey(info.getIntUserid())) {
                    viewHolder.followed.setText(R.string.updating);
                    if(info.getBooleanFollowed()) {
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_friend_follow_down);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                            mContext.getString(R.string.addfriends_followers));
                    }
                    else {
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_following_down);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                            mContext.getString(R.string.addfriends_followers));
                    }
                }
                else {
                    if(info.getBooleanFollowed()) {
                        viewHolder.followed.setSelected(true);
                        viewHolder.followed.setText(R.string.following);
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_following_normal);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                            mContext.getString(R.string.addfriends_followers));
                    }
                    else {
                        viewHolder.followed.setSelected(false);
                        viewHolder.followed.setText(R.string.follow);
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_friend_follow_normal);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                            mContext.getString(R.string.addfriends_followers));
                    }
                }
                
                // Taps are ignored while a request is pending. Otherwise the button switches to
                // updating at once and reports the current state; it never calls addFollowrequest,
                // so the listener side is expected to register the request.
                viewHolder.followed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!mFollowCache.containsKey(info.getIntUserid())) {
                            ((TextView)v).setText(R.string.updating);
                            if(info.getBooleanFollowed()) {
                                ((TextView)v).setBackgroundResource(R.drawable.bg_friend_follow_down);
                            }
                            else {
                                ((TextView)v).setBackgroundResource(R.drawable.bg_following_down);
                            }
                                
                            if (mFollowListener != null) {
                                mFollowListener.onFollow(
                                    info.getIntUserid(), info.getBooleanFollowed());
                            }
                        }
                    }
                });
            }
            else {
                // An invite is pending: the follower count is set, and the background changes only
                // when already invited; the button text is not set in this branch.
                if(mInviteCache.containsKey(info.getIntUserid())) {
                    if(info.getBooleanInvited()){
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_friend_follow_down);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                                mContext.getString(R.string.addfriends_followers));
                        
                    }
                    else{
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                                mContext.getString(R.string.addfriends_followers));
                    }
                }
                else {
                    if(info.getBooleanInvited()){
                        viewHolder.followed.setSelected(true);
                        viewHolder.followed.setText(R.string.invited);
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_following_normal);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                                mContext.getString(R.string.addfriends_followers));
                        
                    }
                    else{
                        viewHolder.followed.setSelected(false);
                        viewHolder.followed.setText(R.string.invite);
                        viewHolder.followed.setBackgroundResource(R.drawable.bg_friend_follow_normal);
                        viewHolder.content.setText(info.getIntFollowers() + " " +
                                mContext.getString(R.string.addfriends_followers));
                    }
                }
               
                // Gated on the invited flag alone; the tap shows inviting and reports the row's
                // partner id with it.
                viewHolder.followed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!info.getBooleanInvited()){
                            ((TextView)v).setText(R.string.inviting);
                            ((TextView)v).setBackgroundResource(R.drawable.bg_friend_follow_down);

                            if (mInviteListener != null) {
                                mInviteListener.onInvite(
                                    info.getIntUserid(),true, info.getPartnerUserid());
                            }
                        }
                    }
                });
            }

            // The signed-in user's own row hides the button; INVISIBLE rather than GONE keeps the
            // row layout unchanged.
            if (info.getIntUserid() == mSNSAlbumContext.getUserId()) {
                viewHolder.followed.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.followed.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Updates every entry with that id, since a user may appear more than once; it does not
     * notify, so the caller must refresh the list.
     */
    public void updateFollowed(int friendId, boolean bFollowed) {
        if (mList != null) {
            for(FriendsInfo friendInfo : mList)
            {
                if (friendId == friendInfo.getIntUserid()) {
                    friendInfo.setFollowed(bFollowed);
                }
            }

        }
    }

    public void updateInvited(int userId, boolean bInvited) {
        if (mList != null) {
            for(FriendsInfo friendInfo : mList)
            {
                if (userId == friendInfo.getIntUserid()) {
                    friendInfo.setInvited(bInvited);
                }
            }

        }
    }

    /**
     * Returns the xh value of the last row, or 0 when the list is null or empty.
     */
    public int getLastUserxh()
    {
        int count = 0;

        if (mList != null) {
            count = mList.size();
        }

        if (count <= 0) {
            return 0;
        }

        return mList.get(count - 1).getIntxh();
    }

    /**
     * Returns 0 for a null list or a position past the end.
     */
    public int getUserID(int pos) {
        if(mList != null && pos<mList.size())
        {
            return mList.get(pos).getIntUserid();
        }
        return 0;
    }

    public int getWhipUser(int pos) {
        if (mList != null && pos < mList.size()) {
            return mList.get(pos).getIntWhipUser();
        }
        return 0;
    }

    /**
     * With no URL it returns without an mLoadCache entry, so the next bind tries again. A URL
     * containing "sinaimg" or "qlogo" takes the SNS file-name rule; any other takes the plain one.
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
        if(isSnsAvatar) {
            filename = Common.getSnsAvatarFilename(info.getIconurl());
        }
        else {
            filename = Common.getAvatarFilename(info.getIconurl());
        }

        // A null file name also skips the load and leaves no pending entry.
        if(filename != null) {
            mLoadCache.put(info.getIntUserid(), filename);
            mLoadHelper.loadBitmap(filename, info.getIconurl(),
                new PageLoadHelper.OnLoadedListener() {
                    @Override
                    public void onLoaded(int result, final Bitmap bitmap, boolean clear) {
                        // The listener may run off the UI thread, so the cache updates and the
                        // notify are posted to mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    mBmpCache.put(info.getIntUserid(), bitmap);
                                    if (!mbScrolling)
                                        notifyDataSetChanged();
                                }
                                // Removed whether or not a bitmap arrived, so a failed load can be
                                // started again by a later bind or sync.
                                mLoadCache.remove(info.getIntUserid());
                            }
                        });
                    }
                });
        }
    }

    /**
     * visiblelast is exclusive, and rows past the list's end are skipped. Bitmaps outside the
     * range are recycled and dropped before the visible ones are requested.
     */
    public void syncIconCache(int visiblefirst, int visiblelast) {
        // Without a list there are no rows to trim or load, so nothing happens.
        if (mList == null) {
            return;
        }

        // remove invisible bitmaps
        for (int i=0; i<visiblefirst; i++) {
            int id = mList.get(i).getIntUserid();
            // A user can occupy several rows, so the bitmap is kept when any visible row shares
            // the id. Example: range 5 to 10, with user 7 at rows 2 and 6; row 2's pass finds user
            // 7 visible and keeps the bitmap.
            if (mBmpCache.containsKey(id) && !IsIconVisible(id, visiblefirst, visiblelast)) {
                mBmpCache.get(id).recycle();
                mBmpCache.remove(id);
            }
        }
        for (int i=visiblelast; i<mList.size(); i++) {
            int id = mList.get(i).getIntUserid();
            if (mBmpCache.containsKey(id) && !IsIconVisible(id, visiblefirst, visiblelast)) {
                mBmpCache.get(id).recycle();
                mBmpCache.remove(id);
            }
        }

        // load visible bitmaps
        for (int i=visiblefirst; i<visiblelast && i<mList.size(); i++) {
            int id = mList.get(i).getIntUserid();
            if (!mBmpCache.containsKey(id) && !mLoadCache.containsKey(id)) {
                loadUserIcon(mList.get(i));
            }
        }
    }

    /**
     * Cancels every pending load by its file name and forgets it; later binds or syncs start the
     * loads again.
     */
    public void pause() {
        for (int i : mLoadCache.keySet()) {
            mLoadHelper.cancel(mLoadCache.get(i));
        }
        mLoadCache.clear();
    }

    /**
     * Removing while iterating is allowed because ConcurrentHashMap iterators are weakly
     * consistent. Loads for users still on screen keep running.
     */
    public void clearLoaderCache(int visiblefirst, int visiblelast) {
        for (int i : mLoadCache.keySet()) {
            if (!IsIconVisible(i,visiblefirst,visiblelast)) {
                String savename = mLoadCache.get(i);
                if (savename != null) {
                    mLoadHelper.cancel(savename);
                }
                mLoadCache.remove(i);
            }
        }
    }

    /**
     * Linear scan over the range: visiblelast is exclusive and positions past the list end are
     * ignored. It returns true if any row in range has the id.
     */
    public boolean IsIconVisible(int id, int visiblefirst, int visiblelast) {
        for (int i=visiblefirst; i<visiblelast; i++) {
            if (i >= mList.size())
                break;
            int iconid = mList.get(i).getIntUserid();
            if (iconid == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands each pending follow request id to SNSAlbumContext.cancelRequest, then clears the map,
     * so rows drop the updating state on their next bind.
     */
    public void cancelRequest() {
        for (int i : mFollowCache.keySet()) {
            mSNSAlbumContext.cancelRequest(mFollowCache.get(i));
        }
        mFollowCache.clear();
    }

    /**
     * Same as cancelRequest, for the pending invite requests in mInviteCache.
     */
    public void cancelInviteRequest() {
        for (int i : mInviteCache.keySet()) {
            mSNSAlbumContext.cancelRequest(mInviteCache.get(i));
        }
        mInviteCache.clear();
    }
}
