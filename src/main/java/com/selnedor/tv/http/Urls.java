/*
 * Defines the server API endpoints as string constants. Each endpoint has a bare path constant
 * ending in _ACTION and a full URL made by prefixing HOST_CURRENT to that path. Changing
 * HOST_CURRENT switches every full URL at once. These are all compile-time constants, so classes
 * that use them copy the values when they compile and must be recompiled after a change. No query
 * strings appear here; HttpHelper appends the parameters and signature to a full URL at request
 * time.
 */
package com.selnedor.tv.http;

public class Urls {

	/**
	 * One of two base URLs. Neither ends in a slash and every path starts with one, so joining
	 * them yields exactly one slash.
	 */
	private static final String HOST_PRODUCTION = "http://api.videoportal.example/api";
    /**
     * Used only if HOST_CURRENT is assigned to it.
     */
    private static final String HOST_DEVELOPMENT = "http://192.168.200.253:8099/api";
    /**
     * The single switch for every full URL below. It is declared above them because Java rejects a
     * forward reference to it from these initializers.
     */
    private static final String HOST_CURRENT = HOST_PRODUCTION;

	public static final String API_MOBILE_SEND_CODE_ACTION = "/mobile/send/code";
	/**
	 * Resolves to the base followed by /mobile/send/code; the _ACTION constant is the same path
	 * without the host.
	 */
	public static final String API_MOBILE_SEND_CODE = HOST_CURRENT + API_MOBILE_SEND_CODE_ACTION;

	public static final String API_COMMENT_LIST_ACTION = "/comment/list";
	/**
	 * Comment listing and comment publishing share the /comment prefix.
	 */
	public static final String API_COMMENT_LIST = HOST_CURRENT + API_COMMENT_LIST_ACTION;

	public static final String API_USER_PUB_COMMENT_ACTION = "/comment/pub";
	/**
	 * Grouped with user endpoints by name, but its path is under /comment.
	 */
	public static final String API_USER_PUB_COMMENT = HOST_CURRENT + API_USER_PUB_COMMENT_ACTION;

	/********************************* live *********************************/

	/**
     * Live list.
     */
	public static final String API_LIVE_LIST_ACTION = "/live/index";
    /**
     * Resolves to the base plus /live/index.
     */
    public static final String API_LIVE_LIST = HOST_CURRENT + API_LIVE_LIST_ACTION;

	/********************************* channel *********************************/

    /**
     * Get top channel list.
     */
	public static final String API_CHANNEL_TOP_LIST_ACTION = "/channel/top/list";
    /**
     * Top-level and second-level channel lists sit side by side under /channel.
     */
    public static final String API_CHANNEL_TOP_LIST = HOST_CURRENT + API_CHANNEL_TOP_LIST_ACTION;

    /**
     * Get second channel list.
     */
	public static final String API_CHANNEL_SECOND_LIST_ACTION = "/channel/second/list";
    public static final String API_CHANNEL_SECOND_LIST = HOST_CURRENT + API_CHANNEL_SECOND_LIST_ACTION;

    /**
     * Get video list by top channel id.
     */
	public static final String API_CHANNEL_VIDEO_LIST_ACTION = "/channel/video/list";
    /**
     * Resolves to the base plus /channel/video/list.
     */
    public static final String API_CHANNEL_VIDEO_LIST = HOST_CURRENT + API_CHANNEL_VIDEO_LIST_ACTION;

	/********************************* search *********************************/

    /**
     * Search news list.
     */
	public static final String API_SEARCH_NEWS_ACTION = "/search/news";
    /**
     * The three search endpoints differ only in their last path segment: news, channel or video.
     */
    public static final String API_SEARCH_NEWS = HOST_CURRENT + API_SEARCH_NEWS_ACTION;

    /**
     * Search channel list.
     */
	public static final String API_SEARCH_CHANNEL_ACTION = "/search/channel";
    public static final String API_SEARCH_CHANNEL = HOST_CURRENT + API_SEARCH_CHANNEL_ACTION;

