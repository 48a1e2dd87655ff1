package com.talvenor.android.license;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

// Result codes: 3 = purchased, 4 = not purchased, 5 = billing unavailable or error
public class BillingActivity extends Activity implements BillingProcessor.IBillingHandler {

    /**
     * Comes from the intent extra and is passed unchanged to the BillingProcessor constructor.
     */
    private String licenseKey;

    /**
     * The product to check or buy; a missing extra leaves it null.
     */
    private String productId;

    /**
     * Stays null when onCreate finishes early, which is why onDestroy tests it.
     */
    private BillingProcessor billing;
    
    // 0 = check an existing purchase, 1 = start a purchase
    private int mode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for results that are not from the billing flow; those
        // go to the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.licenseKey = getIntent().getStringExtra("licenseKey");
		this.productId = getIntent().getStringExtra("productId");
		// The default of 0 means a check runs when the caller gives no mode.
		this.mode = getIntent().getIntExtra("mode", 0);

		if (!BillingProcessor.isIabServiceAvailable(this)) {
			Toast.makeText(this, StringIds.iab_unavailable, Toast.LENGTH_LONG).show();
			// Result 5 tells the caller that billing could not start, and the early return skips
			// creating the processor.
			setResult(5);
			finish();
			return;
		}
		
		// Passing this as the handler routes every billing callback below to this activity.
		// onBillingInitialized arrives after construction, not inside onCreate.
		this.billing = new BillingProcessor(this, licenseKey, "YOUR_MERCHANT_ID", this);
	}

	@Override
	public void onPurchaseHistoryRestored() {
		List<String> products = billing.listOwnedProducts();
		for (String id : products) {
			// Matches by equality, so a null productId throws here; a match only sets the flag and
			// does not finish the activity.
			if (productId.equals(id)) {
	            LicenseHelper.setLicenseFlag(this, true);
			}
		}
	}

	@Override
	public void onBillingInitialized() {
		if (mode == 0) {
			// Owned purchases are refreshed before isPurchased is asked, so the answer reflects
			// the account and not only the local cache. Either outcome sets the stored flag to
			// match and finishes with 3 or 4.
			billing.loadOwnedPurchasesFromGoogle();
			int result;
			if (billing.isPurchased(productId)) {
				LicenseHelper.setLicenseFlag(this, true);
				result = 3;
			} else {
	            LicenseHelper.setLicenseFlag(this, false);
	            result = 4;
			}
			setResult(result);
			finish();
		} else if (mode == 1) {
			// Starts the purchase flow; its outcome returns through onActivityResult to
			// onProductPurchased or onBillingError. Any mode other than 0 or 1 leaves the activity
			// open with no result set.
			billing.purchase(this, productId);
		}
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		Toast.makeText(this, StringIds.purchase_completed, Toast.LENGTH_LONG).show();
		LicenseHelper.setLicenseFlag(this, true);
		setResult(3);
		finish();
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Every billing error, whatever its code, ends with 5 and leaves the stored flag
		// unchanged.
		setResult(5);
		finish();
	}

    @Override
    public void onDestroy() {
    	if (billing != null) {
    		billing.release();
    	}
        super.onDestroy();
    }
}
