package com.arcsoft.snsalbum.engine.param;

/**
 * 
 * @category Invite Friends parameters
 */
public class InviteFriendsParam extends CommonParam {
    /**
     * Invite request values, all stored as strings. authid, friends, type and userid accept an int
     * or a String, while clientversion, gmid and token accept only a String.
     */
    private String clientversion;       // Variable for "clientversion"
    private String gmid;                // Variable for "gmid"
    private String userid;              // Variable for "userid"
    /**
     * friends is a single string, so the int setter stores one number as text, e.g. 12 becomes
     * "12".
     */
    private String friends;  			// Variable for "friends"
    private String token;               // Variable for "token"
    private String authid;				// Variable for "authid"
    /**
     * type is kept as text too, so setType(2) and setType("2") leave the same value.
     */
    private String type;                // Variable for "type"
    
	/**
     * Get the value of the clientversion.
     * @return String
     */
    public String getClientversion(){
        return clientversion;
    }
    
    /**
	 * @return the authid
	 */
	public String getAuthid() {
		return authid;
	}

	/**
     * Get the value of the friends.
     * @return String
     */
    public String getFriends(){
        return friends;
    }
    
    /**
     * Get the value of the gmid.
     * @return String
     */
    public String getGmid(){
        return gmid;
    }
    
    /**
     * Get the value of the token.
     * @return String
     */
    public String getToken(){
        return token;
    }
    
    /**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
     * Get the value of the userid.
     * @return String
     */
    public String getUserid(){
        return userid;
    }
    
    /**
     * Set the value of the authid.
     */
    public void setAuthid(String value){
        authid = value;
    }

    /**
     * Set the value of the authid.
     */
    public void setAuthid(int value){
        authid = Integer.toString(value);
    }
    
    /**
     * Set the value of the clientversion.
     */
    public void setClientversion(String value){
        clientversion = value;
    }
    
    /**
     * Set the value of the friends.
     */
    public void setFriends(String value){
        friends = value;
    }
    
    /**
     * Set the value of the friends.
     */
    public void setFriends(int value){
        friends = Integer.toString(value);
    }
    
    /**
     * Set the value of the gmid.
     */
    public void setGmid(String value){
        gmid = value;
    }
    
    /**
     * Set the value of the token.
     */
    public void setToken(String value){
        // The token is stored as given, with no check for null or empty.
        token = value;
    }
    
    /**
     * Set the value of the type.
     */
    public void setType(String value){
        type = value;
    }
    
    /**
     * Set the value of the type.
     */
    public void setType(int value){
        type = Integer.toString(value);
    }
    
    /**
     * Set the value of the userid.
     */
    public void setUserid(String value){
        userid = value;
    }
    
    /**
     * Set the value of the userid.
     */
    public void setUserid(int value){
        userid = Integer.toString(value);
    }

}
