/*
 * Plain holder with a getter and setter for each of the four columns; nothing is checked, and an
 * unset field stays 0 or null.
 */
package com.arcsoft.snsalbum.data;

/**
 * One row of the category table (id, name, title, sort), as read from the categories xml.
 */
public class CategoryInfo {
	private int mId;
	private String mName;
	private String mTitle;
	private int mSort;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getSort() {
		return mSort;
	}

	public void setSort(int sort) {
		mSort = sort;
	}
}
