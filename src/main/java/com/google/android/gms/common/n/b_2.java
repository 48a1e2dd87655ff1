package com.google.android.gms.common.n;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

public class b_2
{
	private final Context a;

	public b_2(Context context)
	{
		this.a = context;
	}

	public int a(String permission)
	{
		return a.checkCallingOrSelfPermission(permission);
	}

	public int a(String permission, String packageName)
	{
		return a.getPackageManager().checkPermission(permission, packageName);
	}

	public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException
	{
		return a.getPackageManager().getApplicationInfo(packageName, flags);
	}

	/**
	 * Returns whether the calling process is an instant app. Calls from this process use the
	 * cached a_2 check. Other callers are looked up by uid only when PlatformVersion.isAtLeastO()
	 * holds, otherwise the result is false.
	 */
	public boolean a()
	{
		if (Binder.getCallingUid() == Process.myUid())
		{
			return a_2.a(a);
		}

		if (PlatformVersion.isAtLeastO())
		{
			String packageNameFromUid = a.getPackageManager().getNameForUid(Binder.getCallingUid());
			// A uid without a package name counts as not instant.
			if (packageNameFromUid != null)
				return (a.getPackageManager().isInstantApp(packageNameFromUid));
		}

		return false;
	}

	/**
	 * Checks whether the package belongs to the uid: through
	 * {@link AppOpsManager#checkPackage(int, String)} where PlatformVersion.isAtLeastKitKat() holds,
	 * otherwise by searching the packages of the uid for the given package name.
	 *
	 * @param uid     The uid to check against.
	 * @param pkgName The package name to check for.
	 * @return {@code true} if the package belongs to the uid otherwise {@code false}
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final boolean a(int uid, String pkgName)
	{
		if (PlatformVersion.isAtLeastKitKat())
		{
			try
			{
				AppOpsManager appOpsManager = (AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE);
				// checkPackage throws SecurityException when the package does not belong to the
				// uid, so returning normally means a match.
				appOpsManager.checkPackage(uid, pkgName);
				return true;
			}
			catch (SecurityException ex)
			{
				return false;
			}
		}
		else
		{
			String[] packageNamesForUid = a.getPackageManager().getPackagesForUid(uid);

			// A null package name, or a uid with no packages, never matches.
			if (pkgName == null || packageNamesForUid == null)
				return false;

			for (int i = 0; i < packageNamesForUid.length; i++)
			{
				if (pkgName.equals(packageNamesForUid[i]))
					return true;
			}

			return false;
		}
	}

	public PackageInfo b(String packageName, int flags) throws PackageManager.NameNotFoundException
	{
		return a.getPackageManager().getPackageInfo(packageName, flags);
	}

	public CharSequence b(String packageName) throws PackageManager.NameNotFoundException
	{
		PackageManager packageManager = a.getPackageManager();
		// The label comes from the application info fetched with flags 0. An unknown package
		// throws NameNotFoundException.
		return packageManager.getApplicationLabel(a.getPackageManager().getApplicationInfo(packageName, 0));
	}
}
