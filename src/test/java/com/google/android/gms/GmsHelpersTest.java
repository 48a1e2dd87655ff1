/*
 * Checks library helpers one at a time under Robolectric. It covers a connection tracker that
 * refuses to bind to a stopped package, the instant-app and package-ownership checks in a_2 and
 * b_2, and a binder stub l1 with its transaction codes and proxy. It also covers a list-wrapping
 * function reached by reflection and the Parcel round trip of zzez. Each test builds its own
 * inputs from the Robolectric application, and fake packages go through the shadow package manager
 * wherever a bind target is needed.
 */
package com.google.android.gms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;

import com.google.android.gms.common.m.ConnectionTracker;
import com.google.android.gms.common.n.a_2;
import com.google.android.gms.common.n.b_2;
import com.google.android.gms.internal.ads.ii1;
import com.google.android.gms.internal.ads.l1;
import com.google.android.gms.internal.ads.m1;
import com.google.android.gms.internal.ads.o11;
import com.google.android.gms.internal.ads.u1;
import com.google.android.gms.internal.nearby.zzez;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GmsHelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Installs a package whose ApplicationInfo carries the given flags, so a stopped package can
	 * be simulated. It returns an explicit intent to the component pkg + ".Service"; Robolectric
	 * records the binding without that class having to exist.
	 */
	private Intent service(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
		return new Intent().setComponent(new ComponentName(pkg, pkg + ".Service"));
	}

	@Test public void connectionTrackerRefusesStoppedPackage() {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) { }
			public void onServiceDisconnected(ComponentName name) { }
		};
		// The same connection object serves both bind attempts. The refused attempt must leave no
		// recorded binding, and the later unbind must report exactly that one connection.
		ConnectionTracker tracker = ConnectionTracker.a();
		assertFalse(tracker.a(app, service("com.stopped", ApplicationInfo.FLAG_STOPPED), connection, Context.BIND_AUTO_CREATE));
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// With flags 0 the package counts as running, so the bind succeeds and is recorded.
		assertTrue(tracker.a(app, service("com.running", 0), connection, Context.BIND_AUTO_CREATE));
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		tracker.a(app, connection);
		assertEquals(Collections.singletonList(connection), shadowOf(app).getUnboundServiceConnections());
	}

	@Test public void instantAppAndPackageChecks() {
		assertFalse(a_2.a(app));
		assertFalse(new b_2(app).a());
		app.getApplicationInfo().privateFlags |= 1 << 7; // ApplicationInfo.PRIVATE_FLAG_INSTANT
		// This wrapper returns itself as its application context while still reading app's
		// ApplicationInfo. The checks therefore see the instant flag, set just above, through a
		// context other than app.
		Context other = new ContextWrapper(app) { public Context getApplicationContext() { return this; } };
		assertTrue(a_2.a(other));
		assertTrue(new b_2(other).a());

		b_2 pm = new b_2(app);
		// pm.a holds only when the uid owns the package. The test's own uid with its own package
		// passes, while a foreign package or uid + 1 fails.
		assertTrue(pm.a(Process.myUid(), app.getPackageName()));
		assertFalse(pm.a(Process.myUid(), "com.example.other"));
		assertFalse(pm.a(Process.myUid() + 1, app.getPackageName()));
	}

	@Test public void adsAttributionBinderAndList() throws Exception {
		// The anonymous stub answers transaction 2 with N's string and transaction 3 with F0's
		// list.
		l1 stub = new l1() {
			public String N() { return "Ad by Acme"; }
			public List<u1> F0() { return Collections.emptyList(); }
		};
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		// After each transact the reply is rewound to position 0 before reading. readException
		// then consumes the status header written ahead of the result, so the reads that follow
		// land on the payload.
		assertTrue(stub.transact(2, data, reply, 0));
		reply.setDataPosition(0);
		reply.readException();
		assertEquals("Ad by Acme", reply.readString());
		// A fresh reply parcel makes the list read start at its own answer and not partway into
		// the previous one.
		reply = Parcel.obtain();
		assertTrue(stub.transact(3, data, reply, 0));
		reply.setDataPosition(0);
		reply.readException();
		assertEquals(0, reply.readArrayList(null).size());
		// An unknown code makes transact return false rather than throw.
		assertFalse(stub.transact(7, data, Parcel.obtain(), 0));

		assertNull(l1.a(null));
		// l1.a returns null for null and hands back the stub itself when given the stub.
		assertSame(stub, l1.a(stub));
		// This bare Binder forwards every call to the stub but carries no local interface. l1.a
		// therefore returns a separate object, whose N() reaches the stub only through transact.
		IBinder remote = new Binder() {
			protected boolean onTransact(int code, Parcel d, Parcel r, int flags) throws android.os.RemoteException {
				return stub.transact(code, d, r, flags);
			}
		};
		m1 proxy = l1.a(remote);
		assertNotSame(stub, proxy);
		assertEquals("Ad by Acme", proxy.N());

		// The function is the static field a of l11, read by reflection. It maps an empty list to
		// null and wraps a non-empty list in an o11 whose a() returns that very list instance.
		Field field = Class.forName("com.google.android.gms.internal.ads.l11").getDeclaredField("a");
		field.setAccessible(true);
		ii1 toList = (ii1) field.get(null);
		assertNull(toList.a(new ArrayList<Object>()));
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList("x"));
		assertSame(list, ((o11) toList.a(list)).a());
	}

	@Test public void nearbyParcelCreatorReadsBack() {
		Parcel parcel = Parcel.obtain();
		// Writing, rewinding and reading back through CREATOR shows that writeToParcel and the
		// creator agree on field order.
		new zzez(42, "Ann Lee").writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		zzez read = zzez.CREATOR.createFromParcel(parcel);
		assertEquals(42, read.getIntValue());
		assertEquals("Ann Lee", read.getStringValue());
	}
}