    /**
     * Search video list.
     */
	public static final String API_SEARCH_VIDEO_ACTION = "/search/video";
    public static final String API_SEARCH_VIDEO = HOST_CURRENT + API_SEARCH_VIDEO_ACTION;

	/********************************* user *********************************/

    /**
     * Register user.
     */
	public static final String API_USER_REGISTER_ACTION = "/user/reg";
    /**
     * User endpoints below mostly share the /user prefix; the favourite and subscription list
     * endpoints do not.
     */
    public static final String API_USER_REGISTER = HOST_CURRENT + API_USER_REGISTER_ACTION;

    /**
     * User login.
     */
	public static final String API_USER_LOGIN_ACTION = "/user/login";
    /**
     * Resolves to the base plus /user/login.
     */
    public static final String API_USER_LOGIN =  HOST_CURRENT + API_USER_LOGIN_ACTION;

	/**
     * Get user info.
     */
	public static final String API_USER_INFO_ACTION = "/user/info";
    public static final String API_USER_INFO =  HOST_CURRENT + API_USER_INFO_ACTION;

    /**
     * Add subscribe.
     */
	public static final String API_USER_ADD_SUB_ACTION = "/user/sub";
    /**
     * Adding and deleting a subscription use separate paths, /user/sub and /user/delsub, rather
     * than one path with a flag.
     */
    public static final String API_USER_ADD_SUB = HOST_CURRENT + API_USER_ADD_SUB_ACTION;

    /**
     * Delete subscribe.
     */
	public static final String API_USER_DEL_SUB_ACTION = "/user/delsub";
    public static final String API_USER_DEL_SUB = HOST_CURRENT + API_USER_DEL_SUB_ACTION;

    /**
     * Add favourite.
     */
	public static final String API_USER_ADD_FAV_ACTION = "/user/fav";
    /**
     * Same pattern for favourites: /user/fav adds and /user/delfav deletes.
     */
    public static final String API_USER_ADD_FAV = HOST_CURRENT + API_USER_ADD_FAV_ACTION;

    /**
     * Delete favourite.
     */
	public static final String API_USER_DEL_FAV_ACTION = "/user/delfav";
    public static final String API_USER_DEL_FAV = HOST_CURRENT + API_USER_DEL_FAV_ACTION;

    /**
     * Get favourite news list.
     */
	public static final String API_USER_FAV_NEWS_LIST_ACTION = "/fav/news/list";
    /**
     * Favourite lists start at /fav, not /user, unlike the add and delete endpoints.
     */
    public static final String API_USER_FAV_NEWS_LIST = HOST_CURRENT + API_USER_FAV_NEWS_LIST_ACTION;

    /**
     * Get favourite video list.
     */
	public static final String API_USER_FAV_VIDEO_LIST_ACTION = "/fav/video/list";
    public static final String API_USER_FAV_VIDEO_LIST = HOST_CURRENT + API_USER_FAV_VIDEO_LIST_ACTION;

    /**
     * Get subscribe live list.
     */
	public static final String API_USER_SUB_LIVE_LIST_ACTION = "/sub/live/list";
    /**
     * Subscription lists likewise start at /sub.
     */
    public static final String API_USER_SUB_LIVE_LIST = HOST_CURRENT + API_USER_SUB_LIVE_LIST_ACTION;

    /**
     * Get subscribe video list.
     */
	public static final String API_USER_SUB_VIDEO_LIST_ACTION = "/sub/video/list";
    public static final String API_USER_SUB_VIDEO_LIST = HOST_CURRENT + API_USER_SUB_VIDEO_LIST_ACTION;

    /**
     * Get back password.
     */
	public static final String API_USER_FORGET_PASSWORD_ACTION = "/user/pwd/findback";
    /**
     * Resolves to the base plus /user/pwd/findback, one level deeper than the other user paths.
     */
    public static final String API_USER_FORGET_PASSWORD = HOST_CURRENT + API_USER_FORGET_PASSWORD_ACTION;

