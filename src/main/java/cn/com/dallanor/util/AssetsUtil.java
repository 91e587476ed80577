/*
 * Looks up display text for weather codes in the bundled SQLite database: index entries, AQI
 * levels, warning texts, and names of phenomena, wind force and wind direction. Each public method
 * gets the database through AssetsDatabaseManager, runs one parameterised query per code and
 * releases the database by name. Codes joined by "|" are split, looked up one by one and rebuilt
 * in the same order as a pipe-joined string or a JSON array. Query errors are swallowed, so a
 * missing row shows up as null, an empty JSON object or the text "null".
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsUtil {

	/**
	 * The same name is passed to both getDatabase and closeDatabase, so every open is released
	 * under it.
	 */
	private static final String DB_DEFAULT = "weather_inf.db";
	// parse index information.
	private static final String SQL_INDEX = "select n.name, l.level_%1$s, it.intro_%2$s from weather_index as ind left join weahter_index_name as n on n.abbr=ind.abbr left join weather_index_level as l on l.level=ind.level left join weather_index_introduction as it on it.intro=ind.intro where ind.abbr=? and ind.number=?";
	// AQILevel information.
	private static final String SQL_AQI = "select * from weather_AQI where ? between minN and maxN";
	// parse the weather of world or phenomena of world, the number is LocationNumber or PhenomenaNumber.
	private static final String SQL_WWW = "select name_%1$s from %2$s where number=?";
	// warning information.
	private static final String SQL_WARNING = "select * from weather_warning where number=?";
	
	/**
	 * get index information.<br>
	 * it will be like <b>"i1","i2","i3",
	 * "i4":[{"ia":"","ib":"","ic":""},{"ia":"","ib":"","ic":""},]</b>.<br>
	 * 
	 * @param appContext
	 * @param abbrs
	 * @param indexObj
	 * @param language <b id="param">param</b><br> please see {@link cn.com.dallanor.constants.Constants.Language}.<br>
	 * @return
	 */
	public static JSONArray getIndexInfo(Context appContext, String[] abbrs, JSONObject indexObj, String language){
		// A null or empty abbreviation list returns null rather than an empty array, so callers
		// must tell these apart.
		if (CommonUtil.isEmpty(abbrs)){
			return null;
		}
		JSONArray indexInfo = new JSONArray();
		AssetsDatabaseManager.initManager(appContext);
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(DB_DEFAULT);
		int length = abbrs.length;
		String abbr = "";
		String number = "";
		JSONObject tempObj = null;
		for (int i=0;i<length;i++){
			abbr = abbrs[i];
			// optString yields "" for a missing key, so abbreviations absent from indexObj are
			// skipped and the result can be shorter than abbrs.
			number = indexObj.optString(abbr);
			if (!CommonUtil.isEmpty(number)){
				tempObj = getOneIndex(db, abbr, number, language);
				indexInfo.put(tempObj);
			}
		}
		// The database is released only after every abbreviation is queried, because getOneIndex
		// runs several queries on the same handle.
		mg.closeDatabase(DB_DEFAULT);
		return indexInfo;
	}

	/**
	 * get AQILevel information.<br>
	 * it will be like <b>"level":"","level_in":"","color":"","rgb":"","effect":"","measure":""</b>.<br>
	 * 
	 * @param appContext
	 * @param number
	 * @return
	 */
	public static JSONArray getAQILevelInf(Context appContext, String number){
	    if (CommonUtil.isEmpty(number)){
	    	return null;
	    }
	    JSONArray jsonArray = new JSONArray();
		AssetsDatabaseManager.initManager(appContext);
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(DB_DEFAULT);
		// Each "|"-separated value becomes one array element in order. A value that falls in no
		// AQI range gives an empty object, so "35|500" yields two objects, and the second is empty
		// if no row's minN..maxN holds 500.
		String[] numberTemp = number.split("\\|");
    	int length = numberTemp.length;
		for (int i=0;i<length;i++){
			jsonArray.put(getOneAQI(db, numberTemp[i]));
		}
		mg.closeDatabase(DB_DEFAULT);
		return jsonArray;
	}

	/**
	 * get warning introduction information.<br>
	 * 
	 * @param appContext
	 * @param number warningId.
	 * @return string with format as <b>introduction|guide</b>.<br>
	 */
	public static String getWarningInfo(Context appContext, String number){
		String returnStr = null;
		if (CommonUtil.isEmpty(number)){
			return returnStr;
		}
		AssetsDatabaseManager.initManager(appContext);
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(DB_DEFAULT);
		Cursor cursor = null;
		try{
			// Only the first matching row is read. The result joins introduction and defenseGuide
			// with "|" and stays null when no row matches or the query fails.
			cursor = db.rawQuery(SQL_WARNING, new String[]{number});
			if (cursor.moveToFirst()) {
				String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
				String defenseGuide = cursor.getString(cursor.getColumnIndex("defenseGuide"));
				returnStr = introduction + "|" + defenseGuide;
			}
		}catch(Exception e){
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			mg.closeDatabase(DB_DEFAULT);
		}
		return returnStr;
	}

	/**
	 * parse weather of world or phenomenaWorld of world, the number is LocationNumber or PhenomenaNumber.<br>
	 * it will be like <b>"phenomena day|weather night"</b>.<br>
	 * 
	 * @param appContext
	 * @param number
	 * @param language
	 * @return
	 */
	public static String parseWeather(Context appContext, String number, String language){
		return parseNum(appContext, number, language, "weather_phenomena");
	}

	/**
	 * parse windForce of world, the number is WindForceNumber.<br>
	 * it will be like <b>"4|4~5|5~6"</b>.<br>
	 * 
	 * @param appContext
	 * @param number
	 * @param language
	 * @return
	 */
	public static String parseWindForce(Context appContext, String number, String language){
		return parseNum(appContext, number, language, "weather_wind_force");
	}

	/**
	 * parse windDirection of world, the number is WindDirectionNumber.<br>
	 * it will be like <b>"north|south"</b>.<br>
	 * 
	 * @param appContext
	 * @param number
	 * @param language
	 * @return
	 */
	public static String parseWindDirection(Context appContext, String number, String language){
		return parseNum(appContext, number, language, "weather_wind_direction");
	}
	
	/**
	 * Shared by the three parse methods. tableName is formatted straight into SQL_WWW, so it must
	 * be one of their fixed table names, while the code itself is bound as a parameter.
	 */
	private static String parseNum(Context appContext, String number, String language, String tableName){
	    if (CommonUtil.isEmpty(number)){
	    	return null;
	    }
		AssetsDatabaseManager.initManager(appContext);
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(DB_DEFAULT);
		String[] numberTemp = number.split("\\|");
    	int length = numberTemp.length;
    	StringBuilder response = new StringBuilder();
    	String getStr = "";
    	for(int i=0;i<length;i++){
    		getStr = getOneName(db, tableName, numberTemp[i], language);
    		// A missing or blank name is written as the literal text "null" so positions stay
    		// aligned: for "1|99" with no row for 99, the result is the name for 1 followed by
    		// "|null".
    		if (CommonUtil.isEmpty(getStr)){
    			response.append("null");
    		}else{
    			response.append(getStr);
    		}
    		// The separator goes only between items, so n codes give n-1 pipes and no trailing
    		// one.
    		if (i<length-1){
    			response.append("|");
    		}
    	}
		mg.closeDatabase(DB_DEFAULT);
		return response.toString();
	}

	/**
	 * Builds one index entry. i1 is the abbreviation, and i4 holds one object per "|"-separated
	 * day code, with the padded code as ia and the level and introduction as ib and ic. i2 takes
	 * the name from the first day that has a row and i3 is set to "". If no day matches, i2 and i3
	 * are left out and the day objects hold only ia.
	 */
	private static JSONObject getOneIndex(SQLiteDatabase db, String abbr, String number, String language){
		JSONObject returnIndexJson = new JSONObject();
		try{
			returnIndexJson.put("i1", abbr);
			JSONArray i4 = new JSONArray();
			returnIndexJson.put("i4", i4);
			String[] indexts = number.split("\\|");
			int length = indexts.length;
			JSONObject dayObj = null;
			ArrayList<String> oneDayInfo = null;
			boolean isFirst = false;
			for (int i=0;i<length;i++){
				// The padded code, not the raw one, is both stored as ia and used in the query.
				number = checkId(indexts[i]);
				dayObj = new JSONObject();
				dayObj.put("ia", number);
				oneDayInfo = getOneDayIndex(db, abbr, number, language);
				if (oneDayInfo!=null){
					if (!isFirst){
						returnIndexJson.put("i2", oneDayInfo.get(0));
						returnIndexJson.put("i3", "");
						isFirst = true;
					}
					dayObj.put("ib", oneDayInfo.get(1));
					dayObj.put("ic", oneDayInfo.get(2));
				}
				i4.put(dayObj);
			}
		} catch (JSONException e) {
		}
		return returnIndexJson;
	}

	private static ArrayList<String> getOneDayIndex(SQLiteDatabase db, String abbr, String number, String language){
		// "zh_cn" is cut to "zh", so the columns read become level_zh and intro_zh. Any other
		// language, such as "en", is used as given, giving level_en and intro_en.
		if ("zh_cn".equals(language)){
			language = language.substring(0, 2);
		}
		ArrayList<String> oneDayInfo = null;
		Cursor cursor = null;
		try{
			// The language is formatted into the column names, while abbr and number are bound as
			// parameters. A null result means no row or a failed query.
			cursor = db.rawQuery(String.format(SQL_INDEX, language, language), new String[]{abbr, number});
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String level = cursor.getString(cursor.getColumnIndex("level_"+language));
				String intro = cursor.getString(cursor.getColumnIndex("intro_"+language));
				oneDayInfo = getArrayList(name, level, intro);
			}
		}catch(Exception e){
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return oneDayInfo;
	}
	
	private static JSONObject getOneAQI(SQLiteDatabase db, String number){
		JSONObject jsonObject = new JSONObject();
		Cursor cursor = null;
		try{
			// The code is bound to both ends of the between test, so a row whose minN..maxN range
			// contains it is chosen, and only the first such row is read.
			cursor = db.rawQuery(SQL_AQI, new String[]{number});
			if (cursor.moveToFirst()) {
				String level = cursor.getString(cursor.getColumnIndex("level"));
				String level_in = cursor.getString(cursor.getColumnIndex("level_in"));
				String color = cursor.getString(cursor.getColumnIndex("color"));
				String rgb = cursor.getString(cursor.getColumnIndex("rgb"));
				String effect = cursor.getString(cursor.getColumnIndex("effect"));
				String measure = cursor.getString(cursor.getColumnIndex("measure"));
				jsonObject.put("level", level);
				jsonObject.put("level_in", level_in);
				jsonObject.put("color", color);
				jsonObject.put("rgb", rgb);
				jsonObject.put("effect", effect);
				jsonObject.put("measure", measure);
			}
		}catch(Exception e){
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return jsonObject;
	}

	private static String getOneName(SQLiteDatabase db, String tableName, String number, String language){
		String returnStr = null;
		// This trims "zh_cn" to "zh" in the same way as getOneDayIndex, so the column read is
		// name_zh or name_en.
		if ("zh_cn".equals(language)){
			language = language.substring(0, 2);
		}
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(String.format(SQL_WWW, language, tableName), new String[]{number});
			if (cursor.moveToFirst()) {
				returnStr = cursor.getString(cursor.getColumnIndex("name_"+language));
			}
		}catch(Exception e){
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnStr;
	}

	/**
	 * Order matters, because callers read name, level and introduction at indexes 0, 1 and 2.
	 */
	private static ArrayList<String> getArrayList(String item1, String item2, String item3) {
		ArrayList<String> objArray = new ArrayList<String>();
		objArray.add(item1);
		objArray.add(item2);
		objArray.add(item3);
		return objArray;
	}

	/**
	 * Right-pads the code with "0" up to 12 characters, so "123456" becomes "123456000000". Codes
	 * of 12 or more characters are returned unchanged.
	 */
	private static String checkId(String locationNumber) {
		StringBuffer str = new StringBuffer();
		str.append(locationNumber);
		int length = 12 - locationNumber.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				str.append("0");
			}
		}
		return str.toString();
	}
}
