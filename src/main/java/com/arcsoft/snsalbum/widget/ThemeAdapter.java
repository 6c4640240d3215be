/*
 * Backs a row of theme samples. Each entry is a map whose "theme_title" value becomes the sample's
 * caption, and every sample shows the same background and foreground bitmaps passed to setBitmap.
 * getView inflates or reuses a sample view, records its holder in mThemeItems, and attaches a
 * click handler. That handler walks mThemeItems to style the tapped sample as selected and every
 * other one as unselected. The chosen index is kept in mSelectedId, and a registered
 * OnSelectedChangeListener gets the old and new index and then onCreateAlbum. setBitmap has to
 * come before getView, because getView reads the bitmaps while drawing.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeAdapter extends BaseAdapter{
	
	private Context mContext;
	private Bitmap  mBgBitmap;
	private Bitmap  mFgBitmap;
	/**
	 * -1 means nothing is selected yet; drawing position 0 sets it to 0.
	 */
	private int mSelectedId = -1;
	
	//record every item views
	private ArrayList<ThemeSampleItem> mThemeItems = new ArrayList<ThemeSampleItem>();
	/**
	 * The backing data, one map per theme, read by getCount, getItem and the title lookup in
	 * getView.
	 */
	private List<Map<String, Object>> mThemeContentList = new ArrayList<Map<String,Object>>();
	private OnSelectedChangeListener mListener;
	
	public static class ThemeSampleItem{
		public FrameLayout mThemeFrame;
		public ImageView mThemeBg;
		public ImageView mThemeFg;
		public ImageView mThemeMask;
		public ImageView mThemeArrow;
		public TextView mThemeTitle;
	}

	public ThemeAdapter(Context context){
		mContext = context;
	}
	
	public void setBitmap(Bitmap bgBitmap,Bitmap fgBitmap){
		mBgBitmap = bgBitmap;
		mFgBitmap = fgBitmap;
		
	}
	@Override
	public int getCount() {
		return mThemeContentList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mThemeContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addObject(Map<String,Object> themeitem){
		mThemeContentList.add(themeitem);
		this.notifyDataSetChanged();
	}

	public void deleteAllObject(){
		// Unlike addObject, this does not call notifyDataSetChanged, so an attached view keeps its
		// old rows until something else refreshes it.
		mThemeContentList.clear();
	}
	
	public ArrayList<ThemeSampleItem> getThemeItems(){
		return mThemeItems;
	}
	
	public void clearList(){
		// Clears only the recorded view holders; the theme data in mThemeContentList stays.
		if(mThemeItems!=null)
			mThemeItems.clear();
	}
	
	public static interface OnSelectedChangeListener{
		public void onSelectedChanged(int oldId, int newId);
		public void onCreateAlbum();
	}
	public void setOnSelectedChangeListener(OnSelectedChangeListener l){
		mListener = l;
	}
	public int getmSelectedId() {
		return mSelectedId;
	}

	public void setSelectedId(int mSelectedId) {
		this.mSelectedId = mSelectedId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call, but it is replaced by the stored tag when a view is
		// recycled.
		ThemeSampleItem dataWrap = new ThemeSampleItem();
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.template_item, null);
			
			dataWrap.mThemeFrame = (FrameLayout)convertView.findViewById(R.id.layout_sample);
			dataWrap.mThemeArrow = (ImageView) convertView.findViewById(R.id.arrow_sample);
			dataWrap.mThemeTitle = (TextView) convertView.findViewById(R.id.title_sample);
			dataWrap.mThemeMask = (ImageView) convertView.findViewById(R.id.mask_sample);
			dataWrap.mThemeBg = (ImageView) convertView.findViewById(R.id.bg_sample);
			dataWrap.mThemeFg = (ImageView) convertView.findViewById(R.id.fg_sample);
			
			convertView.setTag(dataWrap);
		}else{
			dataWrap = (ThemeSampleItem) convertView.getTag();
		}
		
		// Every sample shows the same two bitmaps; a null bitmap leaves that ImageView empty.
		dataWrap.mThemeBg.setImageBitmap(mBgBitmap);
		dataWrap.mThemeFg.setImageBitmap(mFgBitmap);
		
		//add the listener to make the theme selected
		dataWrap.mThemeFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index i is the holder's place in mThemeItems, which is the order getView
				// recorded it in, and that index becomes mSelectedId.
				for(int i = 0 ; i < mThemeItems.size(); i++)
				{
					ThemeSampleItem item = mThemeItems.get(i);
					// Only the matching iteration uses this, and it reads it before mSelectedId is
					// overwritten, so the listener receives the previous selection.
					int oldId = mSelectedId;
					if(item.mThemeFrame == v)
					{
						mSelectedId = i;
						item.mThemeFrame.setSelected(true);
						// Arrow background level 1 draws the selected look and level 0 the normal
						// look.
						item.mThemeArrow.getBackground().setLevel(1);
						item.mThemeTitle.setTextColor(0xffffffff);
						item.mThemeMask.setVisibility(View.INVISIBLE);
						
						if(mListener!=null){
							mListener.onSelectedChanged(oldId,mSelectedId);
							mListener.onCreateAlbum();
						}
					}
					else
					{
						mThemeItems.get(i).mThemeFrame.setSelected(false);
						item.mThemeArrow.getBackground().setLevel(0);
						item.mThemeTitle.setTextColor(mContext.getResources().getColor(R.color.theme_title_gray));
						item.mThemeMask.setVisibility(View.VISIBLE);
					}
					v.refreshDrawableState();
				}
				
			}
		});
		
		// Recorded so that a later click can restyle every sample, not just the tapped one.
		mThemeItems.add(dataWrap);
		
		// Drawing position 0 forces the first sample into the selected look and resets mSelectedId
		// to 0, even after an earlier click chose another.
		if(position == 0){
			//the first theme starts out selected
			dataWrap.mThemeArrow.getBackground().setLevel(1);
			dataWrap.mThemeMask.setVisibility(View.INVISIBLE);
			dataWrap.mThemeFrame.setSelected(true);
			dataWrap.mThemeTitle.setTextColor(0xffffffff);
			mSelectedId = 0;
		}else{
			dataWrap.mThemeTitle.setTextColor(mContext.getResources().getColor(R.color.theme_title_gray));
		}		
		
		Map<String, Object> item = getItem(position);
		// Throws if the map has no "theme_title" value, because toString is called on the result.
		dataWrap.mThemeTitle.setText(item.get("theme_title").toString());
		return convertView;
	}
	

}
