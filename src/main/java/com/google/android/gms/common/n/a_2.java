package com.google.android.gms.common.n;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class a_2
{
	private static Context a;
	private static Boolean b;

	public static synchronized boolean a(Context context)
	{
		Context applicationContext = context.getApplicationContext();
		// The cached answer is reused only for the same application context. A different context
		// recomputes and replaces the cache.
		if (a != null && b != null && a == applicationContext)
		{
			return b;
		}

		b = null;
		boolean isInstantApp = false;

		if (PlatformVersion.isAtLeastO())
		{
			isInstantApp = applicationContext.getPackageManager().isInstantApp();
		}
		else
		{
			try
			{
				// When PlatformVersion.isAtLeastO() is false, being able to load this runtime class
				// marks the app as instant.
				context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
				isInstantApp = true;
			}
			catch (ClassNotFoundException ignored)
			{
				// without the runtime class this is not an instant app
			}
		}

		b = isInstantApp;
		a = applicationContext;

		return b;
	}
}
