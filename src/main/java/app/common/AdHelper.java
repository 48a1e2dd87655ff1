/*
 * Gathers the app's gating around pro access and runtime permissions. ensurePermission answers at
 * once when the permission is already held; otherwise it starts the system request and leaves the
 * retry to the activity's permission callback. showBuyDialog and checkLicense both reach
 * LicenseHelper with the same product and request code, so one onActivityResult branch sees either
 * outcome. loadAdBanner only reads Program.proUnlocked, so the banner reflects that flag as it
 * stood when the method ran.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.DialogHelper;
import app.res.StringIds;

import com.talvenor.android.license.LicenseHelper;
import com.talvenor.contrack.R;
import com.talvenor.contrack.ui.Program;

/**
 * Permissions, the buy-pro dialog, the licence check and the ad banner placeholder. Ads are not
 * part of this build: the banner is a plain placeholder view shown while pro is locked.
 */
public class AdHelper {

	// No licence key ships with the app; the store checks the purchase of this product.
	private static final String LICENSE_KEY = null;
	private static final String PRODUCT_ID = "pro";
	/**
	 * Shared by the buy dialog and both branches of checkLicense, so their results come back under
	 * a single code.
	 */
	private static final int LICENSE_REQUEST = 23;

	/**
	 * True when the permission is granted; otherwise asks for it (when the context is an activity)
	 * and returns false, so the caller retries from onRequestPermissionsResult.
	 */
	public static boolean ensurePermission(Context context, int requestCode, String permission, String rationale) {
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// A plain Context cannot show the system prompt, so nothing is asked and the caller just
		// gets false.
		if (context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context, new String[] { permission }, requestCode);
		}
		return false;
	}

	public static void showBuyDialog(final Activity activity) {
		DialogHelper.showTwoChoiceDialog(activity, StringIds.be_title, StringIds.be_text, StringIds.ok, StringIds.cancel,
			new OnClickListener() { public void onClick(View view) {
				// Runs only from the positive button, and passes 1 where checkLicense passes 0;
				// the negative listener is null, so cancelling starts nothing.
				LicenseHelper.startBilling(activity, 1, LICENSE_KEY, PRODUCT_ID, LICENSE_REQUEST);
			}}, null);
	}

	/**
	 * Asks the licence app when its signature matches, otherwise the store through BillingActivity;
	 * both answer with request code 23.
	 */
	public static void checkLicense(Activity activity) {
		if (LicenseHelper.hasValidSignature(activity)) {
			activity.startActivityForResult(LicenseHelper.createMainActivityIntent(activity), LICENSE_REQUEST);
		} else {
			LicenseHelper.startBilling(activity, 0, LICENSE_KEY, PRODUCT_ID, LICENSE_REQUEST);
		}
	}

	public static void loadAdBanner(Activity activity) {
		View banner = activity.findViewById(R.id.adView);
		// Layouts without an adView are skipped instead of failing.
		if (banner != null) {
			banner.setVisibility(Program.proUnlocked ? View.GONE : View.VISIBLE);
		}
	}
}
