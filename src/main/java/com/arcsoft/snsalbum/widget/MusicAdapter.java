/*
 * Builds music choice tiles and tracks which tile is selected and which is playing, passing play
 * and stop requests to an OnPlayMusicListener. Each getView call inflates or reuses a tile, fills
 * it with the cover bitmap and title stored at that moment, and appends its holder to
 * mMusicItemList. The click handlers find the clicked tile by matching the view against that list,
 * so the index given to onPlayMusic is the list order, not the adapter position. The item count is
 * whatever setMusicItemCount stored and does not follow the list size.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Returned by getCount and used as the upper bound in setSelectMusicInfo; adding or clearing
     * holders does not change it.
     */
    private int mMusicItemCount;
    /**
     * The title and cover are shared by every tile built afterwards, because getView reads them at
     * call time, so callers set them just before each getView.
     */
    private String mMusicName;
    private Bitmap mCoverImg;
    private OnPlayMusicListener mListener;
    /**
     * Holds one entry per getView call, in call order; a reused convertView adds its holder again,
     * so the same holder can appear more than once.
     */
    ArrayList<MusicItemHolder> mMusicItemList = new ArrayList<MusicItemHolder>();

    public MusicAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnPlayMusicListener(OnPlayMusicListener l) {
        this.mListener = l;
    }

    public void setBitmap(Bitmap img) {
        this.mCoverImg = img;
    }

    public void setTitle(String name) {
        this.mMusicName = name;

    }

    public int getMusicItemCount() {
        return this.mMusicItemCount;
    }

    public void setMusicItemCount(int musicItemCount) {
        this.mMusicItemCount = musicItemCount;
    }

    public ArrayList<MusicItemHolder> getMusicItemList() {
        return mMusicItemList;
    }

    public void setMusicItemList(ArrayList<MusicItemHolder> musicItemList) {
        mMusicItemList = musicItemList;
    }

    /**
     * Selects the tile at a list index and shows its mask without touching other tiles or the
     * listener; the index must be below mMusicItemCount and the list must already hold at least
     * index + 1 entries.
     */
    public void setSelectMusicInfo(int index) {
        if (index >= 0 && index < mMusicItemCount) {
            MusicItemHolder itemHolder = mMusicItemList.get(index);
            if (itemHolder != null) {
                itemHolder.mFrameLayout.setSelected(true);
                itemHolder.mMask.setVisibility(View.VISIBLE);
                // Index 0 never has its play button made visible here.
                if(index != 0)
                  itemHolder.mMusicPlayBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void removeAllMusicItem() {
        mMusicItemList.clear();

    }

    /**
     * Calls onStopMusic once for each holder flagged as playing, then clears every flag and sets
     * each button to level 0, the not-playing image; selection and masks are left as they are.
     */
    public void resetPlayStatus() {
        if (mMusicItemList != null)
            for (int i = 0; i < mMusicItemList.size(); i++) {
                MusicItemHolder itemHolder = mMusicItemList.get(i);
                if (itemHolder != null) {
                    if (itemHolder.mIsPlaying && null != mListener)
                        mListener.onStopMusic();
                    itemHolder.mIsPlaying = false;
                        itemHolder.mMusicPlayBtn.setImageLevel(0);
                }
            }

    }

    @Override
    public int getCount() {
        return mMusicItemCount;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemHolder musicItemHolder;
        if (convertView == null) {
            musicItemHolder = new MusicItemHolder();
            // With a null root, the inflated layout's own layout params are not applied, so the
            // caller supplies params when adding the view.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.edit_music_item, null);
            musicItemHolder.mFrameLayout = (FrameLayout) convertView
                    .findViewById(R.id.layout_sample);
            musicItemHolder.mFgSample = (ImageView) convertView
                    .findViewById(R.id.fg_sample);
            musicItemHolder.mTitle = (TextView) convertView
                    .findViewById(R.id.title_sample);
            musicItemHolder.mMusicPlayBtn = (ImageButton) convertView
                    .findViewById(R.id.edit_music_play);
            musicItemHolder.mMask = (ImageView) convertView
                    .findViewById(R.id.mask_sample);
            // The tag caches the holder so that a reused convertView skips the findViewById
            // lookups.
            convertView.setTag(musicItemHolder);
        } else {
            musicItemHolder = (MusicItemHolder) convertView.getTag();
        }

        // Tiles show the loading drawable until a cover bitmap has been set.
        if (mCoverImg == null)
            musicItemHolder.mFgSample.setImageResource(R.drawable.loading);
        else
            musicItemHolder.mFgSample.setImageBitmap(mCoverImg);
        musicItemHolder.mTitle.setText(mMusicName);

        // Each getView attaches a new listener, which replaces any earlier one on a reused view.
        musicItemHolder.mFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The match is by view identity, so i is the list index; for example, the tile
                // from the third getView call reports i = 2.
                for (int i = 0; i < mMusicItemList.size(); i++) {
                    MusicItemHolder itemHolder = mMusicItemList.get(i);
                    if (itemHolder != null) {
                        if (itemHolder.mFrameLayout == v) {
                            if (itemHolder.mIsPlaying) {
                                if (null != mListener)
                                    mListener.onStopMusic();
                                itemHolder.mIsPlaying = false;
                                itemHolder.mMusicPlayBtn.setImageLevel(0);
                            }else{
                                // This stays false when there is no listener, so the tile is
                                // selected but never marked as playing.
                                boolean bValue = false;
                                if (null != mListener)
                                    bValue = mListener.onPlayMusic(i, itemHolder.mTitle.getText().toString());
                                itemHolder.mFrameLayout.setSelected(true);
                                itemHolder.mMask.setVisibility(View.VISIBLE);
                                if(i != 0)
                                     itemHolder.mMusicPlayBtn.setVisibility(View.VISIBLE);
                                // Tile 0 can be selected but never enters the playing state from a
                                // frame click; for other tiles, only a true result switches the
                                // button to level 1.
                                if(bValue && i != 0){
                                    itemHolder.mMusicPlayBtn.setImageLevel(1);
                                    itemHolder.mIsPlaying = true;
                                }
                            }
                        } else {
                            // Other tiles are reset without calling onStopMusic, so only the
                            // clicked tile's play or stop call reaches the listener.
                            itemHolder.mFrameLayout.setSelected(false);
                            itemHolder.mMask.setVisibility(View.GONE);
                            itemHolder.mMusicPlayBtn.setImageLevel(0);
                            itemHolder.mMusicPlayBtn.setVisibility(View.GONE);
                            itemHolder.mIsPlaying = false;
                        }
                    }
                }
            }
        });

        // The play button toggles playback for its own tile only and leaves the selection of other
        // tiles unchanged.
        musicItemHolder.mMusicPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mMusicItemList.size(); i++) {
                    MusicItemHolder itemHolder = mMusicItemList.get(i);
                    if (itemHolder != null && itemHolder.mMusicPlayBtn == v) {
                        if (itemHolder.mIsPlaying) {
                            if (null != mListener)
                                mListener.onStopMusic();
                            itemHolder.mIsPlaying = false;
                            itemHolder.mMusicPlayBtn.setImageLevel(0);
                        } else {
                            boolean bValue = false;
                            if (!itemHolder.mIsPlaying) {
                                if (null != mListener)
                                    bValue = mListener.onPlayMusic(i, itemHolder.mTitle.getText().toString());
                                if(bValue) {
                                    itemHolder.mIsPlaying = true;
                                    itemHolder.mMusicPlayBtn.setImageLevel(1);
                                }
                            }
                        }
                        // Stopping at the first match keeps a holder that is listed twice from
                        // being toggled back.
                        break;
                    }
                }
            }
        });
        // The holder is appended on every call, including when convertView is reused.
        mMusicItemList.add(musicItemHolder);
        return convertView;
    }

    public final class MusicItemHolder {
        public FrameLayout mFrameLayout;
        public ImageView mFgSample;
        public TextView mTitle;
        public ImageButton mMusicPlayBtn;
        public ImageView mMask;

        /**
         * This is set only after onPlayMusic returns true, and it decides whether the next click
         * stops or plays.
         */
        public boolean mIsPlaying;
    }

    public interface OnPlayMusicListener {
        /**
         * The return value tells whether playback started; only true makes the adapter show the
         * playing state.
         */
        public boolean onPlayMusic(int position, String title);

        public void onStopMusic();
    }
}
