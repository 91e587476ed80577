/*
 * Looks up a stored user ID in two places: first the app's private preferences, then a properties
 * file in a per-package folder on external storage. getUserId accepts a value only if it matches
 * REG_UUID, which is exactly 15 digits. A valid value found in the file is copied back into the
 * preferences, so later lookups are answered from there. saveUserIdAll writes the preferences
 * first and then the file. When neither place holds a matching value, getUserId returns an empty
 * string rather than null.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Reads and stores the user ID in the preference cache and in a file on external storage.
 */
public class UserIdUtil {

    private final static String USER_SD_FILE_NAME = "init.properties";
    private final static String USER_ID= "user_id";
    
    
    /**
     * <p>获取UUID</p>
     * @param context
     * @return
     */
    public static String getUserId(Context context) {
    	// Stays empty unless a source yields a matching ID, so callers get "" and never null.
    	String userId ="";
    	//第一步：获取缓存中的设备ID
        String userId_cache = getUserIdinCache(context);
        // A null or malformed cached value, such as a 14-digit string, fails here and the lookup
        // falls through to the file.
        boolean isIntact_cache = checkUserIdIntact(userId_cache);
        if(isIntact_cache){
            userId = userId_cache;
        }else{
        	//第二步：获取缓存文件中的设备ID
            String userId_file = getUserIdinFile(context);
            // The file copy is written back into the preferences, so the next call is answered
            // without touching external storage.
            boolean isIntact_file = checkUserIdIntact(userId_file);
            if(isIntact_file){
            	userId = userId_file;
            	//第三步：将UUID更新到缓存中
            	saveUserIdInCache(context, userId);
            }
        }
        return userId;
    }
    
    /**
     * The value is stored as given; getUserId ignores it later unless it matches REG_UUID.
     */
    public static void saveUserIdAll(Context context, String userId){
    	saveUserIdInCache(context, userId);
    	// This write does nothing when external storage is not mounted, so only the preference
    	// copy may exist.
    	saveUserIdInFile(userId, context);
    }
    

    /**
     * <p>缓存中保存一个UUID值</p>
     * @param context
     * @param userId
     */
    private static void saveUserIdInCache(Context context, String userId){
        SharedPreferences.Editor cache = context.getSharedPreferences(UtilConstants.USER_CACHE, Context.MODE_PRIVATE).edit();
        cache.putString(USER_ID, userId);
        // commit() writes synchronously, so the value is on disk before this method returns.
        cache.commit();
    }
    
    /**
     * <p>获取缓存中的UUID</p>
     * @param context
     * @return
     */
    private static String getUserIdinCache(Context context){
        SharedPreferences share=context.getSharedPreferences(UtilConstants.USER_CACHE, Context.MODE_PRIVATE); 
        // Returns null when no ID has been stored; checkUserIdIntact treats that as missing.
        return share.getString(USER_ID, null);
    }
    
    /**
     * <p>将UUID保存到缓存目录文件中</p>
     * @param userId
     * @param context
     */
    private static void saveUserIdInFile(String userId, Context context){
    	if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){  
            return;
        }    	
    	String packageName = CommonUtil.getPackageName(context);
        String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path is <external root>/<package name>/init.properties, the same path
        // getUserIdinFile reads.
        String path = sd_path + "/" + packageName + "/" + USER_SD_FILE_NAME;
        File file = new File(path);
        if(!file.exists()){
        	String filePath = sd_path + "/" + packageName;
        	File fileP = new File(filePath);
        	if(!fileP.exists()){
        		// mkdir creates only this one folder level under the external storage root.
        		fileP.mkdir();
        	}
        	try {
				file.createNewFile();
			} catch (IOException e) {
				// If the file cannot be created, the ID is not written to storage at all.
				return;
			}
        }
        
    	Properties prop = new Properties();
		OutputStream fos = null;
		try {
			// Opening the stream truncates the file, so afterwards it holds only the user_id entry
			// set below.
			fos = new FileOutputStream(path);
			prop.setProperty(USER_ID, userId);
			// Even with an empty comment, store() writes a comment line and a timestamp line
			// before the entry.
			prop.store(fos, "");
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		} catch (Exception e) {
		} finally{
			// Exceptions from opening or writing are dropped; the stream is closed here whenever
			// it was opened.
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
    }

    /**
     * <p>读取缓存目录文件</p>
     * @param context
     * @return
     */
    private static String getUserIdinFile(Context context){
    	String userId = null;
    	// Returns null, not "", when storage is unavailable or the file is absent; getUserId
    	// handles both cases the same way.
    	if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){  
            return userId;
        } 
		String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	String packageName = CommonUtil.getPackageName(context);
    	String path = sd_path + "/" + packageName + "/" + USER_SD_FILE_NAME;
        File file = new File(path);
        if(file.exists()){
        	Properties prop = new Properties();
	    	try {
			  InputStream in = new FileInputStream(path);
			  try {
			    prop.load(in);
			  } finally {
			    // The inner finally closes the stream even when load() throws; the outer catch
			    // then leaves userId null.
			    in.close();
			  }
			  // This is null when the file has no user_id key.
			  userId = prop.getProperty(USER_ID);
			} catch (Exception e) {
			}
        }
        return userId;
    }
    
    /**
     * 验证当前的用户ID的完整性
     * @param userId
     * @return
     */
    private static boolean checkUserIdIntact(String userId){
	    // The null check comes first because Pattern.matches would throw on a null input.
	    if(userId==null){
	        return false;
	    }
	    // The whole string must match, so a 16-digit string or one with spaces fails.
	    return  Pattern.matches(UtilConstants.REG_UUID, userId);
    }

}
