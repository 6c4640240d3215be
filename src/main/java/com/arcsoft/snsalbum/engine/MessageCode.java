/*
 * Integer codes, one per operation, grouped by range: user account 1–10, share lists 100–113,
 * comments 150–154, favorites, reposts and follows 200–210, activity 300–301, share logging
 * 400–402, version and privacy 410–411, friends, music, templates and tags 500–535, and record
 * updates 600–601. The source order does not follow the numbers, so a new value needs checking
 * against the whole class. Every value is distinct, so all of them can serve as case labels in one
 * switch.
 */
package com.arcsoft.snsalbum.engine;

/**
 * The class is final and holds only constants. Its numbers overlap those in ErrorCode;
 * GET_ACTIVITY and ErrorCode.REGISTER_ERROR are both 300, so a bare int cannot show which set it
 * came from.
 */
public final class MessageCode {
	/** 用户注册 */
	public static final int USER_REGISTER = 1;
	/** 用户登录 */
	public static final int USER_LOGIN = 2;
	/** 用户注销 */
	public static final int USER_LOGOUT = 3;
	/** 获取获取用户个人信息 */
	public static final int USER_GET_PROFILE = 4;
	/** 修改用户个人信息 */
	public static final int USER_UPDATE_PROFILE = 5;
	/** 用户查看别人的信息 */
	public static final int USER_GET_INFO = 6;
	/** 用户上传头像 */
	public static final int USER_UPLOAD_AVATAR = 7;

	/** SNS网站注册 */
	public static final int USER_SNS_LOGIN = 8;
	/** 重新激活邮箱 */
	public static final int USER_REACTIVE_EMAIL = 9;
	/** 用户更新密码 */
	public static final int USER_UPDATE_PASSWORD = 10;
	/** 获取最新的分享列表 */
	public static final int GET_LATEST_SHARE_LIST = 100;
	/** 获取最热的分享列表  */
	public static final int GET_HOT_SHARE_LIST = 101;
	/** 获取好友分享列表   */
	public static final int GET_FOLLOWINGS_SHARE_LIST = 102;
	/** 获取喜欢的分享列表  */
	public static final int GET_FAVORITED_SHARE_LIST = 103;
	/** 获取自己或别人的评论列表 */
	public static final int GET_COMMENTED_SHARE_LIST = 104;
	/** 获取自己或好友转帖分享列表 */
	public static final int GET_REPOSTED_SHARE_LIST = 105;
	/** 获取自己Facebook Like得分享列表 */
	public static final int GET_LIKED_SHARE_LIST = 106;
	/** 获取个人的相册分享列表 */
	public static final int GET_USER_SHARE_LIST = 107;
	/** 获取相册的分享列表 */
	public static final int GET_ALBUM_SHARE_INFO = 108;
	/** 新版的游客获取数据接口 */
	public static final int GET_WHIP_STREAM_LIST = 109;
	
	/**
	 * This continues the share-list range after GET_WHIP_STREAM_LIST (109).
	 */
	public static final int GET_POPULAR_LIST = 110;
	
	/**
	 * This is a second code for the hot share list beside GET_HOT_SHARE_LIST (101). Both stay
	 * defined, so each can be handled on its own.
	 */
	public static final int GET_HOT_SHARE_LIST_V2 = 111;
	
	/**
	 * This sits next to GET_ALBUM_SHARE_INFO (108) in name only. The share-list range runs without
	 * gaps from 100 to 113.
	 */
	public static final int GET_ALBUM_SHARE_INFO_SIZE = 112;
	
	/**
	 * Like GET_HOT_SHARE_LIST_V2, this is a second code, here beside GET_USER_SHARE_LIST (107).
	 */
	public static final int GET_USER_SHARE_LIST_V2 = 113;
	/**
	 * share增加统计记录数
	 */
	public static final int UPDATE_RECORD = 600;
	
	/**
	 * The 600 range holds only UPDATE_RECORD and this code. GET_LATEST_VERSION_INFO below drops
	 * back to 410.
	 */
	public static final int UPDATE_NOTIFY = 601;
	
	/** 获得大于当前版本的所有区域和所有语言的更新信息 */
	public static final int GET_LATEST_VERSION_INFO = 410;
	/** 根据分享主键ID标记私密相册 */
	public static final int SET_PRIVATE = 411;
	
