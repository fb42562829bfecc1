package com.dalsato.vericheck.dbcontroller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalsato.vericheck.retrofit.RetrofitClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Where the application keeps its files on external storage: the database, the per-centre
 * picture databases, finger templates and malpractice evidence.
 */
public class DbFileManager {

	static final String TAG = DbFileManager.class.getSimpleName();
	/** The shipped schema of the application database, in the assets. */
	static final String SCHEMA = "vericheck.sql";

	static File getRootFolder() {
		return new File(Environment.getExternalStorageDirectory(), "VeriCheck");
	}

	public static File dyanamicDbfile() {
		return new File(new File(getRootFolder(), "Database"), "vericheck.db");
	}

	/** The picture database of one centre, named by the centre id. */
	public static String fetchDynamicPixDbfile(String centreId) {
		return new File(new File(getRootFolder(), "Pictures"), centreId + ".db").getAbsolutePath();
	}

	public static File getConfigFile() {
		return new File(getRootFolder(), "config.txt");
	}

	public static File getFingerTemplateFolder() {
		return new File(getRootFolder(), "FingerTemplates");
	}

	public static File getMalpracticeFolder() {
		return new File(getRootFolder(), "Malpractice");
	}

	public static String GetDeviceTrackeServiceURL() {
		return RetrofitClient.getBaseUrl() + "DeviceTracker";
	}

	/**
	 * Makes the folders and, when it is missing, the empty database from the shipped schema.
	 * False when a folder or the database cannot be made.
	 */
	public static boolean createInitizationFolders(Context context) {
		File[] folders = { dyanamicDbfile().getParentFile(), new File(getRootFolder(), "Pictures"),
				getFingerTemplateFolder(), getMalpracticeFolder() };
		for (File folder : folders) {
			if (!folder.exists() && !folder.mkdirs()) {
				Log.e(TAG, "Cannot create " + folder);
				return false;
			}
		}
		if (dyanamicDbfile().exists())
			return true;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dyanamicDbfile(), null);
			for (String statement : readSchema(context, SCHEMA).split(";")) {
				if (!statement.trim().isEmpty())
					db.execSQL(statement);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			dyanamicDbfile().delete();
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	static String readSchema(Context context, String name) throws java.io.IOException {
		StringBuilder schema = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().startsWith("--"))
					schema.append(line).append('\n');
			}
		}
		return schema.toString();
	}

	/** A device whose clock was never set reports a year before the application existed. */
	public static boolean CheckIfDeviceDateSet() {
		return Calendar.getInstance().get(Calendar.YEAR) >= 2019;
	}

	/**
	 * The device id and serial number; needs READ_PHONE_STATE. From Android 10 an ordinary app may
	 * not read the hardware id, and the Android id stands in for it.
	 */
	public static DeviceTracker getDeviceId(Context context) {
		DeviceTracker tracker = new DeviceTracker();
		try {
			tracker.setDeviceid(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (SecurityException e) {
			tracker.setDeviceid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		tracker.setDeviceSerialNo(Build.SERIAL);
		return tracker;
	}
}
