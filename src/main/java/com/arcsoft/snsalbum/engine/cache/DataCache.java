/*
 * Keeps an in-memory cache of album entries, tags and messages. Each album view is an
 * insertion-ordered map from share id to entry, and the two per-user views sit in outer maps keyed
 * by user id. The add methods merge a page of results into a view, creating the view on first use,
 * while the set methods replace a view outright and a null list clears it. Getters copy a view's
 * values into a fresh list in insertion order and return null instead of an empty list. Delete and
 * update methods apply one change by share id across every album view, so an entry cached in
 * several views stays consistent.
 */
package com.arcsoft.snsalbum.engine.cache;

import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.data.MessageInfo;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The six album views share one key space of share ids, and getAlbum, deleteAlbum and the update
 * methods search them all. No method is synchronized.
 */
public class DataCache {

	/**
	 * 视图：数据流相册集合
	 */
	private LinkedHashMap<Integer, FindWhipsInfo> mAlbumStream = null;
	/**
	 * 视图：热度相册集合
	 */
	private LinkedHashMap<Integer, FindWhipsInfo> mAlbumHot = null;
	/**
	 * 视图：热点细目集合
	 */
	private LinkedHashMap<Integer, FindWhipsInfo> mHotShare = null;
	/**
	 * 视图：标签集合
	 */
	private LinkedHashMap<Integer, GetTagsInfo> mTagExplore = null;
	/**
	 * 视图：探索相册集合
	 */
	private LinkedHashMap<Integer, FindWhipsInfo> mAlbumExplore = null;
	/**
	 * 视图：个人所有相册集合
	 */
	private Map<Integer, LinkedHashMap<Integer, FindWhipsInfo>> mAlbumUsers = new HashMap<Integer, LinkedHashMap<Integer, FindWhipsInfo>>();
	/**
	 * 视图：个人喜欢的相册集合
	 */
	private Map<Integer, LinkedHashMap<Integer, FindWhipsInfo>> mAlbumUserLike = new HashMap<Integer, LinkedHashMap<Integer, FindWhipsInfo>>();
	/**
	 * 消息集合
	 */
	private List<MessageInfo> mMessages = null;

	/**
	 * Appends the non-null messages after any already held, and a null list is ignored. Unlike the
	 * map views, this list keeps duplicates, so adding the same page twice stores each message
	 * twice. The list is created on first use, sized to the first batch.
	 */
	public void addActivityList(List<MessageInfo> messages) {
		if (messages != null) {
			if (mMessages == null) {
				mMessages = new ArrayList<MessageInfo>(messages.size());
			}
			for (int i = 0; i < messages.size(); i++) {
				MessageInfo item = messages.get(i);
				if (item != null) {
					mMessages.add(item);
				}
			}
		}
	}

