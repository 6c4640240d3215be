/*
 * Holds one user entry for a friends or follow list, with every field kept as a String so text
 * values can be stored directly. Int and boolean overloads of the setters write the same fields as
 * decimal text or "1"/"0". The getInt* methods parse the text back and return 0 when it is null or
 * not a valid int. The getBoolean* methods treat any parsable nonzero number as true and
 * everything else as false. URLDecode rewrites only username in place. The fields are public, so
 * code can skip the setters, and the getters return whatever was stored.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class FriendsInfo {
	
	/**
	 * Kept as text and read as a number only through getIntxh, which gives 0 when the value is
	 * null or not numeric.
	 */
	public String xh;
	
	/**
	 * user id
	 */
	public String userid;
	
	/**
	 * user name
	 */
	public String username;
	
	/**
	 * user icon url
	 */
	public String iconurl;
	
	/**
	 * is friend flag
	 */
	public String isfriend;
	
	/**
	 * whip user
	 */
	public String whipuser;
	
	/**
	 * partner user id
	 */
	public String partneruserid;
	
	/**
	 * is followed 
	 */
	public String followed;
	
	/**
	 * number of albums
	 */
	public String albumnum;
	
	/**
	 * number of following
	 */
	public String following;
	
	/**
	 * number of followers
	 */
	public String followers;
	
	/**
	 * sex
	 */
	public String sex;
	
	/**
	 * Stored as given; URLDecode does not touch title, unlike username.
	 */
	public String title;
	
	/**
	 * is invited 
	 */
	public String invited;

	/**
	 * Writes "1" or "0", the form getBooleanInvited reads back; there is no String setter or plain
	 * getter for invited, so the public field is the only other way in.
	 */
	public void setInvited(boolean invited) {
		this.invited = invited ? "1" : "0";
	}
     
     public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
     
     public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
     
     /**
      * Parses albumnum, so "12" gives 12; null, "", "12a" or a value past int range such as
      * "3000000000" all make parseInt fail or get skipped, leaving 0.
      */
     public int getIntAlbumnum() {
		int num = 0;
		if (null != albumnum) {
			try {
				num = Integer.parseInt(albumnum);
			} catch (NumberFormatException e) {
			}
		}
		return num;
	}

	public String getAlbumnum() {
		return albumnum;
	}

	public void setAlbumnum(String albumnum) {
		this.albumnum = albumnum;
	}

	public void setAlbumnum(int albumnum) {
		this.albumnum = Integer.toString(albumnum);
	}
     
     public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}
	
	/**
	 * Encodes true as "1" and false as "0", matching what getBooleanFollowed reads back.
	 */
	public void setFollowed(boolean followed) {
		this.followed = followed ? "1" : "0";
	}
	
	public String getPartnerUserid() {
		return partneruserid;
	}

	public void setPartnerUserid(String partneruserid) {
		this.partneruserid = partneruserid;
	}
	
	public void setPartnerUserid(int partneruserid) {
		this.partneruserid = Integer.toString(partneruserid);
	}

	public String getWhipUser() {
		return whipuser;
	}

	public void setWhipUser(String whipuser) {
		this.whipuser = whipuser;
	}
	
	public void setWhipUser(int whipuser) {
		this.whipuser = Integer.toString(whipuser);
	}

	/**
	 * Returns the raw text, which may be "1"/"0" from the boolean setter or any string given to
	 * the String setter.
	 */
	public String getIsFriends() {
		return isfriend;
	}
	
	public void setIsFriends(String isfriend) {
		this.isfriend = isfriend;
	}

	public void setIsFriends(boolean isfriend) {
		this.isfriend = isfriend ? "1" : "0";
	}

	/**
	 * Same parse-or-0 rule as the other int getters: "3" gives 3, null or "x" gives 0.
	 */
	public int getIntWhipUser() {
    	int whip = 0;
    	if (null != whipuser) {
    		try {
    			whip = Integer.parseInt(whipuser);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return whip;
    }
	
	public String getxh() {
		return xh;
	}

	public void setxh(String xh) {
		this.xh = xh;
	}
	
	public void setxh(int xh) {
		this.xh = Integer.toString(xh);
	}
	
	public int getIntxh() {
    	int num = 0;
    	if (null != xh) {
    		try {
    			num = Integer.parseInt(xh);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return num;
    }

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public int getIntUserid() {
    	int user = 0;
    	if (null != userid) {
    		try {
    			user = Integer.parseInt(userid);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return user;
    }
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	
	/**
	 * Each call passes the current username through Utils.URLDecode again, so it should run once
	 * after the fields are filled.
	 */
	public void URLDecode() {
		this.username = Utils.URLDecode(this.username);
	}
    
    /**
     * "0" gives false and "1" or "-3" gives true; text like "true" fails parseInt and also gives
     * false, as does null.
     */
    public boolean getBooleanFollowed() {
    	boolean followed = false;
    	if (null != this.followed) {
    		try {
    			int tmp = Integer.parseInt(this.followed);
    			followed = tmp == 0 ? false : true;
    		} catch (NumberFormatException e) {
    		}
    	}
    	return followed;
    }
    
    public boolean getBooleanInvited() {
    	boolean invited = false;
    	if (null != this.invited) {
    		try {
    			int tmp = Integer.parseInt(this.invited);
    			invited = tmp == 0 ? false : true;
    		} catch (NumberFormatException e) {
    		}
    	}
    	return invited;
    }
    
    /**
     * Uses the same numeric rule as getBooleanFollowed; this differs from GetTagsInfo.getChecked,
     * which compares text against "0" instead of parsing.
     */
    public boolean getBooleanIsFriends() {
    	boolean isfriends = false;
    	if (null != this.isfriend) {
    		try {
    			int tmp = Integer.parseInt(this.isfriend);
    			isfriends = tmp == 0 ? false : true;
    		} catch (NumberFormatException e) {
    		}
    	}
    	return isfriends;
    }
    
    public String getFollowers() {
 		return followers;
 	}

 	public void setFollowers(String followers) {
 		this.followers = followers;
 	}
 	
 	public void setFollowers(int followers) {
 		this.followers = Integer.toString(followers);
 	}
 	
 	/**
 	 * The local variable shadows the field, so the field must be read as this.followers; "250"
 	 * gives 250 and null gives 0.
 	 */
 	public int getIntFollowers() {
     	int followers = 0;
     	if (null != this.followers) {
     		try {
     			followers = Integer.parseInt(this.followers);
     		} catch (NumberFormatException e) {
     		}
     	}
     	return followers;
     }
 	
 	public String getFollowing() {
 		return following;
 	}

 	public void setFollowing(String following) {
 		this.following = following;
 	}
 	
 	public void setFollowing(int following) {
 		this.following = Integer.toString(following);
 	}
 	
 	public int getIntFollowing() {
     	int following = 0;
     	if (null != this.following) {
     		try {
     			following = Integer.parseInt(this.following);
     		} catch (NumberFormatException e) {
     		}
     	}
     	return following;
     }
}
