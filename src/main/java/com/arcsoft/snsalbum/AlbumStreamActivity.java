/*
 * Album-stream screen that opens the album details screen when a grid item is chosen, passing the
 * album ID under the key AlbumDetailsActivity.AlbumID. A switched flag, cleared on every resume,
 * lets only one details screen start per visit. When the parent is a MainActivity, its own
 * switched flag is checked and set as well, so parent and child share that guard.
 * calcThumbnailSize turns the screen width into a thumbnail edge for the grid.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.arcsoft.snsalbum.widget.AlbumAdapter;

public class AlbumStreamActivity extends BaseActivity implements AlbumAdapter.OnAlbumGridItemListener {
	MainActivity mMainActivity;
	PublicStreamActivityNew mPublicStreamActivity;
	private boolean mbSwitched = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getParent is null unless this activity is embedded in another; both fields then stay
		// null, and onShowAlbum checks only mMainActivity.
		Activity act = getParent();
		if ( act instanceof MainActivity)
		{
			mMainActivity = (MainActivity)act;
		}else
		if ( act instanceof PublicStreamActivityNew)
		{
			mPublicStreamActivity = (PublicStreamActivityNew)act;
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
        
        mbSwitched = false;
	}
	
	@Override
	public boolean onShowAlbum(int albumID) {
		boolean bResult = false;
		// Without a MainActivity parent only the local flag guards, so a second tap before the
		// next resume returns false and starts nothing.
		if (mMainActivity == null) {
			if (!mbSwitched) {
				Intent AlbumDetailsIntent = new Intent(AlbumStreamActivity.this, AlbumDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("AlbumDetailsActivity.AlbumID", albumID);
				AlbumDetailsIntent.putExtras(bundle);
		        startActivity(AlbumDetailsIntent);
				
		        mbSwitched = true;
				bResult = true;
			}
		} else if (!mbSwitched && !mMainActivity.getSwitched()) {
			Intent AlbumDetailsIntent = new Intent(AlbumStreamActivity.this, AlbumDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("AlbumDetailsActivity.AlbumID", albumID);
			AlbumDetailsIntent.putExtras(bundle);
	        startActivity(AlbumDetailsIntent);
	        
	        mbSwitched = true;
			mMainActivity.setSwitched(true);	
			bResult = true;
		} else
			bResult = false;
		
		return bResult;
	}
	
    public int calcThumbnailSize(int col)
    {
        // calculate the size of thumbnail

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int ColumnsNum;
        if (Build.VERSION.SDK_INT>=11)   // the given column count is only used from API level 11
        {
            ColumnsNum = col;
        }
        else
        {
            ColumnsNum = 0;
        }
        // Column counts below 2 become 2, so below API 11 the width is always split in two; for
        // example 720 px wide with col 3 gives 240 on API 11 or later and 360 below it.
        if (ColumnsNum < 2) { ColumnsNum = 2; }
        int iThumbNailSize = dm.widthPixels / ColumnsNum;
        // The result never drops below 20 px, however narrow the screen or large the column count.
        if (iThumbNailSize < 20) { iThumbNailSize = 20; }
        return iThumbNailSize;
    }
	
}
