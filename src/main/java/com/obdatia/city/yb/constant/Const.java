/*
 * Holds the app's string and size constants: the site base address, relative endpoint paths with
 * their query strings, broadcast action names, preference and storage folder names, and cache size
 * limits. Most endpoint paths are relative and become full addresses through uri2url, which puts
 * DOMAIN in front and the fixed huaxiwin and mv parameters behind. A few constants already embed
 * DOMAIN themselves.
 */
package com.obdatia.city.yb.constant;

import java.io.File;

public class Const {
	
	/**
	 * Base that uri2url joins in front of every relative path, and that ZHUANTI, BIAN_MING and
	 * ABOUT prefix directly.
	 */
	public static final String DOMAIN = "https://m.newsportal.example/";
	public static final String TEST_DOMAIN = "https://bbs.newsportal.example/";
	/**
	 * Ends in "&", so parameters are appended straight after it.
	 */
	public static final String LOGIN = "api/mobile/?version=1&module=yblogin&loginsubmit=yes&loginfield=auto&submodule=checkpost&lssubmit=yes&";
	public static final String GET_PLATE = "api/mobile/index.php?mobile=no&version=1&module=hotforum";
	public static final String THUMB_URL = "http://www.mediagroup.example/thumb/thumb.php?q=80&zc=1";
	public static final String SP_NAME = "ybxww";
	
	/**
	 * Relative paths like this one already hold a "?", because uri2url adds its own parameters
	 * with "&".
	 */
	public static final String CHECK_VERSION = "index.php?m=content&c=index&a=check_app_version";
	
	public static final String APK_VERSION = "apk_version";
	
	public static final String BACK_NAME = "back_name";
	/**
	 * Used as a prefix: DigestFragment appends its column number and registers for
	 * "tab_changed_action3".
	 */
	public static final String TAB_CHANGED_ACTION = "tab_changed_action";
	public static final String LOGIN_EXIT_ACTION = "login_exit_action_xx";
	public static final String LOGIN_SUCCESS_ACTION = "login_success_action";
	
	/**
	 * Ends in "fid=", so the forum id is appended directly.
	 */
	public static final String POST_GET_THREADTYPES = "api/mobile/index.php?mobile=no&version=1&module=newthread&fid=";
	
	public static final String TAB_ONE_DATASOURCE = "index.php?m=content&c=index&a=get_news";
	
	public static final String TAB_ALL_DATASOURCE = "index.php?m=content&c=index&a=get_allnews";
	
	public static final String GET_DIGEST = "index.php?m=content&c=index&a=get_journal";
	
	public static final String GET_NEWS_DETAIL = "index.php?m=content&c=index&a=get_news_detail";
	
	public static final String GET_LIFE = "index.php?m=content&c=index&a=get_life";
	
	public static final String COMMENT_LIST = "index.php?m=comment&c=index&a=inews_init";
	
	public static final String SEND_COMMENT = "index.php?m=comment&c=index&a=inews_post";
	
	public static final String REGISTER_GET_HASH = "api/mobile/index.php?version=1&module=ybregister&mod=register";
	
	public static final String REGISTER = "api/mobile/index.php?mobile=no&version=1&module=ybybregister&mod=register";
	
	public static final String WEATHER_URL = "http://www.mediagroup.example/util/weather/baidu.php?city=宜宾";
	
	public static final String My_POST = "api/mobile/?version=1&module=ybmythread";
	
	public static final String REPALY_POST = "api/mobile/?version=1&module=ybsendreply&submodule=checkpost";
	
	public static final String POST_TOPIC = "api/mobile/?version=1&module=ybnewthread&submodule=checkpost";
	
	public static final String POST_IMAGE = "api/mobile/?version=1&module=ybforumupload&type=image&simple=1";
	
	/**
	 * Derived from SP_NAME: where File.separator is "/" this is "ybxww/Db", and DB_NAME is
	 * "ybxww.db".
	 */
	public static final String DB_FOLDER_NAME = SP_NAME + File.separator + "Db";
	public static final String DB_NAME = SP_NAME + ".db";
	
	public static final String GET_NEWS_MORE = "index.php?m=content&c=index&a=get_more_news&act=media_news";
	
	public static final String COLLECT_STR = "collect_";

	public static final String ADD_FAV = "api.php?op=add_favorite";  
	public static final String GET_FAV = "index.php?m=content&c=index&a=favorite_mobile"; 
	
	public static final String MY_FAV = "index.php?m=content&c=index&a=favorite_mobile";
	
	public static final String QQ_LOGIN = "connect.php?mod=login&op=init&mobile=no&oauth_style=mobile&referer=Mobile_Android";

	/**
	 * VERSION and MV hold the same value: VERSION is sent as client_version (HttpAPI, Utils),
	 * MV as mv (uri2url and ABOUT).
	 */
	public static final String VERSION = "20160423";
	
	public static final String MV = "20160423";
	
	public static final String BAOLIAO = "index.php?m=member&c=publish&a=iospublish";
	
	/**
	 * Already absolute and ending in "id=": append the topic id, and do not pass it through
	 * uri2url, which would add DOMAIN a second time.
	 */
	public static final String ZHUANTI = DOMAIN + "index.php?m=special&c=index&a=topic&id=";
	
	public static final String BIAN_MING = DOMAIN + "index.php?m=content&c=index&a=get_menu";
	
	public static final String SEARCH = "index.php?m=search&a=app_title_search&app_name=ybxxw";

	public static final String GET_PIC_DETAIL = "index.php?m=content&c=index&a=get_news_detail";
	
	/**
	 * Builds its own full address, including the mv parameter, when the class loads.
	 */
	public static final String ABOUT = DOMAIN + "index.php?m=content&c=index&a=get_about&huaxiwin=huaxiwin&mv=" + MV;
	
	public static final String GET_PIC = "index.php?m=content&c=index&a=get_pic";
	
	public static final String FIND_BUSINESSES = "index.php?m=content&c=index&a=find_businesses";
	
	public static final String YBXWW_URL = "index.php?m=content&c=index&a=get_ybxww_url";
	
	public static final String ADV_URI = "index.php?m=content&c=index&a=get_index_poster2";
	
	public static final String WELCOME_CONFIG = "index.php?m=content&c=index&a=get_index_poster";
	
	public static final String GET_COMMENT_NUM = "index.php?m=content&c=index&a=get_comment_total";
	
	public static final String AD_IMAGE_NAME = "ad.png";
	
	/**
	 * Both folders sit under SP_NAME, beside the database folder.
	 */
	public static final String IMAGE_CACHE_FOLDER_NAME = SP_NAME + File.separator + "ImageCache";
	public static final String AD_FOLDER_NAME = SP_NAME + File.separator + "AdCache";
	
	//==========加载缓存图片文件的最大值
	public static final int MAX_CACHE_SIZE = 200 * 1024 * 1024;
	
	//==========加载图片的最大内存占用值
	public static final int MEMORY_CACHE_SIZE = 30 * 1024 * 1024;
	
	/**
	 * Example: uri2url(GET_DIGEST) gives DOMAIN +
	 * "index.php?m=content&c=index&a=get_journal&huaxiwin=huaxiwin&mv=20160423". The uri is
	 * appended as is, so a null uri becomes the text "null".
	 */
	public static String uri2url(String uri){
		StringBuffer sb = new StringBuffer();
		sb.append(DOMAIN).append(uri).append("&huaxiwin=huaxiwin&mv=").append(MV);
		return sb.toString();
	}
}
