/*
 * Builds template thumbnail views that share one title and bitmap, and keeps a holder for each
 * built view in mTemplateItemList so that a click can select one item and deselect the rest.
 * getCount comes from mTemplateItemCount, set by the caller, not from the list. TemplateLayout
 * drives it by setting the bitmap and title and then calling getView once per index, so the list
 * order follows the order in which views were built.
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

public class TemplateAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Grows by one holder on every getView call, recycled view or not; the index passed to the
	 * listener refers to this list.
	 */
	ArrayList<TemplateItemHolder> mTemplateItemList = new ArrayList<TemplateItemHolder>();
	private Bitmap mBitmap;
	private String mTitle;
	private int mTemplateItemCount;
	private OnSelectedChangeListener mListener;
	
	public TemplateAdapter(Context context){
		mContext = context;
	}
	
	public void setOnSelectedChangeListener(OnSelectedChangeListener l){
		mListener = l;
	}
	
	public ArrayList<TemplateItemHolder> getTemplateItemList() {
		return mTemplateItemList;
	}

	public void setTemplateItemList(ArrayList<TemplateItemHolder> templateItemList) {
		mTemplateItemList = templateItemList;
	}

	public void setBitmap(Bitmap bitmap){
		mBitmap = bitmap;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public int getTemplateItemCount() {
		return mTemplateItemCount;
	}

	public void setTemplateItemCount(int templateItemCount) {
		mTemplateItemCount = templateItemCount;
	}

	public void removeAllTemplateItem(){
		mTemplateItemList.clear();
	}
	
	/**
	 * Marks one item selected and hides its mask without clearing the others or notifying the
	 * listener; indexes outside the list are ignored.
	 */
	public void setSelectTemplateInfo(int index){
		if(index < 0 || index >= mTemplateItemList.size())
			return ;
		TemplateItemHolder itemHolder = mTemplateItemList.get(index);
		if(itemHolder != null){
			itemHolder.mFrameLayout.setSelected(true);
			itemHolder.mMask.setVisibility(View.GONE);
		}
		
	}
	
	@Override
    public int getCount() {	
	    return mTemplateItemCount;
    }

	
	@Override
    public Object getItem(int position) {
	    return null;
    }

	@Override
    public long getItemId(int position) {
	    return 0;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {	  
		TemplateItemHolder templateItemHolder = null;
		
	    if(null == convertView){
	    	templateItemHolder = new TemplateItemHolder();
	    	
  	      	convertView = LayoutInflater.from(mContext).inflate(R.layout.edit_template_item, null);

  	      	templateItemHolder.mFrameLayout = (FrameLayout)convertView.findViewById(R.id.layout_sample);
  	      	
  	      	templateItemHolder.mFgSample = (ImageView)convertView.findViewById(R.id.fg_sample);
  	      	
  	      	templateItemHolder.mTitle = (TextView)convertView.findViewById(R.id.title_sample);	
  	      	
  	      	templateItemHolder.mMask = (ImageView)convertView.findViewById(R.id.mask_sample);	
  	      	
  	      	convertView.setTag(templateItemHolder);
  	      	
  	    }else{ 
  	    	  templateItemHolder = (TemplateItemHolder)convertView.getTag();
        }
	    
	    // Title and bitmap are read at bind time, so they must be set before each getView call.
	    templateItemHolder.mTitle.setText(mTitle);

		templateItemHolder.mFgSample.setImageBitmap(mBitmap);
 	    
 	    templateItemHolder.mFrameLayout.setOnClickListener(
	    		new View.OnClickListener(){

					@Override
                    public void onClick(View v) {
						// Selects the clicked frame and hides its mask, shows the mask on every
						// other item, and passes the clicked item's list index to the listener.
						for(int i = 0; i < mTemplateItemList.size(); i++){
							TemplateItemHolder itemHolder = mTemplateItemList.get(i);
							if(itemHolder != null){
								if(itemHolder.mFrameLayout == v){
									itemHolder.mFrameLayout.setSelected(true);
									itemHolder.mMask.setVisibility(View.GONE);
									if(mListener != null)
										mListener.onCreateAlbum(i);
								}else{
                                    itemHolder.mFrameLayout.setSelected(false);
                                    itemHolder.mMask.setVisibility(View.VISIBLE);
                                }
							}
						}
						
                    }	    	
	    });
	    
	    // Added after binding, so a holder reused through convertView is listed again.
	    mTemplateItemList.add(templateItemHolder);
	    
	    return convertView;
    }
	
	public final class TemplateItemHolder{
  		   public FrameLayout mFrameLayout;  	
  		   public ImageView mFgSample;
  		   public TextView mTitle;
  		   public ImageView mMask;
    }

	public interface OnSelectedChangeListener{
		public void onCreateAlbum(int index);
	}
}
