/*
 * Gives read-only access to SQLite files that ship in the app's assets. initManager must run
 * before getManager, which otherwise returns null. getDatabase copies the asset to the database
 * path when the file is absent, opens it, and caches the handle by name, reusing it while it stays
 * open; closeDatabase closes the handle and forgets it.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases shipped in assets: each is copied to the app's database folder once, then
 * opened read-only and kept open per name until closeDatabase.
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager manager;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static synchronized void initManager(Context context) {
		if (manager == null) {
			// Stores the application context, so the singleton does not keep the caller's context
			// alive.
			manager = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/**
	 * @return the database, or null when it is not in assets.
	 */
	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		// A cached handle that was closed elsewhere is reopened rather than returned.
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(name);
		// An existing file is opened as it is and the asset is not copied again, even if the asset
		// has since changed.
		if (!file.exists() && !copyAssetsToFile(name, file)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		databases.put(name, db);
		return db;
	}

	public synchronized void closeDatabase(String name) {
		SQLiteDatabase db = databases.remove(name);
		if (db != null) {
			db.close();
		}
	}

	private boolean copyAssetsToFile(String name, File file) {
		// Copying into a side file and renaming it only on success means a failed copy leaves no
		// partial database under the real name for a later exists check to accept.
		File tmp = new File(file.getPath() + ".tmp");
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(name);
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
		// If the rename fails, false is returned and getDatabase returns null.
		return tmp.renameTo(file);
	}
}
