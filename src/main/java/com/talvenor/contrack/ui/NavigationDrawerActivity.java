/*
 * Base activity that puts a subclass's screen inside a navigation drawer with a toolbar and a
 * drawer toggle. The drawer menu opens the other screens, and a static field remembers which
 * top-level item to check again on resume. The activity also tracks a license flag read from
 * shared preferences: it shows or hides the buy item from that flag, refreshes it after a
 * license-check result, and starts a license check when a purchase-update broadcast arrives while
 * the activity is resumed.
 */
package com.talvenor.contrack.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.UiHelper;
import app.common.AdHelper;
import com.talvenor.android.license.LicenseHelper;
import com.talvenor.contrack.R;
import com.google.android.material.navigation.NavigationView;

public  abstract class NavigationDrawerActivity extends AppCompatActivity {

    private BroadcastReceiver mPurchaseReceiver;
    private DrawerLayout drawer;
    private NavigationView navigationView;

    /**
     * Must be called after onCreate has set the drawer layout; it replaces the content stub with
     * the subclass's layout, and the stub can only be inflated once.
     */
    protected void inflateContent(int layoutResId)
    {
        ViewStub contentStub = (ViewStub)findViewById(R.id.content);
        contentStub.setLayoutResource(layoutResId);
        contentStub.inflate();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles only request code 23. Result 1 clears the license flag, result 0 records a
        // timestamp, and in every case the flag is read again and the buy item is updated.
        if( requestCode==23)
        {
            if(resultCode==1)
            {
                LicenseHelper.setLicenseFlag(this, false);
            }
            else if(resultCode==0)
            {
                LicenseHelper.saveLagTimestamp(this);
            }
            Program.proUnlocked = Program.preferences.getBoolean("lflag", false);
            updateBuyItemVisibility();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with clear-top instead of the default back behaviour.
        UiHelper.startActivityClearTop(this, MainActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawer = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        drawer.closeDrawers();
                        Intent intent = null;
                        switch (menuItem.getItemId()){
                            case R.id.menSettings:
                                intent = new Intent(NavigationDrawerActivity.this, PreferencesActivity.class);
                                break;
                            case R.id.menReport:
                                intent = new Intent(NavigationDrawerActivity.this, ChartActivity.class);
                                break;
                            case R.id.menCategories:
                                intent = new Intent(NavigationDrawerActivity.this, CategoryActivity.class);
                                break;
                            case R.id.menHelp:
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://vendor.example/help/instructions"));
                                break;
                            case R.id.menBuy:
                                AdHelper.showBuyDialog(NavigationDrawerActivity.this);
                                break;
                            default:
                                intent = new Intent(NavigationDrawerActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                break;
                        }
                        // Only items in group grp1 become the remembered selection; any other item
                        // resets it to home, which onResume then checks.
                        selectedMenuId = (menuItem.getGroupId() == R.id.grp1) ? menuItem.getItemId() : R.id.menHome;
                        // The buy item leaves intent null, so it shows a dialog and starts no
                        // activity.
                        if(intent!=null)
                        {
                            startActivity(intent);
                        }
                        return true;
                    }
                }
        );

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_drawer, R.string.close_drawer){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Registers the toggle as the drawer listener and syncs its state so the toolbar icon
        // matches whether the drawer is open.
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Reads the license flag before setting the buy item's visibility; if the flag is missing
        // the item is shown.
        Program.proUnlocked = Program.preferences.getBoolean("lflag", false);
        updateBuyItemVisibility();

        // The receiver is only created here; it is registered in onResume and removed in onPause.
        mPurchaseReceiver = new PurchaseReceiver();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(mPurchaseReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // findItem returns null if the remembered id is not in the menu; in that case nothing is
        // checked.
        MenuItem mi = navigationView.getMenu().findItem(selectedMenuId);
        if(mi!=null){
            mi.setChecked(true);
        }

        IntentFilter iff = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(mPurchaseReceiver, iff);
    }

    private void updateBuyItemVisibility(){
        // Assumes the menu contains menBuy; visibility is the opposite of the unlocked flag.
        MenuItem mi = navigationView.getMenu().findItem(R.id.menBuy);
        mi.setVisible( !Program.proUnlocked );
    }

    /**
     * Static, so the selection is shared by every drawer activity and survives moving from one
     * screen to another.
     */
    private static int selectedMenuId;

    private class PurchaseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            AdHelper.checkLicense(NavigationDrawerActivity.this);
        }
    }
}
