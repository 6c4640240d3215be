/*
 * Feeds a list view of friends, where each row shows an avatar, a name, a line with two counts and
 * a choose button whose selected state mirrors the entry's friend flag. Avatars are read from a
 * bitmap cache keyed by user id. On a miss the row shows a default avatar chosen by sex and starts
 * an asynchronous load through PageLoadHelper, recording the pending filename so the same user is
 * not requested twice. Load results are applied on the handler's thread, which stores the bitmap
 * and redraws unless scrolling is under way. Scroll callers use syncIconCache and clearLoaderCache
 * to recycle bitmaps and cancel loads outside the visible range. setSNSAlbumContext must run
 * before any icon load or request cancel, because it creates the loader.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ShareFriendsAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<FriendsInfo> mList; 
    /**
     * Maps a user id to the avatar filename whose load is in flight; an entry blocks a second load
     * for that user and is dropped when the load callback runs or the load is cancelled.
     */
    private ConcurrentHashMap<Integer, String> mLoadCache = new ConcurrentHashMap<Integer, String>();
    /**
     * Maps a user id to its decoded avatar; syncIconCache recycles and removes entries whose user
     * is outside the visible range.
     */
    private ConcurrentHashMap<Integer, Bitmap> mBmpCache = new ConcurrentHashMap<Integer, Bitmap>();
    /**
     * Maps a request id to the user id of a follow request still in progress; getView searches the
     * values, while IsInRequest and cancelRequest use the keys.
     */
    private HashMap<Integer,Integer> mFriendCache = new HashMap<Integer,Integer>();
    private SNSAlbumContext mSNSAlbumContext;
    private PageLoadHelper mLoadHelper = null;
    /**
     * While true, getView starts no avatar loads, so rows drawn during this state keep the default
     * avatar until another path loads it.
     */
    private boolean mbScrolled = false;
    private boolean mbShowIcon = true;
    private ChooseListener mChooseListener;
    /**
     * While true, a finished load still fills the bitmap cache but does not call
     * notifyDataSetChanged.
     */
    private boolean mbScrolling = false;
    /**
     * Created on the thread that builds the adapter; load callbacks post to it so the caches and
     * the redraw are handled on that thread.
     */
    public Handler mHandler = new Handler();
     
    public static class FriendItemInfo{
        ImageView userIcon;
        TextView  userName;
        TextView  content;
        Button    choose;
    }
    
    public interface ChooseListener {
        public abstract void onChoose(int userId, boolean follow);
    }
    
    public ShareFriendsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public void addFriendrequest(Integer requestid,Integer userid){
        mFriendCache.put(requestid, userid);
    }
    
    public void removeFriendrequest(Integer requestid){
        mFriendCache.remove(requestid);
    }
    
    public void setScrolled(boolean bscrolled){
        mbScrolled = bscrolled;
    }
    
    public void setShowIcon(boolean show){
        mbShowIcon = show;
    }
    
    public void setScrolling(boolean bscrolling){
        mbScrolling = bscrolling;
    }
    
    public void setSNSAlbumContext(SNSAlbumContext  context){
        mSNSAlbumContext = context;
        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
    }
    
    public void setChooseListener(ChooseListener listener) {
        mChooseListener = listener;
    }
    
    public void setFriendsList(List<FriendsInfo> list){
        // A null list is ignored and the previous list is kept; the given list is held by
        // reference, so addFriendsList and clearFriendsList also change the caller's list.
        if(list != null){
            mList = list;
        }
    }
    
    public void addFriendsList(List<FriendsInfo> list){
        if(list == null || list.size() == 0){
            return;
        }
        
        for(FriendsInfo info : list){
            mList.add(info);
        }
    }
    
    public void clearFriendsList(){
        if(mList != null){
            mList.clear();
        }
    }
    
    public List<FriendsInfo> getfriendsList(){
        return mList;
    }
    
    @Override
    public int getCount() {
        return (null != mList)?mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a FriendsInfo; callers read entries through
        // getfriendsList or getUserID.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when no recycled one is offered, and its child views are
        // looked up once and kept in the tag.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.share_friends_item,null);
            FriendItemInfo item = new FriendItemInfo();
            item.userIcon = (ImageView)convertView.findViewById(R.id.share_friend_icon);
            item.userName = (TextView)convertView.findViewById(R.id.share_friend_name);
            item.content = (TextView)convertView.findViewById(R.id.share_friend_content);
            item.choose = (Button)convertView.findViewById(R.id.share_friend_choose);
            convertView.setTag(item);
        }
        
        FriendItemInfo itemInfo = (FriendItemInfo)convertView.getTag();
        
        if(position >= 0 && position < mList.size()) {
        
            final FriendsInfo info = mList.get(position);
            Bitmap bmp = mBmpCache.get(info.getIntUserid());
            if (bmp != null){
                itemInfo.userIcon.setImageBitmap(bmp);
            } else {
                String sex = info.getSex();
                if(sex != null && sex.equalsIgnoreCase("F")){
                    itemInfo.userIcon.setImageResource
                        (R.drawable.avatar_female);
                 } else {
                     itemInfo.userIcon.setImageResource
                         (R.drawable.avatar_male);
                 }
                // A load starts only when scrolling has not been flagged and no load is already
                // pending for this user.
                if (!mbScrolled){
                    if (!mLoadCache.containsKey(info.getIntUserid())){
                        loadUserIcon(info);        
                    }
                }
            }
            // With an album count of 12 and 30 followers, the line reads "12 <whips label> | 30
            // <followers label>".
            itemInfo.content.setText(info.getIntAlbumnum() + " " + mContext.getString(R.string.follow_whips) + " | "
                    + info.getIntFollowers() + " " + mContext.getString(R.string.addfriends_followers));
            itemInfo.userName.setText(info.getUsername());
            
            // Hiding the choose button also disables the whole row.
            if(!mbShowIcon){
                itemInfo.choose.setVisibility(View.GONE);
                convertView.setEnabled(false);
            } else {
                itemInfo.choose.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
            }
            
            // a follow request for this user is still pending
            if (mFriendCache.containsValue(info.getIntUserid())) {
                itemInfo.choose.setBackgroundResource
                    (R.drawable.button_choose_press);
                itemInfo.choose.setSelected(info.getBooleanIsFriends());
                itemInfo.choose.setOnClickListener(null);
            } else {
                itemInfo.choose.setBackgroundResource
                    (R.drawable.quick_share_btn);
                if (info.getBooleanIsFriends()) {
                    itemInfo.choose.setSelected(true);
                } else {
                    itemInfo.choose.setSelected(false);
                }
                // The listener captures this row's entry and passes the friend flag as it stands
                // at click time.
                itemInfo.choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mChooseListener != null){ 
                            mChooseListener.onChoose(info.getIntUserid(),info.getBooleanIsFriends());
                        }
                    }
                });
            }
        }
        return convertView;
    }
    
    /**
     * Updates every entry that has this user id; the caller must notify the adapter for the rows
     * to redraw.
     */
    public void updateFollowed(int friendId, boolean bfriend) {
        if (mList == null) {
            return;
        }
        for (FriendsInfo info : mList) {
            if (friendId == info.getIntUserid()) {
                info.setIsFriends(bfriend);
            }
        }
    }

    public void loadUserIcon(final FriendsInfo info) {
        // A null or empty URL starts no load, and the default avatar stays.
        if((info.getIconurl() != null) && !(info.getIconurl().equals(""))){
            boolean isSnsAvatar = false;
            if (info.getIconurl().contains("sinaimg") || info.getIconurl().contains("qlogo")) {
                isSnsAvatar = true;
            }
            String filename;
            if (isSnsAvatar) {
                filename = Common.getSnsAvatarFilename(info.getIconurl());
            } else {
                filename = Common.getAvatarFilename(info.getIconurl());
            }
            // When no filename can be derived, nothing is recorded, so a later getView tries
            // again.
            if (filename != null) {
                mLoadCache.put(info.getIntUserid(), filename);
                mLoadHelper.loadBitmap(filename, info.getIconurl(), new PageLoadHelper.OnLoadedListener() {
                    @Override
                    public void onLoaded(final int result,final Bitmap bitmap, final boolean clear) {
                        // The callback can arrive on another thread; posting keeps the map updates
                        // and notifyDataSetChanged on the handler's thread.
                        mHandler.post(new Runnable() {
                            public void run(){
                                if (bitmap != null) {
                                    mBmpCache.put(info.getIntUserid(), bitmap);
                                    if(!mbScrolling) {
                                        notifyDataSetChanged();
                                    }
                                }
                                // The pending entry is dropped even when no bitmap came back, so a
                                // failed load can be retried on a later draw.
                                mLoadCache.remove(info.getIntUserid());
                            }
                        });
                    }
                });
            }
        }
    }
    
    /**
     * Returns the xh value of the last entry, or 0 when the list is null or empty.
     */
    public int getLastUserxh(){
        int cnt = 0; 
        if(mList != null){
            cnt = mList.size();
        }
        if(cnt <= 0){
            return 0;
        }
        return mList.get(cnt - 1).getIntxh();
    }
    
    public int getUserID(int pos){
        // Returns 0 when the list is null or pos is at or past the end.
        if(mList != null && pos < mList.size()){
            return mList.get(pos).getIntUserid();
        }
        return 0;
    }
    
    /**
     * visiblelast is exclusive. With a list of 20 and a range of 5 to 10, bitmaps for indexes 0–4
     * and 10–19 are recycled unless the same user also appears at 5–9, and loads start for indexes
     * 5–9 that have neither a bitmap nor a pending load.
     */
    public void syncIconCache(int visiblefirst,int visiblelast){
        if(mList == null)
            return;
        
        for(int i = 0; i < visiblefirst; i++ ){
            int id = mList.get(i).getIntUserid();
            if(mBmpCache.containsKey(id) && !IsIconVisible(id, visiblefirst, visiblelast)){
                mBmpCache.get(id).recycle();
                mBmpCache.remove(id);
            }
        }
        for(int i = visiblelast; i < mList.size(); i++ ){
            int id = mList.get(i).getIntUserid();
            if(mBmpCache.containsKey(id) && !IsIconVisible(id, visiblefirst, visiblelast)){
                mBmpCache.get(id).recycle();
                mBmpCache.remove(id);
            }       
        }
        for(int i = visiblefirst; i < visiblelast && i < mList.size();i++ ){
            int id = mList.get(i).getIntUserid();
            if(!mBmpCache.containsKey(id) && !mLoadCache.containsKey(id)){
                loadUserIcon(mList.get(i));
            }
        }
    }
    
    public void pause() {
        // Cancels every in-flight load by its filename and then forgets them all, so later getView
        // or syncIconCache calls start them again.
        for (int id : mLoadCache.keySet()) {
            mLoadHelper.cancel(mLoadCache.get(id));
        }
        mLoadCache.clear();
    }
    
    public void clearLoaderCache(int first,int last){
        // Keys of a ConcurrentHashMap can be iterated while entries are removed, so removing
        // inside this loop is allowed.
        for(int id : mLoadCache.keySet()){
            boolean isVisible = IsIconVisible(id,first,last);
            if(!isVisible){
                String filename = mLoadCache.get(id);
                if(filename != null){
                    mLoadHelper.cancel(filename);
                }
                mLoadCache.remove(id);
            }
        }
    }
    
    /**
     * Scans indexes from visiblefirst up to visiblelast, excluding the end and skipping any past
     * the end of the list, and reports whether any of them holds this user id.
     */
    public boolean IsIconVisible(int id,int visiblefirst,int visiblelast){
        for(int i = visiblefirst; i < visiblelast; i++){
            if(i < mList.size()){
                int mid = mList.get(i).getIntUserid(); 
                if(mid == id){
                    return true;
                }
            }
        }
        return false;
    }
    //return the userid
    public int IsInRequest(int id){
        // Returns the user id of the pending request, or -1 when the request id is unknown.
        if(mFriendCache.containsKey(id)){
            return mFriendCache.get(id);
        }
        return -1;
    }
    
    public void cancelRequest(){
        for(int id : mFriendCache.keySet()){
            // Each pending request is cancelled through the context, so setSNSAlbumContext must
            // have been called first.
            mSNSAlbumContext.cancelRequest(id);
        }
        mFriendCache.clear();
    }
    
}