	/**
	 * Merges a page into the hot view by share id. A new id goes at the end, and a repeated id
	 * replaces the stored entry but keeps its first position. For example, ids 5, 7 and then 5
	 * again leave two entries in order 5, 7, holding the second id-5 entry. Null items are
	 * skipped, and a null list leaves the view untouched.
	 */
	public void addAlbumHotList(List<FindWhipsInfo> albums) {
		if (albums != null) {
			if (mAlbumHot == null) {
				mAlbumHot = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			}
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mAlbumHot.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Same merge rule as the hot view, applied to the explore view.
	 */
	public void addExploreShareList(List<FindWhipsInfo> albums) {
		if (albums != null) {
			if (mAlbumExplore == null) {
				mAlbumExplore = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			}
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mAlbumExplore.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Same merge rule as the hot view, applied to the hot share view.
	 */
	public void addHotShareList(List<FindWhipsInfo> albums) {
		if (albums != null) {
			if (mHotShare == null) {
				mHotShare = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			}
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mHotShare.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Same merge rule as the hot view, applied to the stream view.
	 */
	public void addStreamShareList(List<FindWhipsInfo> albums) {
		if (albums != null) {
			if (mAlbumStream == null) {
				mAlbumStream = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			}
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mAlbumStream.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Same merge rule, but entries are keyed by tag id instead of share id.
	 */
	public void addTagsList(List<GetTagsInfo> tags) {
		if (tags != null) {
			if (mTagExplore == null) {
				mTagExplore = new LinkedHashMap<Integer, GetTagsInfo>(tags.size());
			}
			for (int i = 0; i < tags.size(); i++) {
				GetTagsInfo item = tags.get(i);
				if (item != null) {
					mTagExplore.put(item.getIntTagsid(), item);
				}
			}
		}
	}

	/**
	 * Merges into one user's likes map and leaves other users' maps alone. A user seen for the
	 * first time gets a new map, registered before the loop fills it.
	 */
	public void addUserLikeList(int userid, List<FindWhipsInfo> albums) {
		if (albums != null) {
			LinkedHashMap<Integer, FindWhipsInfo> userLikes = mAlbumUserLike.get(userid);
			if (userLikes == null) {
				userLikes = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
				mAlbumUserLike.put(userid, userLikes);
			}
			for (FindWhipsInfo item : albums) {
				if (item != null) {
					userLikes.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Merges into one user's shares map with the same rule as the likes view, creating and
	 * registering the map on first use.
	 */
	public void addUserShareList(int userid, List<FindWhipsInfo> albums) {
		if (albums != null) {
			LinkedHashMap<Integer, FindWhipsInfo> userAlbums = mAlbumUsers.get(userid);
			if (userAlbums == null) {
				userAlbums = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
				mAlbumUsers.put(userid, userAlbums);
			}
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					userAlbums.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Removes the share id from every album view, including each user's two maps. A user map
	 * emptied this way stays registered, and its getter then returns null just as for an unknown
	 * user.
	 */
	public void deleteAlbum(int share_id) {
		if (mAlbumStream != null) {
			mAlbumStream.remove(Integer.valueOf(share_id));
		}
		if (mAlbumHot != null) {
			mAlbumHot.remove(Integer.valueOf(share_id));
		}
		if (mHotShare != null) {
			mHotShare.remove(Integer.valueOf(share_id));
		}
		if (mAlbumExplore != null) {
			mAlbumExplore.remove(Integer.valueOf(share_id));
		}
		Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUsers = mAlbumUsers.values();
		if ((curAlbumUsers != null) && !curAlbumUsers.isEmpty()) {
			for (LinkedHashMap<Integer, FindWhipsInfo> item : curAlbumUsers) {
				item.remove(Integer.valueOf(share_id));
			}
		}
		Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUserLike = mAlbumUserLike.values();
		if ((curAlbumUserLike != null) && !curAlbumUserLike.isEmpty()) {
			for (LinkedHashMap<Integer, FindWhipsInfo> item : curAlbumUserLike) {
				item.remove(Integer.valueOf(share_id));
			}
		}
	}

	/**
	 * Removes the tag only from the tag view; album entries are not touched.
	 */
	public void deleteTag(int tagsId) {
		if (mTagExplore != null) {
			mTagExplore.remove(Integer.valueOf(tagsId));
		}
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that modifies it changes the cache.
	 * An empty or missing list yields null.
	 */
	public List<MessageInfo> getActivityList() {
		if ((mMessages != null) && (mMessages.size() > 0)) {
			return mMessages;
		}
		return null;
	}

	/**
	 * Searches the views in a fixed order and returns the first match: stream, hot, hot share,
	 * explore, then each user's shares, then each user's likes. The order only matters when
	 * different objects with the same share id sit in several views. Among user maps, HashMap
	 * iteration order decides which one is found first.
	 */
	public FindWhipsInfo getAlbum(int share_id) {
		FindWhipsInfo result = null;
		if (mAlbumStream != null) {
			result = mAlbumStream.get(share_id);
			if (result != null) {
				return result;
			}
		}
		if (mAlbumHot != null) {
			result = mAlbumHot.get(share_id);
			if (result != null) {
				return result;
			}
		}
		if (mHotShare != null) {
			result = mHotShare.get(share_id);
			if (result != null) {
				return result;
			}
		}
		if (mAlbumExplore != null) {
			result = mAlbumExplore.get(share_id);
			if (result != null) {
				return result;
			}
		}
		Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUsers = mAlbumUsers.values();
		if ((curAlbumUsers != null) && !curAlbumUsers.isEmpty()) {
			for (LinkedHashMap<Integer, FindWhipsInfo> item : curAlbumUsers) {
				result = item.get(share_id);
				if (result != null) {
					return result;
				}
			}
		}
		Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUserLike = mAlbumUserLike.values();
		if ((curAlbumUserLike != null) && !curAlbumUserLike.isEmpty()) {
			for (LinkedHashMap<Integer, FindWhipsInfo> item : curAlbumUserLike) {
				result = item.get(share_id);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Copies the hot view's values into a new list in insertion order. The entries are the cached
	 * objects themselves, so later update calls show through them. Returns null when the view is
	 * missing or empty.
	 */
	public List<FindWhipsInfo> getAlbumHotList() {
		List<FindWhipsInfo> result = null;
		if (mAlbumHot != null) {
			Collection<FindWhipsInfo> albumHot = mAlbumHot.values();
			if ((albumHot != null) && !albumHot.isEmpty()) {
				result = new ArrayList<FindWhipsInfo>(mAlbumHot.size());
				for (FindWhipsInfo item : albumHot) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Same copying rule as getAlbumHotList, for the hot share view.
	 */
	public List<FindWhipsInfo> getHotShareList() {
		List<FindWhipsInfo> result = null;
		if (mHotShare != null) {
			Collection<FindWhipsInfo> hotShares = mHotShare.values();
			if ((hotShares != null) && !hotShares.isEmpty()) {
				result = new ArrayList<FindWhipsInfo>(mHotShare.size());
				for (FindWhipsInfo item : hotShares) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Same copying rule as getAlbumHotList, for the stream view.
	 */
	public List<FindWhipsInfo> getStreamShareList() {
		List<FindWhipsInfo> result = null;
		if (mAlbumStream != null) {
			Collection<FindWhipsInfo> albumStream = mAlbumStream.values();
			if ((albumStream != null) && !albumStream.isEmpty()) {
				result = new ArrayList<FindWhipsInfo>(mAlbumStream.size());
				for (FindWhipsInfo item : albumStream) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Returns null both when the tag view was never filled and when the id is absent.
	 */
	public GetTagsInfo getTag(int tagsId) {
		if (mTagExplore != null) {
			GetTagsInfo tag = mTagExplore.get(tagsId);
			if (tag != null) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Copies the tags in insertion order, or returns null when there are none.
	 */
	public List<GetTagsInfo> getTagsList() {
		List<GetTagsInfo> result = null;
		if (mTagExplore != null) {
			Collection<GetTagsInfo> tagsExplore = mTagExplore.values();
			if ((tagsExplore != null) && !tagsExplore.isEmpty()) {
				result = new ArrayList<GetTagsInfo>(mTagExplore.size());
				for (GetTagsInfo item : tagsExplore) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Returns null both for a user never stored and for a user whose map is now empty.
	 */
	public List<FindWhipsInfo> getUserLikeList(int userid) {
		List<FindWhipsInfo> result = null;
		LinkedHashMap<Integer, FindWhipsInfo> userLikes = mAlbumUserLike.get(userid);
		if (userLikes == null) {
			return null;
		}
		Collection<FindWhipsInfo> albumLike = userLikes.values();
		if ((albumLike != null) && !albumLike.isEmpty()) {
			result = new ArrayList<FindWhipsInfo>(userLikes.size());
			for (FindWhipsInfo item : albumLike) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Same null rule as getUserLikeList, for the user's shares.
	 */
	public List<FindWhipsInfo> getUserShareList(int userid) {
		List<FindWhipsInfo> result = null;
		LinkedHashMap<Integer, FindWhipsInfo> userAlbums = mAlbumUsers.get(userid);
		if (userAlbums == null) {
			return null;
		}
		Collection<FindWhipsInfo> albums = userAlbums.values();
		if ((albums != null) && !albums.isEmpty()) {
			result = new ArrayList<FindWhipsInfo>(userAlbums.size());
			for (FindWhipsInfo item : albums) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Clears only the messages; album views, tags and per-user maps stay cached after logout.
	 */
	public void onLogout() {
		mMessages = null;
	}

	/**
	 * Replaces the messages with a new list of the non-null items, and null clears them. An empty
	 * argument stores an empty list, which getActivityList still reports as null.
	 */
	public void setActivityList(List<MessageInfo> messages) {
		if (messages == null) {
			mMessages = null;
		} else {
			mMessages = new ArrayList<MessageInfo>(messages.size());
			for (int i = 0; i < messages.size(); i++) {
				MessageInfo item = messages.get(i);
				if (item != null) {
					mMessages.add(item);
				}
			}
		}
	}

	/**
	 * Builds a new hot view from the list, so earlier entries missing from it are dropped. Within
	 * the list, a repeated id keeps the last entry at the first id's position. A null list clears
	 * the view.
	 */
	public void setAlbumHotList(List<FindWhipsInfo> albums) {
		if (albums == null) {
			mAlbumHot = null;
		} else {
			mAlbumHot = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mAlbumHot.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Empties the current explore map before replacing it, then either builds a new map from the
	 * list or leaves the view null.
	 */
	public void setExploreShareList(List<FindWhipsInfo> albums) {
		if (mAlbumExplore != null) {
			mAlbumExplore.clear();
		}
		if (albums == null) {
			mAlbumExplore = null;
		} else {
			mAlbumExplore = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mAlbumExplore.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Replaces the hot share view by the same rule as setAlbumHotList.
	 */
	public void setHotShareList(List<FindWhipsInfo> albums) {
		if (albums == null) {
			mHotShare = null;
		} else {
			mHotShare = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mHotShare.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Replaces the stream view by the same rule as setAlbumHotList.
	 */
	public void setStreamShareList(List<FindWhipsInfo> albums) {
		if (albums == null) {
			mAlbumStream = null;
		} else {
			mAlbumStream = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					mAlbumStream.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Replaces the tag view keyed by tag id; a null list clears it.
	 */
	public void setTagsList(List<GetTagsInfo> tags) {
		if (tags == null) {
			mTagExplore = null;
		} else {
			mTagExplore = new LinkedHashMap<Integer, GetTagsInfo>(tags.size());
			for (int i = 0; i < tags.size(); i++) {
				GetTagsInfo item = tags.get(i);
				if (item != null) {
					mTagExplore.put(item.getIntTagsid(), item);
				}
			}
		}
	}

	/**
	 * Replaces one user's likes. A null list removes the user's map entirely. Otherwise the
	 * existing map is cleared and refilled in place, or created and registered if absent.
	 */
	public void setUserLikeList(int userid, List<FindWhipsInfo> albums) {
		if (albums == null) {
			mAlbumUserLike.remove(Integer.valueOf(userid));
		} else {
			LinkedHashMap<Integer, FindWhipsInfo> userLikes = mAlbumUserLike.get(userid);
			if (userLikes == null) {
				userLikes = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
				mAlbumUserLike.put(userid, userLikes);
			} else {
				userLikes.clear();
			}
			for (FindWhipsInfo item : albums) {
				if (item != null) {
					userLikes.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Replaces one user's shares by the same rule as setUserLikeList.
	 */
	public void setUserShareList(int userid, List<FindWhipsInfo> albums) {
		if (albums == null) {
			mAlbumUsers.remove(Integer.valueOf(userid));
		} else {
			LinkedHashMap<Integer, FindWhipsInfo> userAlbums = mAlbumUsers.get(userid);
			if (userAlbums == null) {
				userAlbums = new LinkedHashMap<Integer, FindWhipsInfo>(albums.size());
				mAlbumUsers.put(userid, userAlbums);
			} else {
				userAlbums.clear();
			}
			for (int i = 0; i < albums.size(); i++) {
				FindWhipsInfo item = albums.get(i);
				if (item != null) {
					userAlbums.put(item.getIntShareid(), item);
				}
			}
		}
	}

	/**
	 * Copies fresh details from the response onto every cached entry with its share id. A null
	 * response is ignored.
	 */
	public void updateAlbum4Size(GetSNSAlbumInfo4SizeRes albumInfo) {
		if (albumInfo != null) {
			int share_id = albumInfo.getIntShareid();
			// Each view is checked on its own with no early return, unlike getAlbum. As a result,
			// an object held in two views gets copyInfo twice.
			if (mAlbumStream != null) {
				FindWhipsInfo item = mAlbumStream.get(share_id);
				if (item != null) {
					item.copyInfo(albumInfo);
				}
			}
			if (mAlbumHot != null) {
				FindWhipsInfo item = mAlbumHot.get(share_id);
				if (item != null) {
					item.copyInfo(albumInfo);
				}
			}
			if (mHotShare != null) {
				FindWhipsInfo item = mHotShare.get(share_id);
				if (item != null) {
					item.copyInfo(albumInfo);
				}
			}
			if (mAlbumExplore != null) {
				FindWhipsInfo item = mAlbumExplore.get(share_id);
				if (item != null) {
					item.copyInfo(albumInfo);
				}
			}

			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUsers = mAlbumUsers.values();
			if ((curAlbumUsers != null) && !curAlbumUsers.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserAlbums : curAlbumUsers) {
					FindWhipsInfo item = curUserAlbums.get(share_id);
					if (item != null) {
						item.copyInfo(albumInfo);
					}
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUserLike = mAlbumUserLike.values();
			if ((curAlbumUserLike != null) && !curAlbumUserLike.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserLikes : curAlbumUserLike) {
					FindWhipsInfo item = curUserLikes.get(share_id);
					if (item != null) {
						item.copyInfo(albumInfo);
					}
				}
			}
		}
	}

	/**
	 * Sets the followed flag on every cached entry with this share id and on the given response. A
	 * follow value of 1 means followed; any other value, for example 0 or 2, means not followed.
	 * Share id 0 changes nothing, not even the response.
	 */
	public void updateFollowState4Size(int shareId, int follow, GetSNSAlbumInfo4SizeRes res) {
		if (shareId != 0) {
			if (mAlbumStream != null) {
				FindWhipsInfo item = mAlbumStream.get(shareId);
				if (item != null) {
					item.setFollowed(follow == 1);
				}
			}
			if (mAlbumHot != null) {
				FindWhipsInfo item = mAlbumHot.get(shareId);
				if (item != null) {
					item.setFollowed(follow == 1);
				}
			}
			if (mHotShare != null) {
				FindWhipsInfo item = mHotShare.get(shareId);
				if (item != null) {
					item.setFollowed(follow == 1);
				}
			}
			if (mAlbumExplore != null) {
				FindWhipsInfo item = mAlbumExplore.get(shareId);
				if (item != null) {
					item.setFollowed(follow == 1);
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUsers = mAlbumUsers.values();
			if ((curAlbumUsers != null) && !curAlbumUsers.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserAlbums : curAlbumUsers) {
					FindWhipsInfo item = curUserAlbums.get(shareId);
					if (item != null) {
						item.setFollowed(follow == 1);
					}
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUserLike = mAlbumUserLike.values();
			if ((curAlbumUserLike != null) && !curAlbumUserLike.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserLikes : curAlbumUserLike) {
					FindWhipsInfo item = curUserLikes.get(shareId);
					if (item != null) {
						item.setFollowed(follow == 1);
					}
				}
			}
			// The response is optional, and a null one is skipped.
			if (res != null) {
				res.setFollowed(follow == 1);
			}
		}
	}

	/**
	 * Sets the liked flag on every cached entry with this share id across all views, including
	 * each user's maps. Share id 0 changes nothing.
	 */
	public void updateLikeState(int shareId, boolean liked) {
		if (shareId != 0) {
			if (mAlbumStream != null) {
				FindWhipsInfo item = mAlbumStream.get(shareId);
				if (item != null) {
					item.setLiked(liked);
				}
			}
			if (mAlbumHot != null) {
				FindWhipsInfo item = mAlbumHot.get(shareId);
				if (item != null) {
					item.setLiked(liked);
				}
			}
			if (mHotShare != null) {
				FindWhipsInfo item = mHotShare.get(shareId);
				if (item != null) {
					item.setLiked(liked);
				}
			}
			if (mAlbumExplore != null) {
				FindWhipsInfo item = mAlbumExplore.get(shareId);
				if (item != null) {
					item.setLiked(liked);
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUsers = mAlbumUsers.values();
			if ((curAlbumUsers != null) && !curAlbumUsers.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserAlbums : curAlbumUsers) {
					FindWhipsInfo item = curUserAlbums.get(shareId);
					if (item != null) {
						item.setLiked(liked);
					}
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUserLike = mAlbumUserLike.values();
			if ((curAlbumUserLike != null) && !curAlbumUserLike.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserLikes : curAlbumUserLike) {
					FindWhipsInfo item = curUserLikes.get(shareId);
					if (item != null) {
						item.setLiked(liked);
					}
				}
			}
		}
	}

	/**
	 * Passes the public value unchanged to every cached entry with this share id across all views.
	 * Share id 0 changes nothing.
	 */
	public void updatePrivateState(int shareId, String publicVal) {
		if (shareId != 0) {
			if (mAlbumStream != null) {
				FindWhipsInfo item = mAlbumStream.get(shareId);
				if (item != null) {
					item.setPublic(publicVal);
				}
			}
			if (mAlbumHot != null) {
				FindWhipsInfo item = mAlbumHot.get(shareId);
				if (item != null) {
					item.setPublic(publicVal);
				}
			}
			if (mHotShare != null) {
				FindWhipsInfo item = mHotShare.get(shareId);
				if (item != null) {
					item.setPublic(publicVal);
				}
			}
			if (mAlbumExplore != null) {
				FindWhipsInfo item = mAlbumExplore.get(shareId);
				if (item != null) {
					item.setPublic(publicVal);
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUsers = mAlbumUsers.values();
			if ((curAlbumUsers != null) && !curAlbumUsers.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserAlbums : curAlbumUsers) {
					FindWhipsInfo item = curUserAlbums.get(shareId);
					if (item != null) {
						item.setPublic(publicVal);
					}
				}
			}
			Collection<LinkedHashMap<Integer, FindWhipsInfo>> curAlbumUserLike = mAlbumUserLike.values();
			if ((curAlbumUserLike != null) && !curAlbumUserLike.isEmpty()) {
				for (LinkedHashMap<Integer, FindWhipsInfo> curUserLikes : curAlbumUserLike) {
					FindWhipsInfo item = curUserLikes.get(shareId);
					if (item != null) {
						item.setPublic(publicVal);
					}
				}
			}
		}
	}
}
