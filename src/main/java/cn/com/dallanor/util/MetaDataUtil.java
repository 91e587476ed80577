/*
 * Caches a JSON text in the METADATA_CACHE preferences and reads single fields from its "profile"
 * object. saveMetaData stores the text unparsed. The provinceVersion, version and softwareVersion
 * getters each call getProfileItem, which reparses the stored text on every call.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataUtil {

    private static final String METADATA = "metaData";


    /**
     * just save the profile
     * 
     * @param context
     * @param metaData
     */
    public static void saveMetaData(Context context, String metaData) {
        // Any string is accepted here; invalid JSON only shows up later as empty results from
        // getProfileItem.
        SharedPreferences.Editor editor = context.getSharedPreferences(UtilConstants.METADATA_CACHE, Context.MODE_PRIVATE).edit();
        editor.putString(METADATA, metaData);
        editor.commit();
    }

    public static String getMetaData(Context context) {
        SharedPreferences share = context.getSharedPreferences(UtilConstants.METADATA_CACHE, Context.MODE_PRIVATE);
        return share.getString(METADATA, "");
    }


    /**
     * get the profile's provinceVersion
     * 
     * @param context
     * @return
     */
    public static String getProvinceVersion(Context context) {
        return getProfileItem(context, "provinceVersion");
    }

    /**
     * get the profile's version
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        return getProfileItem(context, "version");
    }

    /**
     * get the profile's software version
     * 
     * @param context
     * @return
     */
    public static String getSoftwareVersion(Context context) {
        return getProfileItem(context, "softwareVersion");
    }


    /**
     * Example: stored text {"profile":{"version":"3"}} with itemName "version" yields "3". A
     * missing key yields "" through optString, and an empty cache, malformed JSON or a missing
     * profile object also yield "".
     */
    private static String getProfileItem(Context context, String itemName) {
        String itemValue = "";
        String metaData = getMetaData(context);
        if (!CommonUtil.isEmpty(metaData)) {
            try {
                JSONObject root = new JSONObject(metaData);
                JSONObject profile = root.optJSONObject("profile");
                if (profile != null) {
                    itemValue = profile.optString(itemName);
                }
            } catch (JSONException e) {
                return itemValue;
            }
        }
        return itemValue;
    }
}
