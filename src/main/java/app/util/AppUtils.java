/*
 * Static helpers shared across screens: string checks and in-place replacement on StringBuilder,
 * stream reading, package info, external storage, and intents for sharing or opening the store.
 * shareContent depends on a FileProvider declared under the package name plus ".fileprovider".
 * getExternalAppDir returns a path in the app's own external files area, which MainActivity uses
 * for exports.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

public class AppUtils {

	private static final Random random = new Random();

	public static boolean isEmpty(String value) {
		// Only null and zero length count as empty; a string of spaces is not empty.
		return value == null || value.length() == 0;
	}

	// The versionName of the context's package; "" if it cannot be read.
	public static String getAppVersion(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void openPlayStore(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static String getExternalAppDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is unavailable, so callers must check
		// for null.
		return dir == null ? null : dir.getAbsolutePath();
	}

	// Shares the file through a chooser as a content uri of the app's FileProvider.
	public static void shareContent(Activity activity, String path, String mimeType, String title, String text) {
		// The authority must match the provider in the manifest, and the file must lie under a
		// path that provider exposes, or getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the content uri without a storage permission of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (text != null)
			intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	public static String readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) != -1)
			out.write(buffer, 0, n);
		// Decodes the whole stream as UTF-8; the stream is left open for the caller.
		return out.toString("UTF-8");
	}

	public static void replaceFirst(StringBuilder sb, String from, String to) {
		int i = sb.indexOf(from);
		if (i >= 0)
			sb.replace(i, i + from.length(), to);
	}

	public static void replaceAll(StringBuilder sb, String from, String to) {
		int i = sb.indexOf(from);
		while (i >= 0) {
			sb.replace(i, i + from.length(), to);
			// The search resumes after the inserted text, so a replacement that contains from is
			// not matched again: "a" to "aa" in "a" ends with "aa".
			i = sb.indexOf(from, i + to.length());
		}
	}

	public static String randomColor() {
		// The bound gives 0 to 0xFFFFFF, and %06X pads to six digits, so 255 becomes #0000FF.
		return String.format(Locale.US, "#%06X", random.nextInt(0x1000000));
	}
}
