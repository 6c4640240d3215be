/*
 * Carries the state for one delete control: an image view, an optional text button, an index and
 * left and top margins, each held in a plain field with a getter and setter and no checks.
 */
package com.arcsoft.snsalbum.data;

import android.widget.ImageView;
import android.widget.TextView;

public class DeleteButtonInfo {
	private ImageView mView;
	private TextView mChangeBtn;
	private int mIndex;
	private int mLeftMargin;
	private int mTopMargin;
	
	public DeleteButtonInfo() {
		
	}
	
	/**
	 * Keeps only the delete-button view and the two margins; the index stays 0 and the change
	 * button null until their setters are called.
	 */
	public DeleteButtonInfo(ImageView bkgdImageView, ImageView deleteButton, int leftMargin, int topMargin) {
		mView = deleteButton;
		mLeftMargin = leftMargin;
		mTopMargin = topMargin;
	}
	public ImageView getView() {
		return mView;
	}
	public void setView(ImageView bkgdImageView) {
		mView = bkgdImageView;
	}
	public TextView getChangeBtn() {
		return mChangeBtn;
	}
	public void setChangeBtn(TextView changeBtn) {
		mChangeBtn = changeBtn;
	}
	public int getIndex() {
		return mIndex;
	}
	public void setIndex(int index) {
		mIndex = index;
	}

	public int getLeftMargin() {
		return mLeftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		mLeftMargin = leftMargin;
	}

	public int getTopMargin() {
		return mTopMargin;
	}

	public void setTopMargin(int topMargin) {
		mTopMargin = topMargin;
	}
	
}
