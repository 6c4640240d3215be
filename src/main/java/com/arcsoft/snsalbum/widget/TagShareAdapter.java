/*
 * Shows tags as buttons and keeps the names of the chosen tags in mTagCache, which getView reads
 * to mark each button selected. Selection changes come from outside through addSelected and
 * removeSelected, for example from the one click listener attached to every button. setTagList and
 * addTagList manage the rows as in a plain list adapter.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.utils.TipUtils;

import java.util.ArrayList;
import java.util.List;

public class TagShareAdapter extends BaseAdapter {
    private List<GetTagsInfo> mList;
    private LayoutInflater mInflater = null;
    Context mContext;
    /**
     * Names of the selected tags, without duplicates when filled through addSelected.
     */
    private ArrayList<String> mTagCache = new ArrayList<String>();
    View.OnClickListener mClickListener;

    public TagShareAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setScrolled(boolean bscrolled) {
    }

    public void setScrolling(boolean bscrolling) {
    }

    /**
     * Null, empty and already-selected names are rejected without a tip. A name is added while the
     * size is at most 9, so the list stops at 10: with 10 names held, the tip is shown and false
     * is returned.
     */
    public boolean addSelected(String info) {
        if(info != null && !info.equals("") && !mTagCache.contains(info)) {
            if(mTagCache.size() <= 9) {
                mTagCache.add(info);
                return true;
            }
            else {
                TipUtils.showTipInfo(mContext, mContext.getString(R.string.max_tag_input));
            }
        }

        return false;
    }

    public void removeSelected(String info) {
        mTagCache.remove(info);
    }

    /**
     * Returns the live list, so changes made by the caller change the selection state.
     */
    public ArrayList<String> getTagCache() {
        return mTagCache;
    }

    /**
     * Copies the given names as they are, without the checks that addSelected applies.
     */
    public void setTagCache(ArrayList<String> tagCache) {
        mTagCache.clear();
        mTagCache.addAll(tagCache);
    }

    public void setClickListener(View.OnClickListener listener)
    {
        mClickListener = listener;
    }

    /**
     * Empties the previous list in place and adopts the caller's list without copying it; null
     * keeps the emptied old list.
     */
    public void setTagList(List<GetTagsInfo> list) {
        if(mList != null) {
            mList.clear();
        }

        if(list != null) {
            mList = list;
        }
    }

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
     * Returns the position, not the tag.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class viewHolder {
        Button mTag;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final viewHolder item;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.tag_share_item, null);
            item = new viewHolder();

            item.mTag = (Button)convertView.findViewById(R.id.tag_title);
            convertView.setTag(item);
        }
        else {
            item = (viewHolder)convertView.getTag();
        }

        if(position >= 0 && position < mList.size()) {

            final GetTagsInfo info = mList.get(position);

            item.mTag.setText(info.getName());
            // Selection is matched by tag name, so two tags with the same name share one state.
            if(mTagCache.contains(info.getName())) {
                item.mTag.setSelected(true);
            }
            else {
                item.mTag.setSelected(false);
            }
            // One listener serves all buttons, so it has to tell tags apart from the clicked view
            // itself.
            item.mTag.setOnClickListener(mClickListener);

        }
        return convertView;
    }

    public int getLastTagid()
    {
        int itemsize = 0;
        if(mList != null) {
            itemsize = mList.size();
        }

        return itemsize <= 0? 0: mList.get(itemsize -1).getIntTagsid();
    }

    /**
     * An unset list or a position at or past the end gives 0.
     */
    public int getTagID(int pos) {
        return (mList != null && pos < mList.size())? mList.get(pos).getIntTagsid() : 0;
    }

    public void clearTagCache() {
        mTagCache.clear();
    }
}
