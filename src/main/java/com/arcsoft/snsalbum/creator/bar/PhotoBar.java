/*
 * Shows the photos currently selected for the album in a scrolling grid, with an add-photo button
 * and a camera button that forward clicks to listeners set by the owner. setAlbum must run before
 * load, because it supplies both the activity whose selection is read and the content resolver
 * behind the shared image loader. load and unLoad stop the loader and grid before the image list
 * they use is closed or replaced. A long press on a grid cell hands that image and its screen
 * position to the activity to start a drag.
 */
package com.arcsoft.snsalbum.creator.bar;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.creator.AlbumActivity;
import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.creator.base.IImageList;
import com.arcsoft.snsalbum.creator.base.ImageLoader;
import com.arcsoft.snsalbum.creator.base.SelectedImageList;
import com.arcsoft.snsalbum.creator.base.Util;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.ContentBar;
import com.arcsoft.snsalbum.widget.GridViewSpecial;

import java.util.LinkedHashMap;

public class PhotoBar extends ContentBar implements GridViewSpecial.Listener, View.OnLongClickListener {

    private static final String LOG_TAG = PhotoBar.class.getSimpleName();
    /**
     * Created with the view, so it is tied to the looper of the thread that built the bar; the
     * image loader is given this handler.
     */
    private final Handler mHandler = new Handler();

    private AlbumActivity mAlbum;
    private ImageView mImgViewAdd;
    private GridViewSpecial mGvs;
    private boolean mLayoutComplete;
    private ImageLoader mLoader = null;
    private OnEditPhotoListener mListener = null;
    private ImageView mImgCamera;
    private OnCameraListener mOnCameraListener = null;
    private IImageList mAllImages;

    public PhotoBar(Context context) { 
        super(context); 
    }

    public PhotoBar(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            mGvs = (GridViewSpecial) findViewById(R.id.grid);
            mGvs.setListener(this);
            mGvs.setOnLongClickListener(this);

            mImgViewAdd = (ImageView) findViewById(R.id.add_photo);
            // The add button starts disabled and without an image; its click still reaches the
            // edit listener if one is set.
            mImgViewAdd.setEnabled(false);
            mImgViewAdd.setImageDrawable(null);
            mImgViewAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEditPhoto();
                    }
                }
            });
            
            mImgCamera = (ImageView) findViewById(R.id.camera);
            mImgCamera.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCameraListener != null) {
                        mOnCameraListener.onCamera();
                    }
                }
            });

        } catch (Resources.NotFoundException e) {
            LogUtils.e(LOG_TAG, "Can't find necessary layout elements for"
                    + " PhotoBar");
        }
    }

    public void setAlbum(AlbumActivity album) {
        mAlbum = album;

        // Only the first call creates the loader, so later calls with another activity keep the
        // resolver of the first.
        if (mLoader == null) {
            mLoader = new ImageLoader(mAlbum.getContentResolver(), mHandler);
        }
    }
    
    public void setOnEditPhotoListener(OnEditPhotoListener l) {
        mListener = l;
    }
    
    public void setOnCameraListener(OnCameraListener l) {
        mOnCameraListener = l;
    }

    public interface OnEditPhotoListener {
        public void onEditPhoto();
    }
    
    public interface OnCameraListener {
        public void onCamera();
    }

    public void load() {
        // The loader and grid are stopped before the old list is closed, so neither keeps reading
        // from a closed list.
        mLoader.stop();
        mGvs.stop();

        if (mAllImages != null) {
            mAllImages.close();
            mAllImages = null;
        }
        
        // The selection is read fresh on every load, so calling load again reflects photos added
        // or removed since the last call.
        LinkedHashMap<Uri, Util.MediaImageInfo> map = TipUtils.getSelectedPhotos(mAlbum);
        mAllImages = new SelectedImageList(mAlbum.getContentResolver(), map);

        mGvs.setImageList(mAllImages);
        mGvs.setLoader(mLoader);
        mGvs.start();
    }

    /**
     * Releases the image list built by load; load must have run first, since the list is closed
     * without a check.
     */
    public void unLoad() {
        mLoader.stop();
        mGvs.stop();
        mAllImages.close();
        mAllImages = null;
    }

    
    public boolean onLongClick(View v) {
        // -1 means no cell is under the press; the method then returns false so the long click is
        // not consumed.
        int index = mGvs.getCurrentPressed();
        if (index != -1) {
            int[] loc = new int[2];
            // Fills loc with the on-screen x and y of the pressed cell, which the activity uses as
            // the drag's starting point.
            mGvs.getLocationOnScreen(index, loc);
            mAlbum.startDrag(mAllImages.getImageAt(index), loc[0], loc[1]);
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean isSelected(IImage image) {
        // No image is ever drawn as selected in this grid.
        return false;
    }

    @Override
    public void onImageClicked(int index) {
    }

    @Override
    public void onImageTapped(int index) {
    }

    @Override
    public void onLayoutComplete(boolean changed) {
        mLayoutComplete = true;
    }

    @Override
    public void onScroll(float scrollPosition) {
    }
}
