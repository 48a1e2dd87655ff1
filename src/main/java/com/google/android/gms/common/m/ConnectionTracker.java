/*
 * Wraps service binding and unbinding for callers that share one tracker from the static accessor.
 * Binding always goes through the five-argument method. When the intent names a component whose
 * package ClientLibraryUtils.zzc flags, that method logs it as stopped and returns false instead
 * of binding. Unbinding goes straight to the context.
 */
package com.google.android.gms.common.m;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.ClientLibraryUtils;

public class ConnectionTracker
{
	/**
	 * Volatile so that a thread skipping the lock in a() sees a fully constructed instance once b
	 * is set.
	 */
	private static volatile ConnectionTracker b;
	/**
	 * Lock object that guards the first creation of b.
	 */
	private static final Object               a = new Object();

	private ConnectionTracker()
	{
	}

	/**
	 * Returns the lazily created shared instance.
	 */
	public static ConnectionTracker a()
	{
		if (b == null)
		{
			synchronized (a)
			{
				// Checked again inside the lock because another thread may have created the
				// instance between the first check and taking the lock.
				if (b == null)
				{
					b = new ConnectionTracker();
				}
			}
		}
		return b;
	}

	@SuppressLint("UntrackedBindService")
	public void a(Context context, ServiceConnection serviceConnection)
	{
		context.unbindService(serviceConnection);
	}

	public boolean a(Context context, Intent intent, ServiceConnection serviceConnection, int flags)
	{
		// Passes the context's class name as the invocation name, which the overload below
		// ignores.
		return a(context, context.getClass().getName(), intent, serviceConnection, flags);
	}

	/**
	 * Binds the intent to the connection, refusing when the target component's package is stopped.
	 * The invocation name is not used.
	 */
	public final boolean a(Context context, String invocation, Intent intent, ServiceConnection serviceConnection, int flags)
	{
		ComponentName componentName = intent.getComponent();
		// Intents without an explicit component skip the package check and bind directly.
		if (componentName != null && ClientLibraryUtils.zzc(context, componentName.getPackageName()))
		{
			Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
			return false;
		}

		return context.bindService(intent, serviceConnection, flags);
	}
}