	/********************************* game *********************************/

	/**
     * Get game list.
     */
	public static final String API_GAME_LIST_ACTION = "/game/list";
    /**
     * Resolves to the base plus /game/list.
     */
    public static final String API_GAME_LIST =  HOST_CURRENT + API_GAME_LIST_ACTION;

	/********************************* video *********************************/

    /**
     * Get video list.
     */
    public static final String API_VIDEO_LIST_ACTION = "/game/video/list";
    /**
     * Although it sits in the video section, this URL resolves under /game: base plus
     * /game/video/list.
     */
    public static final String API_VIDEO_LIST =  HOST_CURRENT + API_VIDEO_LIST_ACTION;

    /**
     * Get video index.
     */
    public static final String API_VIDEO_INDEX_ACTION = "/video/index";
    /**
     * The remaining video endpoints share the /video prefix.
     */
    public static final String API_VIDEO_INDEX = HOST_CURRENT + API_VIDEO_INDEX_ACTION;

    /**
     * Get rank video list.
     */
    public static final String API_VIDEO_RANK_ACTION = "/video/rank";
    public static final String API_VIDEO_RANK = HOST_CURRENT + API_VIDEO_RANK_ACTION;

    /**
     * Get video detail.
     */
    public static final String API_VIDEO_DETAIL_ACTION = "/video/detail";
    public static final String API_VIDEO_DETAIL = HOST_CURRENT + API_VIDEO_DETAIL_ACTION;

    /**
     * Get video url.
     */
    public static final String API_VIDEO_URL_ACTION = "/video/url";
    public static final String API_VIDEO_URL = HOST_CURRENT + API_VIDEO_URL_ACTION;

    /**
     * Get about video list.
     */
    public static final String API_VIDEO_ABOUT_ACTION = "/video/about";
    public static final String API_VIDEO_ABOUT = HOST_CURRENT + API_VIDEO_ABOUT_ACTION;

	/********************************* news *********************************/

    /**
     * Get news list.
     */
    public static final String API_NEWS_LIST_ACTION = "/news/list";
    /**
     * All three news endpoints share the /news prefix.
     */
    public static final String API_NEWS_LIST = HOST_CURRENT + API_NEWS_LIST_ACTION;

    /**
     * Get news index.
     */
    public static final String API_NEWS_INDEX_ACTION = "/news/index";
    public static final String API_NEWS_INDEX = HOST_CURRENT + API_NEWS_INDEX_ACTION;

    /**
     * Get news detail.
     */
    public static final String API_NEWS_DETAIL_ACTION = "/news/detail";
    public static final String API_NEWS_DETAIL = HOST_CURRENT + API_NEWS_DETAIL_ACTION;

	/********************************* quiz *********************************/

	/**
	 * Get quiz list.
	 */
	public static final String API_QUIZ_INDEX_ACTION = "/quiz/index";
	/**
	 * Resolves to the base plus /quiz/index.
	 */
	public static final String API_QUIZ_INDEX = HOST_CURRENT + API_QUIZ_INDEX_ACTION;

	/**
	 * Get quiz record list.
	 */
	public static final String API_QUIZ_RECORD_ACTION = "/quiz/record";
	public static final String API_QUIZ_RECORD = HOST_CURRENT + API_QUIZ_RECORD_ACTION;

	/**
	 * Get quiz detail.
	 */
	public static final String API_QUIZ_DETAIL_ACTION = "/quiz/detail";
	public static final String API_QUIZ_DETAIL = HOST_CURRENT + API_QUIZ_DETAIL_ACTION;

	/**
	 * Bet.
	 */
	public static final String API_QUIZ_BET_ACTION = "/quiz/bet";
	/**
	 * All four quiz endpoints share the /quiz prefix; this one resolves to the base plus
	 * /quiz/bet.
	 */
	public static final String API_QUIZ_BET = HOST_CURRENT + API_QUIZ_BET_ACTION;
}
