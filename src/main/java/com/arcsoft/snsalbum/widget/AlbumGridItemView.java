/*
 * A grid cell that shows one album's cover, avatar, author, title, view/comment/like counts and a
 * relative date, and paints a mask drawable over all of its children. AlbumGridItemInfo copies an
 * SNSAlbumSimpleInfo into plain fields and picks the thumbnail URL. setInfo moves those fields
 * into the text views and stores the album id and gender. setThumbnail and setUserIcon are called
 * separately once bitmaps exist. setUserIcon's fallback avatar reads the gender stored by setInfo,
 * so setInfo should run first. A click hands the stored album id to the listener.
 */
package com.arcsoft.snsalbum.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.data.SNSAlbumSimpleInfo;

public class AlbumGridItemView extends LinearLayout {
	private AlbumCoverView mCoverView;
	private ImageView mAvatar;
	private TextView mAuthorName;
	private TextView mAlbumName;
	private TextView mViewNum;
	private TextView mCommentNum;
	private TextView mLikeNum;
	private TextView mDate;
	
	private int mCommentColor;
	private int mCommentatorColor;
	
	/**
	 * Stays 0 until setInfo runs, so a click before then reports album id 0.
	 */
	private int mAlbumID = 0;
	private String mGender;
	private Context mContext;
	
	private OnShowAlbumListener mOnShowAlbumListener;

	private Drawable mMask;

	/**
	 * An empty rect means the mask bounds must be recomputed; onSizeChanged empties it and
	 * dispatchDraw refills it.
	 */
	private Rect mMaskBounds = new Rect();
	
	public AlbumGridItemView(Context context) {
		super(context);
		mContext = context;
		mCommentColor = context.getResources().getColor(R.color.text_cover_comment);
		mCommentatorColor = context.getResources().getColor(R.color.text_cover_commentator);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.album_grid_item, this, true);
		mCoverView = (AlbumCoverView) findViewById(R.id.album_thumbnail);
		mAuthorName = (TextView) findViewById(R.id.author_name);
		mAlbumName = (TextView) findViewById(R.id.album_title);
		mViewNum = (TextView) findViewById(R.id.album_view_num);
		mCommentNum = (TextView) findViewById(R.id.album_comment_num);
		mLikeNum = (TextView) findViewById(R.id.album_like_num);
		mDate = (TextView) findViewById(R.id.create_date);
		mAvatar = (ImageView) findViewById(R.id.stream_user_icon);
		
		// Names and titles get the bold face; the counts and date get the wide face.
		Typeface face = Common.getAppTypeface(context, "TARZANAR_BOLD");
		mAuthorName.setTypeface(face);
		mAlbumName.setTypeface(face);
		
		face = Common.getAppTypeface(context, "TARZA_WIDE");
		mViewNum.setTypeface(face);
		mCommentNum.setTypeface(face);
		mLikeNum.setTypeface(face);
		mDate.setTypeface(face);
		
		mMask = context.getResources().getDrawable(R.drawable.album_item_mask);
		// With this view as the callback, and verifyDrawable accepting the mask, the mask's own
		// invalidations redraw this item.
		mMask.setCallback(this);
		
