package cn.com.dallanor.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * tool class, mainly for data type conversion.<br>
 * 
 */
@SuppressLint("DefaultLocale")
public class CommonUtil {
	
	/**
	 * justify string object is empty not.<br>
	 * 
	 * @param obj
	 * @return true : empty;false:not empty.<br>
	 */
	public static boolean isEmpty(String obj) {
		// A string of only whitespace counts as empty.
		return (obj == null || obj.trim().length() == 0);
	}

	/**
	 * justify JSONArray object is empty not.<br>
	 * 
	 * @param obj
	 * @return true : empty;false:not empty.<br>
	 */
	public static boolean isEmpty(JSONArray obj) {
		return (obj == null || obj.length() == 0);
	}

	/**
	 * justify string array is empty not.<br>
	 * 
	 * @param obj
	 * @return true : empty;false:not empty.<br>
	 */
	public static boolean isEmpty(String[] obj) {
		return (obj == null || obj.length == 0);
	}

	/**
	 * justify Set object is empty not.<br>
	 * 
	 * @param obj
	 * @return true : empty;false:not empty.<br>
	 */
	public static boolean isEmpty(Set<?> obj) {
		return (obj == null || obj.isEmpty());
	}

	/**
	 * cut the string to at most count characters; null gives an empty
	 * string.<br>
	 * 
	 * @param value
	 * @param count
	 * @return
	 */
	public static String checkStringLength(String value, int count) {
		if (value == null) {
			return "";
		}
		// A negative count throws for any non-null value, since substring gets a negative end.
		if (value.length() <= count) {
			return value;
		}
		return value.substring(0, count);
	}

	private static final String regularEx = "#";
	/**
	 * format coord.<br>
	 * 
	 * @param coord
	 * @return
	 */
	public static String formatCoord(String coord) {
		String returnStr = "";
		try {
			BigDecimal bd = new BigDecimal(coord);
			// Example: "116.39" gives "116.3900000", and "1.123456789" gives "1.1234568". Null or
			// non-numeric input gives "".
			returnStr = bd.setScale(7, BigDecimal.ROUND_HALF_UP).toString();
		} catch (Exception e) {
			returnStr = "";
		}
		return returnStr;
	}
	
	/**
	 * JSONArray to string .<br>
	 * 
	 * @param value
	 * @return
	 */
	public static String JSONArray2Str(JSONArray value){
		return value == null ? null : value.toString();
	}

	/**
	 * string to JSONArray.<br>
	 * 
	 * @param value
	 * @return
	 */
	public static JSONArray Str2JSONArray(String value) {
		JSONArray returnJSONArray = null;
		if (!isEmpty(value)) {
			try {
				returnJSONArray = new JSONArray(value);
			} catch (JSONException e) {
			}
		}
		return returnJSONArray;
	}

	/**
	 * random int.<br>
	 * 
	 * @return
	 */
	public static int randomInt() {
		// Returns 1, 2 or 3, each equally likely.
		return (int) (Math.random() * 3 + 1);
	}

	/**
	 * string to Date.<br>
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date Str2Date(String dateStr) {
		Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Text after the date is ignored, so a full timestamp gives midnight of its day.
			// Unparsable text gives null.
			date = simpleDateFormat.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * hashSet to string.<br>
	 * 
	 * @param obj
	 * @return
	 */
	public static String HashSet2Str(HashSet<String> obj) {
		String str = "";
		if (!isEmpty(obj)) {
			Iterator<String> it = obj.iterator();
			while (it.hasNext()) {
				// Every element is followed by "#", so {"a","b"} gives "a#b#", in HashSet
				// iteration order. Str2HashSet drops the empty pieces when reading it back.
				str = str + it.next();
				str = str + regularEx;
			}
			return str;
		}
		return str;
	}

	/**
	 * string to hashSet.<br>
	 * 
	 * @param value
	 * @return
	 */
	public static HashSet<String> Str2HashSet(String value) {
		HashSet<String> returnSet = new HashSet<String>();
		if (!isEmpty(value)) {
			String[] valueTemp = value.split(regularEx);
			for (String s : valueTemp) {
				if (!isEmpty(s)) {
					returnSet.add(s);
				}
			}
			return returnSet;
		}
		return returnSet;
	}

	/**
	 * get package name(not classname).<br>
	 * 
	 * @param appContext
	 * @return
	 */
	public static String getPackageName(Context appContext) {
		return appContext.getPackageName();
	}
	
	/**
	 * convert byte[] to string. For use in signature.<br>
	 * 
	 * @param data
	 * @return
	 */
	public static String convertToHexString(byte[] data) {
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// OR with 0x100 always gives three hex digits, and substring(1) keeps the last two. So
			// each byte is exactly two lowercase digits: 0x0A gives "10a", then "0a".
			strBuffer.append(Integer.toHexString(0x100 | (0xFF & data[i])).substring(1));
		}
		return strBuffer.toString();
	}
}
