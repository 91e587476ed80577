/*
 * Holds the endpoint URLs that the request methods in this package post to, such as CommonAPI's
 * feedback, log, metadata and notice calls. Each endpoint is a host base joined to a path, grouped
 * by host. Every value is a compile-time constant, so the Java compiler copies it into each class
 * that reads it, and changing a URL means recompiling those classes. The myspace and geo URLs
 * contain %s placeholders and must go through String.format before use. The class is
 * package-private, so only code in this package can read them.
 */
package cn.com.dallanor.api;

/**
 * API接口链接字符串
 */
class APIConstants {
	
	// common============================================

		public static final String HOST_U= "https://u1.cloudcast.example";
	    /**
	     * Unlike HOST_U, which uses https, this host and the other bases here use plain http.
	     */
	    public static final String HOST_APP = "http://app.cloudcast.example";
	    public static final String HOST_DATA= "http://data.skydata.example";
	    public static final String HOST_MYSPACE = "http://myspace0%s.cloudcast.example";
	    public static final String HOST_VIDEO = "http://video.skydata.example";
	    public static final String HOST_MSG = "http://msg.cloudcast.example";
	   
	    /**
	     * The trailing slash leaves the resource path to the caller; the weather, media and
	     * climate entries below share the same data host.
	     */
	    public static final String HOST_WEATHER = HOST_DATA + "/cwapidata/";// 天气api
	    public static final String HOST_WEATHER2 = HOST_DATA + "/cwapidatanew/";// 天气api
	    public static final String HOST_WEATHERMEDIA = HOST_DATA + "/adisubdata/";// 天气媒体接口
	    /**
	     * A complete page address rather than a prefix, so nothing is appended to it.
	     */
	    public static final String HOST_HOTCITY = HOST_DATA + "/adidata/hotcity.html";// 热点城市接口
	    public static final String HOST_CITYCLIMATE = HOST_DATA + "/cityclimate/";// 气候气象指数
	    
	    
	    // myspace===========================================
	    public static final String HOST_GETPORTRAIT = HOST_MYSPACE
	            + "/portrait/query";// 获取形象

	    /**
	     * The path is appended after the placeholder, so String.format fills only the host part
	     * and leaves /scene/query as written.
	     */
	    public static final String HOST_GETSCENE = HOST_MYSPACE
	            + "/scene/query";// 获取场景主题列表

	    public static final String HOST_PORTRAITUPLOAD = HOST_MYSPACE
	            + "/portrait/upload";// 上传形象

	    public static final String HOST_LOCALPORTRAITUPLOAD = HOST_MYSPACE
	            + "/portrait/local";// 上传本地形象

	    public static final String HOST_SCENEUPLOAD = HOST_MYSPACE
	            + "/scene/upload";// 上传场景主题

	    /**
	     * The bare myspace base: callers supply the whole path and still have to fill the %s.
	     */
	    public static final String HOST_IMAGE = HOST_MYSPACE;// 获取服饰或形象

	    public static final String HOST_VOICE = HOST_MYSPACE
	            + "/voice/";// 获取语音

	    // 意见

	    public static final String HOST_COMMENTUPLOAD = HOST_MYSPACE
	            + "/comment/upload";// 上传意见

	    public static final String HOST_GETCOMMENT = HOST_MYSPACE
	            + "/comment/query";// 获取意见

	    /**
	     * Although it carries the same comment as HOST_GETCOMMENT, this reads
	     * /scene/opinionStatistics, a different path on the same host.
	     */
	    public static final String HOST_GETCOMMENTS = HOST_MYSPACE
	            + "/scene/opinionStatistics";// 获取意见

	    public static final String HOST_LAUDUPLOAD = HOST_MYSPACE
	            + "/laud/upload";// 上传点赞
	    
	    /**
	     * Written out in full rather than built from HOST_MYSPACE, so it has no placeholder and
	     * does not follow a change to that base. It equals the base formatted with "1".
	     */
	    public static final String HOST_INSPECTLAUDED = "http://myspace01.cloudcast.example/laud/inspectLauded";  //点赞冲数判断的接口地址

	    // u
	    public static final String HOST_LOGIN = HOST_U
	            + "/mobile/login";//登录
	    public static final String HOST_REGISTER = HOST_U
	            + "/mobile/register";//注册
	    public static final String HOST_CHANGEPWD = HOST_U
	            + "/mobile/changePsw";//修改密码
	    public static final String HOST_BINDINGEMAIL = HOST_U
	            + "/mobile/bindingEmail";//邮箱绑定
	    public static final String HOST_GETUSERINFO = HOST_U
	            + "/mobile/getInfo";//获取用户信息
	    public static final String HOST_UPDATEUSERINFO = HOST_U
	            + "/mobile/updateInfo";//修改用户信息

	    public static final String HOST_THIRDPARTYLOGIN = HOST_U
	            + "/mobile/thirdpartylogin";//第三方登录
	    public static final String HOST_BOOKCITY = HOST_U
	            + "/mobile/addCity";//预定区县
	    public static final String HOST_UNBOOKCITY = HOST_U
	            + "/mobile/deleteCity";//删除区县
	    public static final String HOST_BOOKINDEX = HOST_U
	            + "/mobile/addIndex";//添加指数
	    public static final String HOST_UNBOOKINDEX = HOST_U
	            + "/mobile/deleteIndex";//删除指数

