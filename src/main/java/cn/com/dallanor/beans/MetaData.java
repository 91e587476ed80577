/*
 * Parses the stored JSON configuration string read through MetaDataUtil into one shared object,
 * split into profile, framework, content, ad and info sections. getInstance stores the first
 * non-null Context in a static field and builds the single instance lazily. The constructor does
 * all the parsing, so every getter only returns what was read at that time. update parses whatever
 * string is stored now and copies each field into the existing instance, so holders of the object
 * see the new configuration without fetching it again.
 */
package cn.com.dallanor.beans;

import android.content.Context;

import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.MetaDataUtil;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaData {
	
	/**
	 * Static so that the private constructor and getUserId can reach it; it keeps the first
	 * non-null Context passed to getInstance, and later arguments are ignored.
	 */
	private static Context context;
	
	private static MetaData instance = null;
	
	private JSONObject profile;

	private JSONArray tabs;
	private String title;
	private String logo;
	private JSONObject splashPage;
	private JSONObject aboutPage;
	private String frontPage;
	private JSONObject warningPage;
	
	private JSONArray hotLink;
	/**
	 * Filled with optInt, so a missing or non-numeric value becomes 0, as does liveSpan.
	 */
	private int forecastSpan;
	private int liveSpan;
	private JSONArray defaultIndex;
	
	private JSONArray items;
	private JSONObject banner;
	private JSONObject tips;
	private JSONObject background;
	
	private JSONObject valueAddedPage;
	
	private JSONArray weiboPage;
	private JSONObject upgradePage;
	private JSONObject surveyPage;
	private JSONObject newsPage;
	
	private JSONArray recommandPage;
	private JSONArray linkPage;
	
	
	private JSONArray adSwitch;
	
	private JSONArray provinceServices;
	
	/**
	 * An empty stored string returns at once, leaving every field null and both spans 0. Otherwise
	 * a missing section makes the first lookup on it throw a NullPointerException, which the catch
	 * below swallows. Fields assigned before that point keep their values and the rest stay at
	 * their defaults: with no "content" object, profile and the framework fields are set, but
	 * hotLink onward are not.
	 */
	private MetaData() {
		String metaData_down = MetaDataUtil.getMetaData(context);
		if (CommonUtil.isEmpty(metaData_down)) 
			return;
		
		try {
			JSONObject root = new JSONObject(metaData_down);
			
			JSONObject profile_json = root.optJSONObject("profile");
			JSONObject framework_json = root.optJSONObject("framework");
			JSONObject content_json = root.optJSONObject("content");
			JSONObject ad_json = root.optJSONObject("ad");
			JSONObject info_json = root.optJSONObject("info");
			
			// profile
			profile = profile_json;
			
			// framework
			tabs = framework_json.optJSONArray("tabs");
			// optString gives an empty string rather than null for an absent key, so title, logo
			// and frontPage are non-null once parsing reaches them.
			title = framework_json.optString("title");
			logo = framework_json.optString("logo");
			splashPage = framework_json.optJSONObject("splashPage");
			aboutPage = framework_json.optJSONObject("aboutPage");
			frontPage = framework_json.optString("frontPage");
			warningPage = framework_json.optJSONObject("warningPage");
			
			// content
			//   city page 
			JSONObject city_page_json = content_json.optJSONObject("cityPage");
			hotLink = city_page_json.optJSONArray("hotLink");
			forecastSpan = city_page_json.optInt("forecastSpan");
			liveSpan = city_page_json.optInt("liveSpan");
			defaultIndex = city_page_json.optJSONArray("defaultIndex");
			
			//   province service page
			JSONObject province_service_page_json = content_json.optJSONObject("provinceServicePage");
			// The JSON key is "item", while the field and getter use items.
			items = province_service_page_json.optJSONArray("item");
			banner = province_service_page_json.optJSONObject("banner");
			tips = province_service_page_json.optJSONObject("tips");
			background = province_service_page_json.optJSONObject("background");
			
			//   value added page
			valueAddedPage = content_json.optJSONObject("valueAddedPage");
			
			//   weibo page
			weiboPage = content_json.optJSONArray("weiboPage");
			
			//   upgrade page
			upgradePage = content_json.optJSONObject("upgradePage");
			
			//   survey page
			surveyPage = content_json.optJSONObject("surveyPage");
			
			//   news page
			newsPage = content_json.optJSONObject("newsPage");

			recommandPage = content_json.optJSONArray("recommandPage");
			linkPage = content_json.optJSONArray("linkPage");
			
			//   ad page
			adSwitch = ad_json.optJSONArray("adSwitch");
			
			// Last assignment, so a missing "ad" section loses only adSwitch and provinceServices,
			// and a missing "info" section loses only provinceServices.
			provinceServices = info_json.optJSONArray("provinceServices");
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The unsynchronized check skips locking once the instance exists, and syncInit checks again
	 * under the class lock so that two racing first calls build only one instance. The context
	 * must be stored first because the constructor reads it.
	 */
	public static MetaData getInstance(Context appContext) {
		if (context == null) {
			context = appContext;
		}
		
		if (instance == null) {
			syncInit();
		}
		return instance;
	}
	
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new MetaData();
		}
	}
	
	/**
	 * Parses the current stored string into a throwaway object and copies each of its fields, so
	 * the shared instance keeps its identity. If the stored string is now empty, every field is
	 * reset to null or 0. A new field must be added both to the constructor and here, or update
	 * will leave it stale.
	 */
	public void update() {
		MetaData shadow = new MetaData();
		
		profile = shadow.getProfile();
		
		tabs = shadow.getTabs();
		title = shadow.getTitle();
		logo = shadow.getLogo();
		splashPage = shadow.getSplashPage();
		aboutPage = shadow.getAboutPage();
		frontPage = shadow.getFrontPage();
		warningPage = shadow.getWarningPage();

		hotLink = shadow.getHotLink();
		forecastSpan = shadow.getForecastSpan();
		liveSpan = shadow.getLiveSpan();
		defaultIndex = shadow.getDefaultIndex();

		items = shadow.getItems();
		banner = shadow.getBanner();
		tips = shadow.getTips();
		background = shadow.getBackground();
		
		valueAddedPage = shadow.getValueAddedPage();
		weiboPage = shadow.getWeiboPage();
		upgradePage = shadow.getUpgradePage();
		surveyPage = shadow.getSurveyPage();
		newsPage = shadow.getNewsPage();
		
		adSwitch = shadow.getAdSwitch();
				
		recommandPage = shadow.getRecommandPage();
		linkPage = shadow.getLinkPage();
		
		provinceServices = shadow.getProvinceServices();
	}

	public JSONObject getProfile() {
		return profile;
	}

	public JSONArray getTabs() {
		return tabs;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public JSONObject getSplashPage() {
		return splashPage;
	}

	public JSONObject getAboutPage() {
		return aboutPage;
	}

	public String getFrontPage() {
		return frontPage;
	}
	
	public JSONObject getWarningPage() {
		return warningPage;
	}

	public JSONArray getHotLink() {
		return hotLink;
	}

	public int getForecastSpan() {
		return forecastSpan;
	}

	public int getLiveSpan() {
		return liveSpan;
	}

	public JSONArray getDefaultIndex() {
		return defaultIndex;
	}

	public JSONArray getItems() {
		return items;
	}

	public JSONObject getBanner() {
		return banner;
	}

	public JSONObject getTips() {
		return tips;
	}
	
	public JSONObject getBackground() {
		return background;
	}

	public JSONObject getValueAddedPage() {
		return valueAddedPage;
	}

	public JSONArray getWeiboPage() {
		return weiboPage;
	}

	public JSONObject getUpgradePage() {
		return upgradePage;
	}

	public JSONObject getSurveyPage() {
		return surveyPage;
	}

	public JSONObject getNewsPage() {
		return newsPage;
	}
	
	public JSONArray getAdSwitch() {
		return adSwitch;
	}

	public JSONArray getProvinceServices() {
		return provinceServices;
	}
	
	/**
	 * Looked up from the static context on each call rather than taken from the configuration.
	 */
	public String getUserId() {
		return UserIdUtil.getUserId(context);
	}
	
	public JSONArray getRecommandPage() {
		return recommandPage;
	}
	
	public JSONArray getLinkPage() {
		return linkPage;
	}
}
