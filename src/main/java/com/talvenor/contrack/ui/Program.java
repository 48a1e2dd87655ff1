/*
 * Creates the process-wide singletons that other classes read through static fields: the
 * application context, the default preferences, the one ContactDatabase and the pro flag.
 */
package com.talvenor.contrack.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvenor.contrack.data.ContactDatabase;

/**
 * The application class. Its static fields are set in onCreate before any activity, service or
 * receiver runs; preferences must come before anything touches ContactHelper.
 */
public class Program extends Application {
	public static Context appContext;
	public static SharedPreferences preferences;
	public static ContactDatabase database;
	public static boolean proUnlocked;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		database = new ContactDatabase(this);
		// Read once at start from the "lflag" preference; AdHelper.loadAdBanner hides the banner
		// while it is true.
		proUnlocked = preferences.getBoolean("lflag", false);
		NotificationHelper.createNotificationChannels(this);
	}
}