	    public static final String HOST_ADDVAS = HOST_U
	            + "/mobile/addSubscribe";//添加增值服务
	    public static final String HOST_DELETEVAS = HOST_U
	            + "/mobile/deleteSubscribe";//删除增值服务
	    public static final String HOST_BOOKEDVAS = HOST_U
	            + "/mobile/subscribes";//已订阅增值服务

	    public static final String HOST_ADDSCORE = HOST_U
	            + "/mobile/score/add.do";//积分增加
	    public static final String HOST_GETSCOREHISTORY = HOST_U
	            + "/mobile/score/history.do";//历史积分
	    
	    
	    // app==============================================
	    
	    public static final String HTTP_HOST = HOST_APP + "/smartWeather";
	    /**
	     * getMetaData posts its version, device and user fields here. When the reply has no "type"
	     * value, it saves the reply as the new metadata.
	     */
	    public static final String HOST_MetaData = HOST_APP + "/metaData";
	    
	    /**
	     * reportError posts its flat JSON error report here.
	     */
	    public static final String HOST_LOG = HOST_APP + "/app/log";
	    
	    public static final String HOST_CITYSEARCH2 = HOST_APP + "/area/search";
	   
	    public static final String HOST_AREASEARCH = HOST_APP + "/second/area/town/search.do";

	    /**
	     * uploadFeedBack sends its body here through singleQuoted, which turns the unescaped
	     * double quotes into single quotes; HOST_QUESTIONNAIRE receives the same form.
	     */
	    public static final String HOST_FEEDBACK = HOST_APP + "/second/feedback/upload";
	    
	    public static final String HOST_PLUGINUPDATE = HOST_APP + "/second/version/plugin/check";
	    
	    public static final String HOST_GETSPLASH = HOST_APP + "/second/splash/get.do";
	    
	    public static final String HOST_GETSHOWTYPES = HOST_APP + "/second/real-show/get-types.do";
	    
	    public static final String HOST_GETSHOWLIST = HOST_APP + "/second/real-show/get-list.do";
	    
	    public static final String HOST_GETSHOWDETAIL = HOST_APP + "/second/real-show/get-detail.do";
	    
	    public static final String HOST_SHOWUPDATE = HOST_APP + "/second/real-show/get-updatemsg.do";
	    
	    public static final String HOST_QUESTIONNAIRE = HOST_APP + "/second/survey/upload.do";
	    
	    public static final String HOST_GETADS = HOST_APP + "/second/ads/get-ad.do";
	    
	    /**
	     * getNotice posts here. On a SUCCESS reply it stores the largest notice id in the data
	     * array, so the next request sends that id.
	     */
	    public static final String HOST_GETNOTICE = HOST_APP + "/second/notice/get.do";  
	    
    	public static final String HOST_UPLOADMYWEATHER = HOST_APP + "/second/crowd-weather/upload2.do";  
    	
    	public static final String HOST_GETMYWEATHER = HOST_APP + "/second/crowd-weather/getmyweather.do";
    	
    	public static final String HOST_GETSTATWEATHER = HOST_APP + "/second/crowd-weather/stats.do";
    	
    	public static final String HOST_DELETEWEATHER = HOST_APP + "/second/crowd-weather/delete.do";
    	
    	public static final String HOST_GETCROWDWEATHER = HOST_APP + "/second/crowd-weather/stats/detail.do";

    	
    	//video============================================
    	
    	public static final String HOST_UPLOADVIDEO = HOST_VIDEO + "/cw-video-f/api/video/upload.do";
    	
    	/**
    	 * The video and wish endpoints all sit under the same /cw-video-f/api/ prefix on the video
    	 * host.
    	 */
    	public static final String HOST_GETNEWVIDEOS = HOST_VIDEO + "/cw-video-f/api/video/news.do";
    	
    	public static final String HOST_GETVIDEOS = HOST_VIDEO + "/cw-video-f/api/video/anchor.do";
    	
    	public static final String HOST_GETMYVIDEOS = HOST_VIDEO + "/cw-video-f/api/video/normal.do";

    	public static final String HOST_LOTTERY = HOST_VIDEO + "/cw-video-f/api/wish/lottery.do";

    	public static final String HOST_GETANCHORS = HOST_VIDEO + "/cw-video-f/api/wish/anchors.do";

    	public static final String HOST_UPLOADWISH = HOST_VIDEO + "/cw-video-f/api/wish/order.do";

    	//msg================================================
    	
	    public static final String HOST_VAS2 = HOST_MSG + "/value-add/get-service";
	    
	    /**
	     * setDailyPush posts here with weekday time t1, weekend time t2, the push city and the
	     * user id.
	     */
	    public static final String HOST_SETDAILYPUSH = HOST_MSG + "/cwinfocenterf/custom/client/set.do";
	    
	    
	    // geo=================================================
	    
	    public static final String HOST_GEO = "http://geoip.cloudcast.example/g/locate.php";
	    
	    /**
	     * Takes four %s values in the order lon, lat, date, appid, for example
	     * String.format(HOST_GEOSTR, lon, lat, date, APP_ID). String.format does no URL encoding,
	     * so the values must already be valid query text.
	     */
	    public static final String HOST_GEOSTR = "http://geoload.skydata.example/ag9/?lon=%s&lat=%s&date=%s&appid=%s";
	    
	    public static final String HOST_USERDATA = "http://3gs.cloudcast.example/statInterface";

	    public static final String APP_ID = "YOUR_APP_ID";

	}
