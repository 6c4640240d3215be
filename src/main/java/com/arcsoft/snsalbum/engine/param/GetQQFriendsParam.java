package com.arcsoft.snsalbum.engine.param;

/**
 * Friends-list request values for QQ. All values, including the numeric nextnum, onlywhipuser and
 * prexh, are stored as strings; the int setters convert with Integer.toString.
 */
public class GetQQFriendsParam extends CommonParam {
	
    private String token_secret;     // Variable for "token_secret"
    private String token;            // Variable for "token"
    private String userid;           // Variable for "userid"
    private String clientversion;    // Variable for "clientversion"
    private String nextnum;          // Variable for "nextnum"
    private String onlywhipuser;     // Variable for "onlywhipuser"
    private String gmid;             // Variable for "gmid"
    /**
     * prexh is set and read only through setPrexh and getPrexh, like the other numeric fields.
     */
    private String prexh;
	
    /**
     * Set the value of the clientversion.
     */
    public void setClientversion(String value){
        clientversion = value;
    }

    /**
     * Get the value of the clientversion.
     * @return String
     */
    public String getClientversion(){
        return clientversion;
    }

    /**
     * Set the value of the gmid.
     */
    public void setGmid(String value){
        gmid = value;
    }

    /**
     * Get the value of the gmid.
     * @return String
     */
    public String getGmid(){
        return gmid;
    }

    /**
     * Set the value of the nextnum.
     */
    public void setNextnum(String value){
        nextnum = value;
    }

    /**
     * Set the value of the nextnum.
     */
    public void setNextnum(int value){
        // For example, 20 becomes "20"; the String overload beside it stores its argument
        // unchanged.
        nextnum = Integer.toString(value);
    }

    /**
     * Get the value of the nextnum.
     * @return String
     */
    public String getNextnum(){
        return nextnum;
    }

    /**
     * Set the value of the onlywhipuser.
     */
    public void setOnlyWhipUser(String value){
        // The accessor name differs in case from the field onlywhipuser, so callers must use
        // setOnlyWhipUser and getOnlyWhipUser.
        onlywhipuser = value;
    }

    /**
     * Set the value of the onlywhipuser.
     */
    public void setOnlyWhipUser(int value){
        onlywhipuser = Integer.toString(value);
    }

    /**
     * Get the value of the onlywhipuser.
     * @return String
     */
    public String getOnlyWhipUser(){
        return onlywhipuser;
    }

    /**
     * Set the value of the prexh.
     */
    public void setPrexh(String value){
        prexh = value;
    }

    /**
     * Set the value of the prexh.
     */
    public void setPrexh(int value){
        prexh = Integer.toString(value);
    }

    /**
     * Get the value of the prexh.
     * @return String
     */
    public String getPrexh(){
        return prexh;
    }

    /**
     * Set the value of the secret.
     */
    public void setSecret(String value){
        // The secret accessors read and write the token_secret field; no accessor carries the
        // token_secret name.
        token_secret = value;
    }

    /**
     * Get the value of the secret.
     * @return String
     */
    public String getSecret(){
        return token_secret;
    }

    /**
     * Set the value of the token.
     */
    public void setToken(String value){
        token = value;
    }

    /**
     * Get the value of the token.
     * @return String
     */
    public String getToken(){
        return token;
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

    /**
     * Get the value of the userid.
     * @return String
     */
    public String getUserid(){
        return userid;
    }

}
