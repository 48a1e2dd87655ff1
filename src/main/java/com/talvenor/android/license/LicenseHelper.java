/*
 * Keeps a licence flag in the default shared preferences, starts BillingActivity to check or buy a
 * product, and decides when a new check is due. Two stored timestamps work together: "latency"
 * spaces checks at least a day apart, and "lag", written by saveLagTimestamp, opens a three-day
 * window in which no check is due. isLicenseCheckDue asks both, and BillingActivity calls
 * setLicenseFlag with the outcome. All methods are static and read the application's default
 * preferences, so any Context of the app sees the same state.
 */
package com.talvenor.android.license;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class LicenseHelper {
	
	// Latency (in days) between two licence checks
	private static final int LATENCY_CHECK = 1;
	
	// Days after the saved "lag" timestamp before it expires
	private static final int TRIAL_PERIOD = 3;
	
	/**
	 * The extra keys written here are the ones BillingActivity reads in onCreate, so the names
	 * must stay in step. The caller's onActivityResult receives 3, 4 or 5 under requestCode.
	 */
	public static void startBilling(Activity activity, int mode, String licenseKey, String productId, int requestCode) {
		Intent intent = new Intent(activity, BillingActivity.class);
		intent.putExtra("licenseKey", licenseKey);
		intent.putExtra("productId", productId);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void setLicenseFlag(Context context, boolean hasLicense) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Writes only when the value changes. commit() is synchronous, so the flag is already
        // stored when this returns. A missing key counts as false.
        if (hasLicense != preferences.getBoolean("lflag", false)) {
        	preferences.edit().putBoolean("lflag", hasLicense).commit();
        }
	}
	
	@SuppressLint("WrongConstant")
	public static boolean hasValidSignature(Context context) {
		// Check signature
		String contextPkgName = context.getPackageName();
		String licensePkgName = contextPkgName + ".license";
		boolean valid = false;
		try { 
		    // Compares the app's signing certificate with that of the companion package named by
		    // appending ".license". Any result other than SIGNATURE_MATCH, including an
		    // uninstalled companion, leaves valid false, and so does any exception after it is
		    // logged.
		    int match = context.getPackageManager().checkSignatures(contextPkgName, licensePkgName);
		    if (match == PackageManager.SIGNATURE_MATCH) {
		        valid = true;
		    }
		} catch (Exception e) {
		    Log.e(contextPkgName, "LF: " + e.getMessage());
		}
		return valid;
	}
	
	private static boolean isLatencyElapsed(SharedPreferences preferences) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long timeOfLastCheck = preferences.getLong("latency", 0);
        // The first call only records the current time. This means the first call to
        // isLicenseCheckDue is never due.
        if (timeOfLastCheck == 0) {
            // No check stored yet, so store the current time and return false
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("latency", currentTime);
            editor.apply();
        } else {
            calendar.setTimeInMillis(timeOfLastCheck);
            // Adding to DAY_OF_MONTH rolls over month and year ends. For example, a check stored
            // on the 31st at 10:00 gives true only after 10:00 on the 1st of the next month. The
            // stored time is not changed here, so every later call also gives true until the key
            // is reset.
            calendar.add(Calendar.DAY_OF_MONTH, LATENCY_CHECK);
            
            // If the latency has elapsed, check license once again
            if (currentTime > calendar.getTimeInMillis()) {
                result = true;
            }
        }
        return result;
	}
	
	public static Intent createMainActivityIntent(Context context) {
		String currentPackage = context.getPackageName();
		String contextPkgName = currentPackage + ".license";
		
		Intent intent = new Intent();
		// Builds an explicit component in the companion package. For package a.b the target is
		// a.b.license/a.b.license.MainActivity, with action a.b.actions.LV.
		intent.setClassName(contextPkgName, contextPkgName + ".MainActivity");
		intent.setAction(currentPackage + ".actions.LV");
		intent.addCategory("CATEGORY_DEFAULT");
		return intent;
	}
	
	private static boolean isTrialExpired(SharedPreferences preferences) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long timeOfLastRun = preferences.getLong("lag", 0);
		// Without a saved "lag" time the period counts as expired, so only the latency rule
		// decides.
		if (timeOfLastRun == 0) {
			// No timestamp stored yet
			result = true;
		} else {
            calendar.setTimeInMillis(timeOfLastRun);
            // True once more than three days have passed since the saved time, compared to the
            // millisecond.
            calendar.add(Calendar.DAY_OF_MONTH, TRIAL_PERIOD);
            if (currentTime > calendar.getTimeInMillis()) {
            	// The period has elapsed
            	result = true;
            }
		}
        return result;
	}
	
	public static boolean isLicenseCheckDue(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // && short-circuits, so isTrialExpired runs only after the latency has elapsed. The very
        // first call returns false because it only stores the "latency" time.
        return isLatencyElapsed(preferences) && isTrialExpired(preferences);
	}

	public static void saveLagTimestamp(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites any earlier value. isTrialExpired then reports not expired for the next three
        // days.
        editor.putLong("lag", new Date().getTime());
        editor.apply();
	}
}
