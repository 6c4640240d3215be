/*
 * Holds only string constants naming events, parameter keys and parameter values, with no
 * behavior. Because each is a static final String literal, its text is copied into every class
 * that uses it when that class is built, so changing a value means rebuilding those classes too.
 * Values are compared as exact, case-sensitive text, punctuation included.
 */
package com.arcsoft.snsalbum.common;

public class Flurry
{
    /**
     * Its text is just "Share", while EVENT_SHARE below holds a different, longer string, so the
     * two are not interchangeable.
     */
    public static final String EVENT_PARAMETER_SHARE = "Share";
    
    public static final String EDIT = "Edit";
    
    public static final String AT = "At";
    
    public static final String SHAKE = "Shake";
    
    public static final String EVENT_LIKE = "Like";
    
    public static final String EVENT_FLAG = "Flag";
    
    public static final String EVENT_COMMENT = "Comment";
    
    /**
     * Differs from EVENT_PARAMETER_SHARE above; code matching on "Share" will not see this value.
     */
    public static final String EVENT_SHARE = "Share_whipview";
    
    public static final String EVENT_SHARE_WITH_SNS = "Share with SNS";
    
    public static final String EVENT_SHARE_WITH_MESSAGE = "Share with message";
    
    /**
     * The trailing question mark is part of this value and of several others below, so any text
     * compared against them must include it.
     */
    public static final String EVENT_SHARE_WITH_QZONE = "Share with Qzone?";
    
    public static final String EVENT_SHARE_WITH_EMAIL = "Share with Email?";
    
    public static final String EVENT_SHARE_WITH_SINAWEIBO = "Share with SinaWeibo?";
    
    public static final String EVENT_SHARE_WITH_TENCENT_WEIBO = "Share with TencentWeibo?";
    
    public static final String EVENT_INTERSTING = "Interesting?";
    
    public static final String HOME_SCREEN = "Home Screen";
    
    public static final String WHIPSTREAM_CATEGORY = "WhipStream/Category";
    
    /**
     * HAVE_DESCRIPTION_TEXT, PRIVATE_WHIP, HAVE_VOICE and TAG all end in a question mark as part
     * of their text.
     */
    public static final String HAVE_DESCRIPTION_TEXT = "Have description text?";
    
    public static final String PRIVATE_WHIP = "Private Whip?";
    
    public static final String HAVE_VOICE = "Have voice?";
    
    /**
     * Unlike the TAG fields of other classes in this package, whose values are their class names,
     * this one holds the text "Tag?".
     */
    public static final String TAG = "Tag?";
    
    public static final String CATEGORY = "Category";
    
    public static final String CATEGORY0 = "Category0";
    
    public static final String CATEGORY1 = "Category1";
    
    /**
     * Like PARAMETER_HOW further down, the question mark belongs to the value.
     */
    public static final String PARAMETER_FROM = "From?";
    
    public static final String SINA_SHARING = "Sinaweibo sharing?";
    
    public static final String TENCENT_SHARING = "Tencentweibo sharing?";
    
    public static final String QZONE_SHARING = "Qzone sharing?";
    
    public static final String EMAIL_SHARING = "Email sharing?";
    
    /**
     * PARAMETER_EXPLORE through PARAMETER_SEARCH each hold one capitalised word;
     * PARAMETER_WHIPSTREAM is not the same text as WHIPSTREAM_CATEGORY, which adds a slash and a
     * second word.
     */
    public static final String PARAMETER_EXPLORE = "Explore";
    
    public static final String PARAMETER_WHIPSTREAM = "WhipStream";
    
    public static final String PARAMETER_ACTIVITIES = "Activities";
    
    public static final String PARAMETER_MINE = "Mine";
    
    public static final String PARAMETER_SEARCH = "Search";
    
    /**
     * ON, OFF, YES and NO are upper case, while PARAMETER_LOGIN, PARAMETER_LAUNCH,
     * PARAMETER_PUBLIC and PARAMETER_NO_LOGIN are lower case; a differently cased value will not
     * match.
     */
    public static final String PARAMETER_ON = "ON";
    
