/*
 * Shows a list of notification messages, one row per MessageInfo, each with the sender's avatar, a
 * styled message text, a relative time and, for some message types, an album cover thumbnail.
 * getView takes bitmaps from two in-memory caches, keyed by user id and by share id, and falls
 * back to placeholders. On a cache miss it starts a background load through PageLoadHelper, unless
 * the list is flagged as scrolled. Load results are posted to mHandler, stored in the caches, and
 * trigger notifyDataSetChanged unless the list is scrolling. syncPageCache and syncIconCache
 * recycle bitmaps of rows outside the visible range and request loads for visible rows, while
 * pause cancels pending work.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.AlbumDetailsActivity;
import com.arcsoft.snsalbum.MainActivity;
import com.arcsoft.snsalbum.PublicStreamActivityNew;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.TabMyFollow;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MessageInfo;
import com.arcsoft.snsalbum.utils.TipUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAdapter extends BaseAdapter{
	
	/**
	 * Message type codes, compared against MessageInfo.getIntType() to decide the row's text
	 * layout, whether a cover is shown, and what tapping the avatar or text opens.
	 */
	public final static int MESSAGE_LIKE_MYWHIP = 1;
	public final static int MESSAGE_COMMENT_MYWHIP = 2;
	public final static int MESSAGE_FOLLOW_ME = 3;
	public final static int MESSAGE_MYWHIP_HOT = 4;
	public final static int MESSAGE_MYFOLLOW_CREATE = 5;
	public final static int MESSAGE_NEW_TEMPLATE = 6;
	public final static int MESSAGE_ME_UPLOAD = 7;
	public final static int MESSAGE_WHIP_TEAM_OFFICIAL = 8;
	public final static int MESSAGE_NEW_REGISTER = 12;
    public final static int MESSAGE_INVITE_OTHER = 13;
	public final static int MESSAGE_SHARE_MYCOMMENT = 14; 
	public final static int MESSAGE_SAY_MYCOMMENT = 15;
	public final static int MESSAGE_COMMENT_OTHER = 16;
	public final static int MESSAGE_LIKE_OTHER = 17;
    public final static int MESSAGE_SHARE_OTHER = 18;
    public final static int MESSAGE_FOLLOW_OTHER = 19;
    public final static int MESSAGE_FLAG_OTHER = 20;
    public final static int MESSAGE_NEW_VERSION = 21;
    
    /**
     * Set in the constructor from the context's layout inflater service and used by getView to
     * inflate new rows.
     */
    private LayoutInflater mInflater = null; 
	Context mContext;
	SNSAlbumContext mSNSAlbumContext;
    
	/**
	 * Backing list, replaced by setMessageList and appended to by addMessageList; null until the
	 * first setMessageList, and getCount then reports 0.
	 */
	List<MessageInfo> mList;
	
	
	/**
	 * Created once in the constructor and shared by every icon and page load, so pause can cancel
	 * all of them through it.
	 */
	PageLoadHelper mLoadHelper = null;
	/**
	 * Album cover bitmaps keyed by share id; syncPageCache recycles and removes entries for rows
	 * that are no longer visible.
	 */
	ConcurrentHashMap<Integer,Bitmap> mPageCache = new ConcurrentHashMap<Integer,Bitmap>();
    /**
     * Avatar bitmaps keyed by user id, so all rows from the same user share one bitmap.
     */
    ConcurrentHashMap<Integer,Bitmap> mIconCache = new ConcurrentHashMap<Integer,Bitmap>();
    /**
     * Cache filenames of loads in flight, used as a set so a row redrawn before its load finishes
     * does not start a second load; each key is removed in the load's completion runnable or by
     * pause.
     */
    ConcurrentHashMap<String,String> mLoadCache = new ConcurrentHashMap<String,String>();
    
    /**
     * When true, getView only shows placeholders and starts no loads; the sync methods then load
     * the visible rows.
     */
    private boolean mbScrolled = false;
    /**
     * When true, finished loads still fill the caches but do not call notifyDataSetChanged, so
     * rows are not rebound during a scroll.
     */
    private boolean mbScrolling = false;
    
    public void setScrolled(boolean bscrolled)
    {
    	mbScrolled = bscrolled;
    }
    
    public void setScrolling(boolean bscrolling)
    {
    	mbScrolling = bscrolling;
    }
    /**
     * Created when the adapter is constructed, so it posts to that thread's looper; load callbacks
     * go through it before they touch the caches or the adapter.
     */
    public Handler mHandler = new Handler();
    
    public void setMainActivity(MainActivity main)
    {
        mMainActivity = main;
        
    }
    
    public void setPublicStreamActivity(PublicStreamActivityNew publicStream)
    {
    	mPublicStreamActivity = publicStream;
    }
    
    public MessageAdapter(Context context, SNSAlbumContext snsalbumContext) 
    {   
    	mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSNSAlbumContext = snsalbumContext;
        
        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
    }   

    /**
     * Clears the previous list object before replacing it, so a caller that still holds the old
     * list sees it emptied.
     */
    public void setMessageList(List<MessageInfo> list)
    {
    	if (mList!=null)
    		mList.clear();
    	mList = list;
    }
    
    /**
     * Appends to mList, which must already be set by setMessageList, otherwise this throws a
     * NullPointerException.
     */
    public void addMessageList(List<MessageInfo> list)
    {
        for (MessageInfo info:list)
        {
            mList.add(info);
        }
    }
    
    public int getCount() {     
        return mList!=null?mList.size():0;
    }   
    
    /**
     * Returns the position itself, not the MessageInfo at that position.
     */
    public Object getItem(int item) 
    {   
        return item;
    }   

    public long getItemId(int id) 
    {   
        return id;
    }   
    
    /**
     * View holder stored in each row's tag, so recycled rows skip findViewById.
     */
    public static class MessageItemInfo
    {
        ImageView userIcon;
        TextView msgContent;
        TextView msgTime;
        ImageView albumCover;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) 
    {   
    	final MessageItemInfo itemInfo;
        if(convertView == null){
        	convertView = mInflater.inflate(R.layout.message_list_item, null);
        	itemInfo = new MessageItemInfo();
        	itemInfo.userIcon = (ImageView)convertView.findViewById(R.id.message_user_icon);
        	itemInfo.msgContent = (TextView)convertView.findViewById(R.id.message_content);
        	itemInfo.msgTime = (TextView)convertView.findViewById(R.id.message_time);
        	itemInfo.albumCover = (ImageView)convertView.findViewById(R.id.album_thumbnail);
        	convertView.setTag(itemInfo);
        }
        else
        {
            itemInfo = (MessageItemInfo)convertView.getTag();
        }
        
        // Positions outside the list leave the recycled row's old content in place.
        if ((position>=0)&&(position<mList.size()))
        {
            final MessageInfo msgInfo = mList.get(position);
            
            //show user Icon
            Bitmap icon = mIconCache.get(msgInfo.getIntUserid());
            if (icon!=null)
            {
            	itemInfo.userIcon.setImageBitmap(icon);
            }
            else
            {
                // The default avatar depends on sex; the signed-in user's own profile sex
                // overrides the message's value, and null falls back to "M", so only "F" in any
                // case gives the female avatar.
                String sex = msgInfo.getSex();
                if (msgInfo.getIntUserid()==mSNSAlbumContext.getUserInfo().mUserID)
                    sex = mSNSAlbumContext.getUserInfo().mSex;
            	if (sex ==null)
            		sex = "M";
                if (sex.equalsIgnoreCase("F"))
            	    itemInfo.userIcon.setImageResource(R.drawable.avatar_female);
                else
                    itemInfo.userIcon.setImageResource(R.drawable.avatar_male);

                if (!mbScrolled)
                    loadUserIcon(msgInfo);
            }
            
            
            String userName = msgInfo.getUsername(); 
            String msg = msgInfo.getMsg();
            // The username index is taken from the original text; the span stays valid because
            // replacing the username placeholder does not shift its own start.
            int userNameStart = msg.indexOf(mContext.getString(R.string.msg_username_replace));
            int userNameEnd = userNameStart + userName.length();
            if (msg.contains(mContext.getString(R.string.msg_username_replace)))
                msg = msg.replace(mContext.getString(R.string.msg_username_replace), userName);

            String title = msgInfo.getTitle();
            // The title index is taken after the username replacement, so it matches the final
            // text; the span starts one character before the placeholder and ends one character
            // after the title. Example: placeholder at 10 and a 4-character title give titleStart
            // 9 and titleEnd 15, covering indices 9 to 14.
            int titleStart = msg.indexOf(mContext.getString(R.string.msg_title_replace)) -1;
            int titleEnd = titleStart + title.length() +2;
            if (titleStart>=0)
                msg = msg.replace(mContext.getString(R.string.msg_title_replace), title);
            
            SpannableString sps;
            int mType = msgInfo.getIntType();
            StringBuilder msgBuilder = new StringBuilder(msg);
            // For a comment on the user's album, when the character right after the title span is
            // ':', a line break goes after that colon and the comment text after it is colored
            // black. With titleEnd 15 and ':' at 15, "\n" is inserted at 16 and the black span
            // runs from 16 to the end.
            if ((mType==MESSAGE_COMMENT_MYWHIP)&&
                (titleStart>=0)&&
                (msg.length()>titleEnd+1)&&
                (msg.charAt(titleEnd)==':'))
            {
                msgBuilder.insert(titleEnd+1, "\n");
                sps = new SpannableString(msgBuilder);
                sps.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)),
                            titleEnd+1, msgBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }    
            else
            {
                sps = new SpannableString(msg);
            }
            
            // The username is enlarged by a factor of 1.1 and colored; both spans use the indices
            // computed before any replacement.
            if (userNameStart>=0)
            {
                sps.setSpan(new RelativeSizeSpan(1.1f),
                             userNameStart, userNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sps.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.whip_green)),
                             userNameStart, userNameEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (titleStart>=0)
            {
                sps.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.whip_green)),
                        titleStart, titleEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            itemInfo.msgContent.setText(sps);
            
            final View.OnClickListener showFollowerListener = new View.OnClickListener() {
                public void onClick(View v)
                {
                	onShowFollowAlbum(msgInfo.getIntUserid(), true);
                }
            };

            final View.OnClickListener showDetailsListener = new View.OnClickListener() {
                public void onClick(View v)
                {
                	showDetail(msgInfo.getIntShareid());
                }
            };
                
            itemInfo.msgTime.setText(Common.getTimeSpan(mContext,msgInfo.getDate(),true,true));
            // Only the listed types carry an album cover; every other type removes the cover view
            // from the layout.
            if ((mType != MESSAGE_LIKE_MYWHIP)&&
                (mType != MESSAGE_COMMENT_MYWHIP)&&
                (mType != MESSAGE_MYWHIP_HOT)&&
                (mType != MESSAGE_MYFOLLOW_CREATE)&&
                (mType != MESSAGE_ME_UPLOAD)&&
                (mType != MESSAGE_SAY_MYCOMMENT)&&
                (mType != MESSAGE_COMMENT_OTHER)&&
                (mType != MESSAGE_LIKE_OTHER)&&
                (mType != MESSAGE_SHARE_OTHER)&&
                (mType != MESSAGE_FLAG_OTHER)&&
                (mType != MESSAGE_SHARE_MYCOMMENT))
            {
                itemInfo.albumCover.setVisibility(View.GONE);
            }
            else
            {
                itemInfo.albumCover.setOnClickListener(showDetailsListener);
                Bitmap bmp = mPageCache.get(msgInfo.getIntShareid());
                // A recycled bitmap counts as missing. INVISIBLE keeps the cover's space, so the
                // row does not change size when the image arrives.
                if ((bmp==null)||(bmp.isRecycled()))
                {
                    itemInfo.albumCover.setImageBitmap(null);
                    itemInfo.albumCover.setVisibility(View.INVISIBLE);
                    if (!mbScrolled)
                    {
                        loadAlbumPage(position,msgInfo);
                    }
                }
                else
                {
                    itemInfo.albumCover.setVisibility(View.VISIBLE);
                	itemInfo.albumCover.setImageBitmap(bmp);
                }
            }
            
            // For these system-style types the avatar is not clickable. Most of them, or any
            // message with an empty username, show the app launcher icon with no frame; these
            // calls overwrite the default avatar set above.
            if ((mType == MESSAGE_NEW_TEMPLATE)||(mType == MESSAGE_WHIP_TEAM_OFFICIAL)
                ||(mType == MESSAGE_NEW_REGISTER)||(mType == MESSAGE_NEW_VERSION))
            {
                itemInfo.userIcon.setOnClickListener(null);
                if ((mType == MESSAGE_WHIP_TEAM_OFFICIAL)||(mType == MESSAGE_NEW_REGISTER)||
                    (mType == MESSAGE_NEW_VERSION)||(msgInfo.getUsername().equals("")))
                {
                    itemInfo.userIcon.setBackgroundDrawable(null);
                    itemInfo.userIcon.setImageResource(R.drawable.ic_launcher);
                }
                else
                {
                    itemInfo.userIcon.setBackgroundResource(R.drawable.avatar_frame);
                }
            }
            else
            {
                itemInfo.userIcon.setOnClickListener(showFollowerListener);
                itemInfo.userIcon.setBackgroundResource(R.drawable.avatar_frame);
            }    

            // Follow and invite messages open the sender's follow tab, system messages have no
            // text action, and all others open the album details for the share id.
            if ((mType == MESSAGE_FOLLOW_ME)||(mType == MESSAGE_INVITE_OTHER)
                ||(mType == MESSAGE_FOLLOW_OTHER))
            {
            	itemInfo.msgContent.setOnClickListener(showFollowerListener);
            }    
            else if ((mType == MESSAGE_NEW_TEMPLATE)||(mType == MESSAGE_WHIP_TEAM_OFFICIAL)
                ||(mType == MESSAGE_NEW_REGISTER)||(mType == MESSAGE_NEW_VERSION))
            {
            	itemInfo.msgContent.setOnClickListener(null);
            }    
            else
            {
            	itemInfo.msgContent.setOnClickListener(showDetailsListener);
            }
        }
        
        return convertView;
    }
    
	/**
	 * Returns early for an empty icon URL. URLs containing "qlogo" or "sinaimg" get their cache
	 * filename from Common.getSnsAvatarFilename, all others from getAvatarFilename, and a null
	 * filename skips the load.
	 */
	public void loadUserIcon(final MessageInfo info)
	{
		if (info.getIconurl().equals(""))
			return;

        boolean bsns = false;
        if (info.getIconurl().contains("qlogo")
        	||info.getIconurl().contains("sinaimg"))
        {
        	bsns = true;
        }
        
        String filename;
        if (bsns)
        	filename = Common.getSnsAvatarFilename(info.getIconurl());
        else
        	filename = Common.getAvatarFilename(info.getIconurl());
        if ((filename!=null) && (!mLoadCache.containsKey(filename)))
        {
        	mLoadCache.put(filename, filename);

        	final String cacheKey = filename;
            mLoadHelper.loadBitmap(filename, info.getIconurl(), new PageLoadHelper.OnLoadedListener()
            {
				@Override
				public void onLoaded(int result, final Bitmap bitmap, boolean cache) {
					// The loader callback is moved onto the handler's thread before the cache and
					// adapter are touched. The in-flight key is cleared whether or not a bitmap
					// came back, so a failed load can be tried again.
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if (bitmap!=null)
							{
								mIconCache.put(info.getIntUserid(), bitmap);

								if (!mbScrolling)
	    							MessageAdapter.this.notifyDataSetChanged();
							}
						    mLoadCache.remove(cacheKey);
						}
					});
				}
            });
        }
	}
	
	/**
	 * The position argument is not used. Loading stops if the share is already cached or has no
	 * picture files; otherwise the URL is the thumbnail URL, or the preview base URL plus the
	 * first file's name when that is null.
	 */
	public void loadAlbumPage(final int position, final MessageInfo info)
	{
		if (mPageCache.containsKey(info.getIntShareid()))
			return;
		
        int count = info.getPicfiles().size();
        if (count<=0)
        	return;
        
        String url = info.getThumburl();
        if (url==null)
        {
            url = info.getPreurl() + info.getPicfiles().get(0).getU();
        }
        
        int w = info.getPicfiles().get(0).getWidth();
        int h = info.getPicfiles().get(0).getHeight();

        // The cache filename is built from the share id, page 1 and the first picture's width and
        // height, and the same name serves as the in-flight key.
        final String filename = Common.getPageFilename(info.getIntShareid(),1,w,h);

        if (mLoadCache.containsKey(filename))
        	return;
        mLoadCache.put(filename, filename);

        mLoadHelper.getPage(filename, url, 128, false,new PageLoadHelper.OnLoadedListener()
        {
			@Override
			public void onLoaded(int result, final Bitmap bitmap, boolean cache) {
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (bitmap!=null)
						{
							mPageCache.put(info.getIntShareid(), bitmap);

	        				if (!mbScrolling)
	        					MessageAdapter.this.notifyDataSetChanged();

						}
					    mLoadCache.remove(filename);
					}
				});
			}
        });
	}
	
	MainActivity mMainActivity;
	PublicStreamActivityNew mPublicStreamActivity;

	/**
	 * Returns the aid of the last message, or 0 when the list is null or empty.
	 */
	public int getLastAid()
	{
    	int size = 0;
		if (mList!=null)
			size = mList.size();
		if (size <=0)
			return 0;
    	return mList.get(size-1).getIntAid();
	}
	
    /**
     * getView passes the share id here. The host's switched flag blocks a second launch until the
     * host clears it. MainActivity takes precedence, and with neither host set nothing happens.
     */
    public void showDetail(int albumID)
    {
        if (mMainActivity!=null)
        {
            if (!mMainActivity.getSwitched())
            {
            	Intent AlbumDetailsIntent = new Intent(mContext, AlbumDetailsActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putInt("AlbumDetailsActivity.AlbumID", albumID);
            	AlbumDetailsIntent.putExtras(bundle);
            	
            	mContext.startActivity(AlbumDetailsIntent);
            	mMainActivity.setSwitched(true);
            }
        }
        else if (mPublicStreamActivity!=null)
        {
        	if (!mPublicStreamActivity.getSwitched())
			{
            	Intent AlbumDetailsIntent = new Intent(mContext, AlbumDetailsActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putInt("AlbumDetailsActivity.AlbumID", albumID);
            	AlbumDetailsIntent.putExtras(bundle);
            	
            	mContext.startActivity(AlbumDetailsIntent);
            	mPublicStreamActivity.setSwitched(true);
    		}
        }
    }
    
    /**
     * A user id of 0 or a host that is already switching shows error tip -213 instead of opening
     * the follow tab. The bfollowed flag has no effect here.
     */
    private void onShowFollowAlbum(int userID, boolean bfollowed)
    {
        if (mMainActivity!=null)
        {
	    	if ((userID==0) || mMainActivity.getSwitched()){
	    		TipUtils.showError(mContext, -213);
	    		return;
	    	}
	
	    	Intent TabIntent = new Intent(mContext, TabMyFollow.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("UserId", userID);
	
	    	TabIntent.putExtras(bundle);
	    	mContext.startActivity(TabIntent);

	    	mMainActivity.setSwitched(true);
        }
        else if (mPublicStreamActivity!=null)
        {
        	if ((userID==0) || mPublicStreamActivity.getSwitched()){
        		TipUtils.showError(mContext, -213);
	    		return;
        	}
	
	    	Intent TabIntent = new Intent(mContext, TabMyFollow.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("UserId", userID);
	
	    	TabIntent.putExtras(bundle);
	    	mContext.startActivity(TabIntent);

	    	mPublicStreamActivity.setSwitched(true);
        }
    }
    
    
    /**
     * visiblelast is exclusive, and visiblefirst must not exceed the list size, since the first
     * loop reads up to it without a bound check. A bitmap is kept if the same share id also
     * appears in a visible row. Example: share 7 at rows 2 and 9 with range [5,10) is kept while
     * row 2 is scanned.
     */
    public void syncPageCache(int visiblefirst, int visiblelast)
    {
    	if (mList==null)
    		return;

        int i;
    	for (i=0;i<visiblefirst;i++)
    	{
    		int id = mList.get(i).getIntShareid();
    		if (mPageCache.containsKey(id) && (!IsPageVisible(id,visiblefirst,visiblelast)))
    		{
        		Bitmap bmp = mPageCache.get(id);
        		if (bmp!=null && (!bmp.isRecycled())){
        			bmp.recycle();
        		}
    			mPageCache.remove(id);
    		}
    	}

    	for (i=visiblelast;i<mList.size();i++)
    	{
    		int id = mList.get(i).getIntShareid();
    		if (mPageCache.containsKey(id) && (!IsPageVisible(id,visiblefirst,visiblelast)))
    		{
        		Bitmap bmp = mPageCache.get(id);
        		if (bmp!=null && (!bmp.isRecycled())){
        			bmp.recycle();
        		}
    			mPageCache.remove(id);
    		}
    	}

    	for (i=visiblefirst;i<visiblelast;i++)
    	{
    		if (i>=mList.size())
    			break;
    		int id = mList.get(i).getIntShareid();
    		if (!mPageCache.containsKey(id))
    		{
    			loadAlbumPage(i,mList.get(i));
    		}
    	}
    }

    /**
     * Linear scan of the visible range, so each sync costs roughly rows times visible rows.
     */
    public boolean IsPageVisible(int id, int visiblefirst, int visiblelast)
    {
    	for (int i=visiblefirst;i<visiblelast;i++)
    	{
    		if (i>=mList.size())
    			break;
    		int mid = mList.get(i).getIntShareid();
    		if (mid==id)
    			return true;
    	}
    	return false;
    }
    
    public boolean IsIconVisible(int id, int visiblefirst, int visiblelast)
    {
    	for (int i=visiblefirst;i<visiblelast;i++)
    	{
    		if (i>=mList.size())
    			break;
    		int mid = mList.get(i).getIntUserid();
    		if (mid==id)
    			return true;
    	}
    	return false;
    }
    
    /**
     * Same scheme as syncPageCache, keyed by user id, so an avatar survives while any visible row
     * still belongs to that user.
     */
    public void syncIconCache(int visiblefirst, int visiblelast)
    {
    	if (mList==null)
    		return;

        int i;
    	for (i=0;i<visiblefirst;i++)
    	{
    		int id = mList.get(i).getIntUserid();
    		if (mIconCache.containsKey(id) && (!IsIconVisible(id,visiblefirst,visiblelast)))
    		{
        		Bitmap bmp = mIconCache.get(id);
        		if (bmp!=null)
        			bmp.recycle();
        		mIconCache.remove(id);
    		}
    	}

    	for (i=visiblelast;i<mList.size();i++)
    	{
    		int id = mList.get(i).getIntUserid();
    		if (mIconCache.containsKey(id) && (!IsIconVisible(id,visiblefirst,visiblelast)))
    		{
        		Bitmap bmp = mIconCache.get(id);
        		if (bmp!=null)
        			bmp.recycle();
        		mIconCache.remove(id);
    		}
    	}

    	for (i=visiblefirst;i<visiblelast;i++)
    	{
    		if (i>=mList.size())
    			break;
    		int id = mList.get(i).getIntUserid();
    		if (!mIconCache.containsKey(id))
    			loadUserIcon(mList.get(i));
    	}
    }

    /**
     * Clearing the in-flight keys lets later getView or sync calls request the same files again
     * after the helper's loads are cancelled.
     */
    public void pause() {
    	if (mLoadCache.size()>0)
    		mLoadCache.clear();
    	mLoadHelper.cancelAll();
    }
    
    private SpannableString getComment(MessageInfo info){

    	if(info == null)
    		return null;
    	
    	StringBuilder title = new StringBuilder(" \"").append(info.getTitle()).append("\"");
    	String strMsg = info.getMsg();
		strMsg = strMsg.replace(mContext.getString(R.string.msg_username_replace), "");
  		int start = strMsg.indexOf(mContext.getString(R.string.msg_title_replace));
		strMsg = strMsg.replace(mContext.getString(R.string.msg_title_replace), title);
		
		if(info.getIntType() == 2)
		{
			int pos = strMsg.indexOf(":");
			if(pos != -1)
				strMsg = strMsg.substring(0,pos+1);
		}
		SpannableString ss = new SpannableString(strMsg);
		if(start != -1)
		{
	  		int end = start + title.length();
	  		ForegroundColorSpan span1 = new ForegroundColorSpan (Color.parseColor("#5db9FF"));
	  		RelativeSizeSpan span2 = new RelativeSizeSpan(1.2f);
			ss.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
		
    }    
    
	private String getCommentString(String strMsg){

    	if(strMsg == null)
    		return null;
    	
    	String s = null;
    	int mLastPos = strMsg.lastIndexOf(".");
		int pos = strMsg.indexOf(":");
		if(pos != -1)
		{
			if(mLastPos == strMsg.length() - 1)
				s = strMsg.substring(pos+3, strMsg.length()-2);
			else
				s = strMsg.substring(pos+3, strMsg.length()-1);
		}
		
		return s;
		
    }    
}