	/**
	 * 收藏分享
	 */
	public static final int ADD_FAVORITE = 200;
	/**
	 * 移除收藏分享
	 */
	public static final int REMOVE_FAVORITE = 201;
	/**
	 * 转帖分享,复制自己的分享变成自己的
	 */
	public static final int REPOST = 202;
	/**
	 * 分享给好友收藏
	 */
	public static final int LIKE = 203;
	/**
	 * 取消分享给好友收藏
	 */
	public static final int UNLIKE = 204;
	/**
	 * 用户反馈消息
	 */
	public static final int FEEDBACK = 205;
	/**
	 * 举报不正当的分享
	 */
	public static final int REPORT = 206;
	/**
	 * 添加动态用户跟随
	 */
	public static final int ADD_FOLLOW = 207;
	/**
	 * 删除动态用户跟随
	 */
	public static final int REMOVE_FOLLOW = 208;
	/**
	 * 获取动态用户跟随列表
	 */
	public static final int GET_FOLLOWING = 209;
	/**
	 * 获取动态用户的Follower列表
	 */
	public static final int GET_FOLLOWER = 210;

	/**
	 * 增加分享的评论
	 */
	public static final int ADD_COMMENT = 150;
	/**
	 * 查看分享的评论库
	 */
	public static final int GET_COMMENTS = 151;
	/**
	 * 标识为订阅此分享的评论
	 */
	public static final int SUBSCRIBE_COMMENT = 152;
	/**
	 * 取消此分享的评论
	 */
	public static final int UNSUBSCRIBE_COMMENT = 153;
	/**
	 * 删除评论 _delete
	 */
	public static final int DELETE_COMMENT = 154;
	
	/**
	 *  终端的活动ID号
	 */
	public static final int GET_ACTIVITY = 300;
	/**
	 *  终端的活动图地址
	 */
	public static final int GET_NEWACTIVITY = 301;
	
	/** 在分享活动开始时记录反馈 */
	public static final int SHARE_ALL = 400;
	
	/** 取消分享 */
	public static final int SHARE_CANCEL = 401;
	/** 记录短信分享次数 */
	public static final int SHARE_SMS_LOG = 402;
	/**
	 * 搜索好友
	 */
	public static final int FIND_FRIENDS_BY_NAME = 500;
	/**
	 * Friend search has two codes: 500 by name and 501 by email. The tag block after it skips
	 * 518–519 and 523–529, so the values are not contiguous.
	 */
	public static final int FIND_FRIENDS_BY_EMAIL = 501;
	/**
	 * 获取推荐的好友
	 */
	public static final int GET_SUGGUESTED_LIST = 502;
	/**
	 * 获取Facebook中好友信息
	 */
	public static final int GET_FACEBOOK_FRIENDS = 503;
	/**
	 * 忘记密码
	 */
	public static final int FORGET_PASSWORD = 504;
	/**
	 * 音乐列表
	 */
	public static final int GET_MUSIC_LIST = 505;
	/**
	 * 获取音乐信息
	 */
	public static final int GET_MUSIC_BY_ID = 506;
	/**
	 * 模板信息
	 */
	public static final int GET_TEMPLATE_LIST = 507;
	/**
	 * 腾讯微博好友列表接口
	 */
	public static final int GET_TENCENT_FRIENDS = 508;
	/**
	 * 邀请新的好友
	 */
	public static final int INVITE_FRIENDS = 509;
	/**
	 * 新浪微博好友列表接口
	 */
	public static final int GET_SINA_FRIENDS = 510;
	/**
	 * 检测违禁词
	 */
	public static final int CHECK_WORD = 511;
	/**
	 * 查找whips通用接口
	 */
	public static final int FIND_WHIPS = 512;
	
	/////////////////////////TAG///////////////////////
	/**
	 * tag列表接口
	 */
	public static final int GET_TAG_LIST = 513;
	
	/**
	 * 查看tag及tag的推荐分享接口
	 */
	public static final int GET_TAG_WHIP_LIST = 514;
	
	/**
	 * 收藏tag
	 */
	public static final int SAVE_MY_TAGS = 515;
	
	/**
	 * 主题列表接口
	 */
	public static final int GET_THEMES_LIST = 516;
	
	/**
	 * trending tag
	 */
	public static final int GET_TRENDING_TAG_LIST = 517;
	
	/**
	 * friend 添加
	 */
	public static final int ADD_FRIEND = 520;
	/**
	 * friend 删除
	 */
	public static final int DEL_FRIEND = 521;
	/**
	 * friend 查看
	 */
	public static final int GET_FRIEND = 522;
	
	/**
	 * batch add tag
	 */
	public static final int ADD_TAGS = 530;
	/**
	 * batch remove tag
	 */
	public static final int REMOVE_TAGS = 531;
	/**
	 * batch query tag
	 */
	public static final int QUERY_TAGS = 532;
	/**
	 * 查看用户添加的tag
	 */
	public static final int GET_MY_TAGS = 533;
	/**
	 * 过滤tag 
	 */
	public static final int FILTER_TAGS = 534;
	/**
	 * 查询tag
	 */
	public static final int SEARCH_TAGS = 535;
}
