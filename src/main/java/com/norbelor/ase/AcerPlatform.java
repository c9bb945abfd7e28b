/*
 * Gives an Activity one static entry point for session setup, an elapsed-time check and string
 * encryption. setInstance passes the launching Intent's JSONDATA extra to TripleDesHelper, which
 * fills the three token fields and the key that encrypt and decrypt use, so it must run before
 * them. The timeout methods delegate to AppTimeSettings; when the limit has passed they open a
 * warning Activity in another package and finish the caller.
 */
package com.norbelor.ase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class AcerPlatform {

	/**
	 * Assigned in turn by TripleDesHelper.parseJsonData; if parsing fails part way, the later
	 * fields keep their old values.
	 */
	public static String ID = "";
	public static String ISAITOKEN = "";
	public static String GOOGLETOKEN = "";
	public static void setInstance(Activity activity) {
		String jsonData = "";
		Intent mintent = activity.getIntent();
		jsonData = mintent.getStringExtra("JSONDATA");
		TripleDesHelper.setJsonData(jsonData);

	}	

	public static boolean setTimeout() {
		return AppTimeSettings.setTimeout();
	}

	public static boolean isTimeout() {
		return AppTimeSettings.isTimeout();
	}

	/**
	 * Reads the stored timestamp again on each call, so a setTimeout call made just before this
	 * one resets the check.
	 */
	public static void toTimeoutActivity(Activity activity) {
		boolean isTo = AppTimeSettings.isTimeout();
		if (isTo) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.prilevik.twacer",
					"com.prilevik.twacer.WaringTimeActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("TimeOut", "acer");
			activity.startActivity(intent);
			activity.finish();
		}
	}
	/**
	 * Takes the same steps as toTimeoutActivity.
	 */
	public static void checkTimeout(Activity activity) {
		boolean isTo = AppTimeSettings.isTimeout();
		if (isTo) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.prilevik.twacer",
					"com.prilevik.twacer.WaringTimeActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("TimeOut", "acer");
			activity.startActivity(intent);
			activity.finish();
		}
	}



	public static String encrypt(String data) {
		return TripleDesHelper.encrypt(data);
	}
	
	public static String decrypt(String base64String) {
		return TripleDesHelper.decrypt(base64String);
	}
	 

	public static String getVersionName() {
		return "1.15.06.0801";
	}
}