    public static final String PARAMETER_OFF = "OFF";
    
    public static final String PARAMETER_YES = "YES";
    
    public static final String PARAMETER_NO = "NO";
    
    public static final String EVENT_LOGIN_OK = "Login successfully";
    
    public static final String EVENT_LOGIN_WITH_SINA = "Login with Sinaweibo";
    
    public static final String EVENT_LOGIN_WITH_TENCENT = "Login with QQ";
    
    public static final String EVENT_LOGIN_WITH_WHIP_ACCOUNT = "Login with Whip Account";
    
    public static final String EVENT_CREATE_1ST_TIME = "Create 1st time";
    
    public static final String EVENT_CREATE = "Create";
    
    public static final String EVENT_OPEN_LAST_UNSHARED = "Open Last Unshared Event";
    
    public static final String EVENT_LAUNCH_WHIP_OK = "Launches the app successfully";
    
    public static final String EVENT_SHARE_WITH_MESSAGE_SUCCESSFULLY = "Share with Message successfully";
    
    public static final String EVENT_SHARE_WITH_SUCCESSFULLY = "Share with SinaWeibo successfully";
    
    public static final String EVENT_OPEN_EDIT = "Open Edit";
    
    /**
     * Holds the same text as PARAMETER_ADD_FRIENDS, so a value alone cannot tell which constant
     * produced it.
     */
    public static final String EVENT_ADD_FRIENDS = "Add Friends";
    
    public static final String EVENT_DURATION_IN_HOMESCREEN = "Duration in Homescreen";
    
    public static final String EVENT_PUBLISH_A_WHIP = "Publish a Whip";
    
    /**
     * Starts lower case and contains an apostrophe, unlike most event names here.
     */
    public static final String EVENT_SHARE_OTHERS = "publish others' whip";
    
    public static final String EVENT_DELETE_A_WHIP = "Delete a Whip";
    
    public static final String MESSAGE = "Message";
    
    public static final String EVENT_SHARE_WITH_WEIXIN = "Share with weixin";
    
    public static final String EVENT_SHARE_WITH_WEIXIN_FRIENDS = "Share with weixinfriend";
    
    public static final String EVENT_SHARE_WITH_WEIXIN_SUCCESSFULLY = "Share with weixin successfully";
    
    public static final String EVENT_SHARE_WITH_WEIXIN_FRIENDS_SUCCESSFULLY = "Share with weixinfriend successfully";
    
    public static final String PARAMETER_SUCCEEDED = "Succeeded";
    
    public static final String PARAMETER_FAILED = "Failed";
    
    public static final String PARAMETER_NO_LOGIN = "no login";
    
    public static final String RESULT = "Result";
    
    public static final String CLICK_BUTTON = "Click button";
    
    public static final String PARAMETER_LOGIN = "login";
    
    public static final String PARAMETER_LAUNCH = "launch";
    
    public static final String ACCOUNT = "Account";
    
    public static final String PARAMETER_SINA = "Sinaweibo";
    
    public static final String PARAMETER_WHIP_ACCOUNT = "Whip Account";
    
    public static final String PARAMETER_TENCENT = "QQ";
    
    public static final String PARAMETER_TWITTER = "Twitter";
    
    public static final String PARAMETER_FACEBOOK = "Facebook";

    /**
     * Same text as EVENT_ADD_FRIENDS.
     */
    public static final String PARAMETER_ADD_FRIENDS = "Add Friends";
    
    public static final String PARAMETER_WHIP_VIEWER = "Whip Viewer";
    
    public static final String PARAMETER_PUBLIC = "public";
    
    public static final String EVENT_PLAY = "Play";
    
    public static final String PARAMETER_HOW = "How?";
    
    public static final String PARAMETER_DURATION = "Duration";
    
    /**
     * Its value is "Private", without the suffix and question mark that PRIVATE_WHIP carries.
     */
    public static final String PARAMETER_PRIVET = "Private";
    
}
