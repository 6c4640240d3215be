/*
 * Shows three intro image pages and a final start page in a GuidePager, with a row of dots that
 * marks the current page. Tapping a dot moves the pager, and onPageSelected moves the dot, so
 * setCurView and setCurDot keep the two in step. Back jumps to the start page rather than leaving.
 * The start page's onStartWhip picks the next activity from the login state and account source,
 * then finishes. On start, the activity may count device photos and videos in the background,
 * after which the need flag is cleared.
 */
package com.arcsoft.snsalbum;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.widget.GuidePager;
import com.arcsoft.snsalbum.widget.GuidePagesAdapter;
import com.arcsoft.snsalbum.widget.GuideStartPage;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidePagesActivity extends BaseActivity implements 
							  View.OnClickListener, 
							  ViewPager.OnPageChangeListener, 
							  GuidePager.OnStartWhipListner {

	/**
	 * Each entry becomes one image page; the start page is added after them, so both the page
	 * count and the dot count are length + 1.
	 */
	private final static int[] mPics = { R.drawable.intro_1, 
		R.drawable.intro_2, R.drawable.intro_3}; 
	
	private ImageView[] mDots;
	private GuidePagesAdapter mGuideadapter;
	private GuidePager mGuidePager;
	private List<View> mViews;
	private int mCurrentIndex;
	private GuideStartPage mLastPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		
		setContentView(R.layout.guide_pages);
		mViews = new ArrayList<View>();
		
		LinearLayout.LayoutParams mParams= new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);

		for ( int i = 0; i < mPics.length; i++ ) {			
			ImageView mImageView = new ImageView(this);
			mImageView.setLayoutParams(mParams);
			mImageView.setImageResource(mPics[i]);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mViews.add(mImageView);
		}
		
		mLastPage = new GuideStartPage(this);
		mLastPage.setOnStartWhipListner(this);
		mViews.add(mLastPage);
		
		mGuidePager = (GuidePager) findViewById(R.id.guide_pages);
		mGuideadapter = new GuidePagesAdapter(mViews);
		mGuidePager.setAdapter(mGuideadapter);
		mGuidePager.setOnPageChangeListener(this);
		mGuidePager.setOnStartWhipListner(this);
		
		// Three images plus the start page gives 4 pages.
		mGuidePager.setPageCount(mPics.length + 1);
		
		// Deletes the music thumbnail cache directory each time this activity is created.
		CommonUtils.deleteDir(Common.MUSIC_THUMB_CACHE_DIR);
		
		initDots();
	}
	
	@Override
    public void onStart() {
		super.onStart();
	    FlurryAgent.onStartSession(this, getFlurryAppKey());
	    
	    // The flag is cleared only in onPostExecute, so the count runs again on each start until a
	    // task has completed.
	    if( Config.Instance().isNeedStatMedia() ) {
			new StatMediasSyncTask().execute(0);
		}
	}

	@Override
    public void onStop() {
		super.onStop();
		
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onBackPressed() {
		// On an image page, back jumps to the start page (index 3). On the start page it does
		// nothing, so back never leaves this screen.
		if( mCurrentIndex < mPics.length) {
			setCurView(mPics.length);
			setCurDot(mPics.length);
		}
	}
	
	private void initDots() {
		LinearLayout mDotsLayout = (LinearLayout) findViewById(R.id.guide_pager_dots);
		// The dots are existing children of the layout, so the layout needs at least length + 1 of
		// them.
		mDots = new ImageView[mPics.length + 1];

		for (int i = 0; i < mPics.length + 1; i++) {
			mDots[i] = (ImageView) mDotsLayout.getChildAt(i);
			mDots[i].setEnabled(true);
			mDots[i].setOnClickListener(this);
			mDots[i].setTag(i);
		}

		mCurrentIndex = 0;
		// A disabled dot marks the current page.
		mDots[mCurrentIndex].setEnabled(false);
	}

	private void setCurView(int position) {
		// Valid positions run from 0 to length, inclusive.
		if (position < 0 || position >= mPics.length + 1) {
			return;
		}

		mGuidePager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Ignores out-of-range positions and the current one, so only the old dot is re-enabled
		// and the new one disabled.
		if (positon < 0 || positon > mPics.length || mCurrentIndex == positon) {
			return;
		}
		mDots[positon].setEnabled(false);
		mDots[mCurrentIndex].setEnabled(true);

		mCurrentIndex = positon;
	}

	@Override
	public void onClick(View v) {
		// The tag is the dot's index, set in initDots.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		switch (arg0) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}
	
	@Override
	public void onStartWhip() {
		Intent intent;
		Map<String, String> articleParams = new HashMap<String, String>();
		SNSAlbumContext context = getAlbumContext();
		
		// When logged in with source 2, the user goes to MainActivity if Facebook is bound and to
		// the public stream otherwise. Any other source goes to MainActivity. When not logged in,
		// the user goes to the public stream with FIRST_START. The account kind is recorded in
		// articleParams in every case.
		if(context.isLogin()) {
			int source = context.getUserInfo().mSource;
			if(source == 2) {
				if (!Share.getInstance(this).isSnsBind("facebook")) {
					intent = new Intent(this, PublicStreamActivityNew.class);
					startActivity(intent);					
					articleParams.put("Account", "no login");
				}
				else {
					intent = new Intent(this, MainActivity.class);
					startActivity(intent);					
					articleParams.put("Account", "Facebook");	
				}
			}
			else {
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				if (source == 3) {
					articleParams.put("Account", "Twitter");
				}
				else {
					articleParams.put("Account", "Whip Account");	
				}
			}
		}
		else {
			intent = new Intent(this, PublicStreamActivityNew.class);
	    	intent.putExtra("FIRST_START", true);
			startActivity(intent);
			articleParams.put("Account", "no login");
		}			
		
		FlurryAgent.onEndSession(this);
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
	}
	
	/**
	 * Counts photos and videos in external media storage on a background thread.
	 */
	private class StatMediasSyncTask extends AsyncTask<Object, Object, Integer> { 
	    private int mPhotos; 
	    private int mVideos; 
	    
	    @Override  
	    protected void onPreExecute() {
	    	mPhotos = 0;
	    	mVideos = 0;
	    }
	    
	    @Override
	    protected Integer doInBackground(Object... arg0) {
	    	ContentResolver  cr = GuidePagesActivity.this.getApplicationContext().getContentResolver();
			
			String[] photoprojection = { MediaStore.Images.Media._ID};
			// Matches JPEG, PNG and GIF images, using the three selection arguments below.
			String photoselection = "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))";
			String[] selectionArgs = { "image/jpeg","image/png","image/gif" };
			String order = null;
			Cursor c = null;
			try {
				c = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoprojection, photoselection, selectionArgs, order);
				// If the query throws, the exception is printed and the count stays at the 0 set
				// in onPreExecute.
				mPhotos = c.getCount();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally {
				if(c != null)
					c.close();
				// Reset so that the video block's finally does not close the photo cursor a second
				// time.
				c = null;
			}
			
			String[] videoprojection = { MediaStore.Video.Media._ID };
			try {
				c = MediaStore.Video.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoprojection);
				mVideos = c.getCount();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally {
				if(c != null)
					c.close();
			}	
			
		    return 0;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Runs only after the background work finishes, and stops later starts from running
	    	// the count again.
	    	Config.Instance().setNeedStatMedia(false);
	    }
	}
}
