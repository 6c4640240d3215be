/*
 * Lists tags as rows with a thumbnail, a "#"-prefixed name and an arrow button, and loads
 * thumbnails lazily through PageLoadHelper. Two maps keyed by tag id share the load state:
 * mLoadCache holds the file name of each load in flight and mBmpCache holds finished bitmaps.
 * getView and syncIconCache start loads, and the load callback moves results into mBmpCache on the
 * handler's thread. pause, clearLoaderCache and syncIconCache cancel loads or recycle bitmaps for
 * rows outside the visible range. setSNSAlbumContext must be called before any icon load, since it
 * creates the loader.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TagSearchAdapter extends BaseAdapter {
    private List<GetTagsInfo> mList;
    private LayoutInflater mInflater = null;
    private Context mContext;
    private SNSAlbumContext mSNSAlbumContext;
    private PageLoadHelper mLoadHelper = null;
    private boolean mbScrolled = false;
    private boolean mbScrolling = false;
    private TagListener mTagListener;

    /**
     * Tag id to thumbnail file name for loads started and not yet finished; the file name is the
     * key later passed to PageLoadHelper.cancel.
     */
    private ConcurrentHashMap<Integer, String> mLoadCache = new ConcurrentHashMap<Integer, String>();
    /**
     * Tag id to decoded thumbnail; syncIconCache recycles entries once their tag leaves the
     * visible range.
     */
    private ConcurrentHashMap<Integer, Bitmap> mBmpCache = new ConcurrentHashMap<Integer, Bitmap>();

    /**
     * Bound to the thread that builds the adapter, so load callbacks posted here update the caches
     * and the list on that thread.
     */
    public Handler mHandler=new Handler();

    public TagSearchAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * While set, getView shows the placeholder without starting loads, leaving them to
     * syncIconCache.
     */
    public void setScrolled(boolean bscrolled) {
        mbScrolled = bscrolled;
    }

    /**
     * While set, finished loads are cached without calling notifyDataSetChanged, and the icon
     * appears on the next bind.
     */
    public void setScrolling(boolean bscrolling) {
        mbScrolling= bscrolling;
    }

    public void setSNSAlbumContext(SNSAlbumContext snsalbum)
    {
        mSNSAlbumContext = snsalbum;
        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
    }

    public void setTagListener(TagListener listener)
    {
        mTagListener = listener;
    }

    /**
     * Empties the previous list in place, then adopts the caller's list without copying it; a null
     * argument leaves mList as the emptied old list.
     */
    public void setTagList(List<GetTagsInfo> list) {
        if(mList != null) {
            mList.clear();
        }

        if(list != null) {
            mList = list;
        }
    }

    /**
     * Appends into mList, so setTagList must have supplied a list first.
     */
    public void addTagList(List<GetTagsInfo> list)
    {
        if(list == null || list.size() == 0)
            return;
        
        for(GetTagsInfo friendInfo : list)
        {
            mList.add(friendInfo);
        }
    }

    public void clearTagsList()
    {
        if(mList != null)
        {
            mList.clear();
        }
    }

    public int getCount() {
        return mList != null? mList.size() : 0;
    }

    /**
     * Returns the position itself rather than the tag; tags are read through getTagID and
     * getTagName.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class viewHolder {
        ImageView userIcon;
        TextView userName;
        ImageButton arrow;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final viewHolder item;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.tag_search_list_item, null);
            item = new viewHolder();

            item.userIcon = (ImageView)convertView.findViewById(R.id.tag_search_list_icon);

            item.userName = (TextView)convertView.findViewById(R.id.tag_search_list_username);
            item.arrow = (ImageButton)convertView.findViewById(R.id.tag_search_list_arrow);
            convertView.setTag(item);
        }
        else {
            item = (viewHolder)convertView.getTag();
        }

        // A cached bitmap wins. Otherwise the placeholder is shown, and a load starts only when
        // not scrolled and no load for the same tag id is in flight.
        if(position >= 0 && position < mList.size()) {
            final GetTagsInfo info = mList.get(position);

            Bitmap bmp = mBmpCache.get(info.getIntTagsid());
            if(bmp != null) {
                item.userIcon.setImageBitmap(bmp);
            }
            else {
                item.userIcon.setImageResource(R.drawable.loading);
                if(mbScrolled || mLoadCache.containsKey(info.getIntTagsid()))
                {

                }
                else
                    loadUserIcon(info);
            }

            item.userName.setText("#" + info.getName());

            // The listener is rebuilt on every bind so that a recycled row reports the tag it
            // currently shows.
            item.arrow.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(mTagListener!=null){
                        mTagListener.onTag(info.getIntTagsid(),info.getName());
                    }
                }


            });
        }
        return convertView;
    }

    public int getLastTagid()
    {
        int itemsize = 0;
        if(mList != null) {
            itemsize = mList.size();
        }

        // Gives 0 for an empty or unset list, otherwise the id of the last tag.
        return itemsize <= 0? 0: mList.get(itemsize -1).getIntTagsid();
    }

    public void cancelRequest() {
    }

    public int getTagID(int pos) {
        // An unset list or a position at or past the end gives 0.
        return (mList != null && pos < mList.size())? mList.get(pos).getIntTagsid() : 0;
    }

    public String getTagName(int pos) {
        // An unset list or a position at or past the end gives an empty name.
        return (mList != null && pos < mList.size())? mList.get(pos).getName() : "";
    }

    public void loadUserIcon(final GetTagsInfo info)
    {
        if(info.getThumburl() == null || info.getThumburl().equals("")) {
            return;
        }
        // The file name uses the URL's last segment plus either the share id or, without one, the
        // directory segment just above the file. Example: for "x/y/z.jpg", temp is "x/y" and the
        // parts used are "z.jpg" and "y".
        int pos = info.getThumburl().lastIndexOf("/");
        String temp=info.getThumburl().substring(0,pos);
        int temppos=temp.lastIndexOf("/");

        String filename = null;
        if(info.getShareid() != null && info.getShareid().length() > 0) {
            filename = Common.getTagThumbnailFilename(info.getShareid(), info.getTagsid(),info.getThumburl().substring(pos+1,info.getThumburl().length()));
        }
        else {
            filename = Common.getTagThumbnailFilename(temp.substring(temppos+1,temp.length()), info.getTagsid(),info.getThumburl().substring(pos+1,info.getThumburl().length()));
        }

        if(filename == null) {
            return;
        }

        // Recorded before the request so that getView and syncIconCache do not start a second load
        // for this tag.
        mLoadCache.put(info.getIntTagsid(), filename);
        mLoadHelper.loadBitmap(filename, info.getThumburl(), new PageLoadHelper.OnLoadedListener() {

            public void onLoaded(final int result, final Bitmap bitmap, boolean clear) {
                // Posted to mHandler so the cache and adapter updates run on the handler's thread,
                // not on the loader's.
                mHandler.post(new Runnable(){
                    public void run() {
                        if(bitmap != null) {
                            mBmpCache.put(info.getIntTagsid(), bitmap);

                            if(!mbScrolling) {
                                notifyDataSetChanged();
                            }
                        }

                        // Removed whether or not a bitmap arrived, so a load that yields nothing
                        // can start again on a later bind or sync.
                        mLoadCache.remove(info.getIntTagsid());
                    }
                });
            }

        });
    }

    /**
     * visiblefirst is inclusive and visiblelast exclusive. Frees bitmaps of rows before and after
     * the window unless the same tag id also appears inside it, then loads window rows that have
     * neither a bitmap nor a load. Example: with 20 rows and a window of 3 to 8, rows 0–2 and 8–19
     * lose their bitmaps and rows 3–7 get loaded.
     */
    public void syncIconCache(int visiblefirst, int visiblelast)
    {
        if(mList != null) {
            for(int i=0;i<visiblefirst;i++) {
                int id = mList.get(i).getIntTagsid();
                if(mBmpCache.containsKey(id) && !IsIconVisible(id, visiblefirst, visiblelast))
                {
                    Bitmap bmp = mBmpCache.get(id);
                    // A recycled bitmap must not be drawn again, which is why only ids absent from
                    // the window are freed.
                    bmp.recycle();
                    mBmpCache.remove(id);
                }
            }

            for(int i=visiblelast;i<mList.size();i++) {
                int id = mList.get(i).getIntTagsid();
                if(mBmpCache.containsKey(id) && !IsIconVisible(id, visiblefirst, visiblelast))
                {
                    Bitmap bmp = mBmpCache.remove(id);
                    bmp.recycle();
                }
            }

            for(int i=visiblefirst; i<visiblelast && i<mList.size(); i++) {
                int id = mList.get(i).getIntTagsid();
                if(!mBmpCache.containsKey(id) &&!mLoadCache.containsKey(id)) {
                    loadUserIcon(mList.get(i));
                }
            }
        }
    }

    /**
     * Cancels every load in flight by its file name and forgets them all, so later binds can start
     * them again.
     */
    public void pause()
    {
        Set<Integer> set = mLoadCache.keySet();
        for(int key : set) {
            mLoadHelper.cancel(mLoadCache.get(key));
        }
        mLoadCache.clear();
    }

    /**
     * Cancels and forgets in-flight loads whose tag ids are outside the window; ConcurrentHashMap
     * allows removing entries while its key set is being iterated.
     */
    public void clearLoaderCache(int visiblefirst, int visiblelast) {
        Set<Integer> set = mLoadCache.keySet();
        for(int id : set) {
            if(!IsIconVisible(id, visiblefirst, visiblelast)) {                
                String filename = mLoadCache.get(id);
                if(filename != null)
                    mLoadHelper.cancel(filename);

                mLoadCache.remove(id);
            }
        }
    }

    /**
     * Scans rows from visiblefirst up to visiblelast, exclusive, for the tag id and stops at the
     * end of the list; because it matches by id, a tag listed twice counts as visible if any copy
     * is in the window.
     */
    public boolean IsIconVisible(int id, int visiblefirst, int visiblelast)
    {
        for(int i=visiblefirst;i<visiblelast;i++) {
            if(i >= mList.size())
                return false;
            int mid = mList.get(i).getIntTagsid();
            if(mid == id) {
                return true;
            }
        }

        return false;
    }

    public interface TagListener{
        void onTag(int id,String tagName);
    }
}
