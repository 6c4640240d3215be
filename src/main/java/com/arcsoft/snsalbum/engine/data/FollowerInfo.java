/*
 * Describes a user in a follower or following list: profile fields, counts, and relationship flags
 * such as followed, friend and system account. Every field is public and held as a string, so code
 * may read or write them directly without the typed setters. The getInt and getBoolean getters
 * parse whatever text is present on each call, returning 0 or false for null or non-numeric
 * values.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class FollowerInfo {
    public String iconurl; /* 头像 */
    public String sex; /* 性别 */
    public String userid; /* 用户id */
    public String albumnum;
    public String username; /* 用户姓名 */
    public String followers; /* 跟随者,关注你的人 */
    public String xh; /* 多少个共享相册 */
    public String issystem; /* issystem user 官方号 */
    public String followed; /* 自己已经关注,即是否是用户的粉丝 */
    public String  following; /* 关注 */
    public String  isfriend; /* 互相关注,是否是朋友 */

    /**
     * Only username is replaced with its Utils.URLDecode result; flags, counts and URLs keep their
     * received text.
     */
    public void URLDecode() {
        this.username = Utils.URLDecode(this.username);
    }

    public String getAlbumnum() {
        return this.albumnum;
    }

    /**
     * Any nonzero integer text is true, so "1" gives true and "0" gives false; null or "true"
     * gives false because neither parses as an integer.
     */
    public boolean getBooleanFollowed() {
        boolean followed = false;
        if (this.followed != null) {
            try {
                if (Integer.parseInt(this.followed) != 0) {
                    followed = true;
                }
            } catch (NumberFormatException e) {
            }
        }

        return followed;
    }

    /**
     * Applies the same rule as getBooleanFollowed to isfriend; the "1" or "0" that
     * setFriend(boolean) writes reads back unchanged.
     */
    public boolean getBooleanFriend() {
        boolean isfriend = false;
        if (this.isfriend != null) {
            try {
                if (Integer.parseInt(this.isfriend) != 0) {
                    isfriend = true;
                }
            } catch (NumberFormatException e) {
            }
        }

        return isfriend;
    }

    /**
     * A null issystem reads as false, the same as an explicit "0".
     */
    public boolean getBooleanSystem() {
        boolean issystem = false;
        if (this.issystem != null) {
            try {
                if (Integer.parseInt(this.issystem) != 0) {
                    issystem = true;
                }
            } catch (NumberFormatException e) {
            }
        }

        return issystem;
    }

    public String getFollowed() {
        return this.followed;
    }

    public String getFollowers() {
        return this.followers;
    }

    public String getFollowing() {
        return this.following;
    }

    public String getFriend() {
        return this.isfriend;
    }

    public String getIconurl() {
        return this.iconurl;
    }

    public int getIntAlbumnum() {
        int albumnum = 0;

        if (this.albumnum != null) {
            try {
                albumnum = Integer.parseInt(this.albumnum);
            } catch (NumberFormatException e) {
            }
        }

        return albumnum;
    }

    /**
     * Example: followers "1200" gives 1200, while "1,200" or "1.2k" fails to parse and gives 0, so
     * 0 may mean no followers or a count in another format.
     */
    public int getIntFollowers() {
        int followers = 0;

        if (this.followers != null) {
            try {
                followers = Integer.parseInt(this.followers);
            } catch (NumberFormatException e) {
            }
        }

        return followers;
    }

    public int getIntFollowing() {
        int following = 0;

        if (this.following != null) {
            try {
                following = Integer.parseInt(this.following);
            } catch (NumberFormatException e) {
            }
        }

        return following;
    }

    /**
     * userid text beyond the int range, such as "9999999999", does not parse and comes back as 0.
     */
    public int getIntUserid() {
        int userid = 0;

        if (this.userid != null) {
            try {
                userid = Integer.parseInt(this.userid);
            } catch (NumberFormatException e) {
            }
        }

        return userid;
    }

    /**
     * Parses xh the same way as the other counts: null or non-numeric text yields 0.
     */
    public int getIntxh() {
        int xh = 0;

        if (this.xh != null) {
            try {
                xh = Integer.parseInt(this.xh);
            } catch (NumberFormatException e) {
            }
        }

        return xh;
    }

    public String getSex() {
        return this.sex;
    }

    public String getSystem() {
        return this.issystem;
    }

    public String getUserid() {
        return this.userid;
    }

    public String getUsername() {
        return this.username;
    }

    public String getxh() {
        return this.xh;
    }

    public void setAlbumnum(int albumnum) {
        this.albumnum = Integer.toString(albumnum);
    }

    public void setAlbumnum(String albumnum) {
        this.albumnum = albumnum;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    /**
     * Writes the literal "1" or "0", which getBooleanFollowed reads back as the same boolean.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed ? "1" : "0";
    }

    /**
     * Stores Integer.toString(followers) with no range check, so setFollowers(-3) keeps "-3" and
     * getIntFollowers returns -3.
     */
    public void setFollowers(int followers) {
        this.followers = Integer.toString(followers);
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public void setFollowing(int following) {
        this.following = Integer.toString(following);
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public void setFriend(String isfriend) {
        this.isfriend = isfriend;
    }

    public void setFriend(boolean isfriend) {
        this.isfriend = isfriend ? "1" : "0";
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSystem(String issystem) {
        this.issystem = issystem;
    }

    /**
     * setSystem(true) stores "1" and setSystem(false) stores "0", matching what getBooleanSystem
     * parses.
     */
    public void setSystem(boolean issystem) {
        this.issystem = issystem ? "1" : "0";
    }

    public void setUserid(int userid) {
        this.userid = Integer.toString(userid);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Stores the decimal text of xh, so setxh(7) followed by getIntxh() gives 7.
     */
    public void setxh(int xh) {
        this.xh = Integer.toString(xh);
    }

    public void setxh(String xh) {
        this.xh = xh;
    }
}
