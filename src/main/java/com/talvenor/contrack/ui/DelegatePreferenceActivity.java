package com.talvenor.contrack.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * Routes content views, menu inflation, the action bar and lifecycle events through one
 * AppCompatDelegate, so a PreferenceActivity can host a support Toolbar.
 */
public abstract class DelegatePreferenceActivity extends PreferenceActivity{

    private AppCompatDelegate delegate;

    /**
     * Created on first use and then reused, so every override below talks to the same delegate
     * instance.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.a(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().d();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    public MenuInflater getMenuInflater() {
        return getDelegate().c();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // These delegate calls come before super.onCreate; keep that order when adding setup here.
        getDelegate().e();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    protected void onPostResume() {
        super.onPostResume();
        getDelegate().h();
    }

    protected void onStop() {
        super.onStop();
        getDelegate().j();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    /**
     * The setContentView and addContentView overrides never call super, so content is only ever
     * attached through the delegate.
     */
    public void setContentView(int layoutResID) {
        getDelegate().c(layoutResID);
    }

    public void setContentView(View view) {
        getDelegate().a(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    public void invalidateOptionsMenu() {
        getDelegate().f();
    }
}