		// The whole item is the click target, and with no listener a click does nothing.
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnShowAlbumListener != null) {
					mOnShowAlbumListener.onShowAlbum(mAlbumID);
				}
			}
		});

	}
	
	public void setOnShowAlbumListener(OnShowAlbumListener listener) {
		mOnShowAlbumListener = listener;
	}
	
	public interface OnShowAlbumListener {
		public boolean onShowAlbum(int albumID);
	}
	
	@SuppressLint("NewApi")
	public static class AlbumGridItemInfo {
		int albumID;
		String albumName;
		String author;
		int viewNum;
		int commentNum;
		int likeNum;
		String date;
		String gender;
		int userID;
		String iconUrl;
		
		String thumbnailUrl;
		String filename;
		boolean haveSound;
		
		int state;
		Bitmap bmp;
		
		int mThumbSize = 0;
		
		@SuppressLint({ "NewApi", "NewApi", "NewApi" }) 
		public AlbumGridItemInfo(SNSAlbumSimpleInfo albumInfo, int thumbSize) {
			albumID = albumInfo.getIntShareid();
			albumName = albumInfo.getTitle();
			author = albumInfo.getAuthorinfo().getNickname();
			viewNum = albumInfo.getIntViewNum();
			likeNum = albumInfo.getIntLikeNum();
			commentNum = albumInfo.getIntCommentNum();
			userID = albumInfo.getAuthorinfo().getIntUserid();
			iconUrl = albumInfo.getAuthorinfo().getIconurl();
			gender = albumInfo.getAuthorinfo().getSex();
			date = albumInfo.getDate();
			
			String sound = albumInfo.getSound();
			String music = albumInfo.getMusic();
			
			// True when either the sound or the music string is non-null and non-empty.
			haveSound = (sound != null && !(sound.isEmpty())) || (music != null && !(music.isEmpty()));
			
			mThumbSize = thumbSize;
			// Prefer the hero thumbnail, fall back to the sized thumbnail
			String thumbInfo[] = Common.getHeroThumbnail(albumInfo);
			thumbnailUrl = thumbInfo[0];
			filename = thumbInfo[1];
			// Index 0 of the result is the URL and index 1 is the filename; a null or empty hero
			// URL replaces both with the sized thumbnail's pair.
			if(thumbnailUrl == null || thumbnailUrl.equals("")) {
				thumbInfo = Common.getThumbnail(albumInfo, mThumbSize);
				thumbnailUrl = thumbInfo[0];
				filename = thumbInfo[1];
			}
		}
	}
	
	/**
	 * Each count above 9999 is shown in thousands, capped at 999K, and anything else is shown
	 * exactly.
	 */
	public void setInfo(AlbumGridItemInfo info) {
		mAlbumID = info.albumID;
		mGender = info.gender;
		mAlbumName.setText(info.albumName);
		mAuthorName.setText(info.author);
		String str;
		
		// Example: 12345 becomes 12 and shows "12K"; 1500000 becomes 1500, is capped to 999 and
		// shows "999K"; 9999 shows as "9999".
		if(info.viewNum > 9999) {
			int temp = info.viewNum/1000;
			if(temp > 999)
				temp = 999;
			str = Integer.toString(temp) + "K";
			mViewNum.setText(str);
		} else {
			mViewNum.setText(Integer.toString(info.viewNum));
		}
		
		if(info.commentNum > 9999) {
			int temp = info.commentNum/1000;
			if(temp > 999)
				temp = 999;
			str = Integer.toString(temp) + "K";
			mCommentNum.setText(str);
		} else {
			mCommentNum.setText(Integer.toString(info.commentNum));
		}
		
		if(info.likeNum > 9999) {
			int temp = info.likeNum/1000;
			if(temp > 999)
				temp = 999;
			str = Integer.toString(temp) + "K";
			mLikeNum.setText(str);
		} else {
			mLikeNum.setText(Integer.toString(info.likeNum));
		}
		
		// Turns the stored date string into a span relative to now for display.
		mDate.setText(Common.getTimeSpan(mContext, info.date, true, true));
		
		if(info.haveSound) {
		}
	}
	
	/**
	 * A null bitmap clears the cover image.
	 */
	public void setThumbnail(Bitmap bitmap) {
		if (bitmap != null) {
			mCoverView.setImageBitmap(bitmap);
		} else {
			mCoverView.setImageBitmap(null);
		}
	}
	
	public void setUserIcon(Bitmap bitmap) {
		if (bitmap != null) {
			mAvatar.setImageBitmap(bitmap);
		} else {
			mAvatar.setImageBitmap(null);
			// Only "F", in either case, picks the female avatar; null or any other gender gets the
			// male one.
			if(mGender != null && "F".equalsIgnoreCase(mGender)) {
				mAvatar.setImageResource(R.drawable.avatar_female);
			} else {
				mAvatar.setImageResource(R.drawable.avatar_male);
			}
		}
	}
	
	public int getAlbumID() {
		return mAlbumID;
	}
	
    /**
     * Returns true if who is a mask in this item. Will be used
     * by {@link android.view.View#invalidateDrawable}.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mMask;
    }

    /** Passes the view's drawable state on to the mask. */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mMask != null) {
            int[] state = getDrawableState();
            mMask.setState(state);
        }
    }

    /** Resets the mask bounds so they are recomputed on the next draw. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaskBounds.setEmpty();
    }

    /** Draws mask over layout. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the mask lands on top of them; its bounds are set only when
        // the rect is empty, which means once after each size change.
        super.dispatchDraw(canvas);
        Rect maskBounds = mMaskBounds;
        if (maskBounds.isEmpty()) {
            int w = getWidth();
            int h = getHeight();
            maskBounds.set(0, 0, w, h);
            mMask.setBounds(maskBounds);
        }
        mMask.draw(canvas);
    }
}
