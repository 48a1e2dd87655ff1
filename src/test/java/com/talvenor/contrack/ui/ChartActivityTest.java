/*
 * Seeds contacts and interaction history, opens the report from the main drawer and reads the
 * report.html it writes to app storage, then checks that sending asks for storage permission and
 * ends in a share chooser or an error toast. Shares by status are counted over contacts, while
 * shares by method, group, priority, contact and origin are counted over interactions, as the
 * expected percentages show.
 */
package com.talvenor.contrack.ui;

import static com.talvenor.contrack.ui.Records.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.SimpleDateFormat;

import app.model.Subscription;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	private ChartActivity openReport() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menReport, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
	}

	/**
	 * Builds the expected label, count and percent cells; here the value cells use single-quoted
	 * class attributes, unlike the level cell checked separately.
	 */
	private static String row(String label, int count, String percent) {
		return "<td>" + label + "</td><td class='value'>" + count + "</td><td class='value'>" + percent + "</td>";
	}

	@Test
	public void reportHoldsTheYearsFiguresAndSendReachesTheExport() throws Exception {
		Subscription ann = track("Ann Lee", 0, null, daysAgo(5));
		Program.database.addContactCategory(ann.getId(), 1);
		Subscription bob = track("Bob Stone", 0, null, daysAgo(90));
		bob.setPriority(2);
		Program.database.updateContact(bob);
		track("Carl Diaz", 0, null, null);
		// The points 30, 15 and 10 sum to 55, the total shown next to level 2.
		history(ann.getId(), daysAgo(5), 0, 1, 30, null);
		history(ann.getId(), daysAgo(45), 1, 2, 15, null);
		history(bob.getId(), daysAgo(90), 3, 1, 10, null);

		ChartActivity report = openReport();
		assertFalse(report.isFinishing());
		String html = new String(Files.readAllBytes(report.getApplication().getFileStreamPath("report.html").toPath()), "UTF-8");
		assertTrue(html.contains("<td>" + report.getString(R.string.level) + " 2</td><td class=\"value\">55</td>"));
		SimpleDateFormat month = new SimpleDateFormat("MMM/yy");
		// 90, 45 and 5 days ago lie more than 31 days apart, so they fall in three different
		// months, listed oldest first with one point total each.
		assertTrue(html.contains("['" + month.format(daysAgo(90)) + "','" + month.format(daysAgo(45)) + "','"
			+ month.format(daysAgo(5)) + "'], ['#FF0000','#FF0000','#FF0000'], [10,15,30]"));
		// Status is over 3 contacts: Ann ok, Bob critical, Carl undefined, 1/3 each shown as 33.3
		// and zero as plain 0. The rest is over 3 interactions: Ann's two give Family, high and
		// Ann Lee 66.7, Bob's one is ungrouped and medium with priority 2, and origins 1, 2 and 1
		// give me 2 and other 1.
		String[] rows = {
			row(report.getString(R.string.ok), 1, "33.3"), row(report.getString(R.string.warning), 0, "0"),
			row(report.getString(R.string.critical), 1, "33.3"), row(report.getString(R.string.undefined), 1, "33.3"),
			row(report.getString(R.string.in_person), 1, "33.3"), row(report.getString(R.string.chat), 1, "33.3"),
			row("Family", 2, "66.7"), row("(undefined)", 1, "33.3"), row(report.getString(R.string.high), 2, "66.7"),
			row(report.getString(R.string.medium), 1, "33.3"), row("Ann Lee", 2, "66.7"),
			row(report.getString(R.string.me), 2, "66.7"), row(report.getString(R.string.other), 1, "33.3") };
		for (String expected : rows)
			assertTrue(expected, html.contains(expected));
		// No template marker may be left unreplaced in the page.
		assertFalse(html.contains("<%"));
		assertEquals(View.VISIBLE, report.findViewById(R.id.adView).getVisibility());

		shadowOf(report).clickMenuItem(R.id.menSend);
		assertEquals(21, shadowOf(report).getLastRequestedPermission().requestCode);
		// Drops whatever was started so far, so the next read sees only what the permission answer
		// starts.
		shadowOf(report).getNextStartedActivity();
		shadowOf(report.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not deliver the permission answer, so it is passed in by hand with the
		// request code checked above.
		report.onRequestPermissionsResult(21, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
			new int[] { PackageManager.PERMISSION_GRANTED });
		// the image is shared, or (where the page cannot be captured, as here) the error is told
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertTrue(chooser != null ? Intent.ACTION_CHOOSER.equals(chooser.getAction())
			: report.getString(R.string.send_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void statusSharesAreOverTheContactsNotTheInteractions() throws Exception {
		Subscription ok = track("Ann Lee", 0, null, daysAgo(5));
		track("Bob Stone", 0, null, daysAgo(25));
		track("Carl Diaz", 0, null, daysAgo(40));
		track("Dan Moss", 0, null, null);
		// Ann's six interactions must not weigh her share: last dates 5, 25 and 40 days back and
		// none give one contact per status, 1/4 shown as 25.
		for (int i = 1; i <= 6; i++)
			history(ok.getId(), daysAgo(i), 0, 1, 10, null);

		ChartActivity report = openReport();
		String html = new String(Files.readAllBytes(report.getApplication().getFileStreamPath("report.html").toPath()), "UTF-8");
		for (int label : new int[] { R.string.ok, R.string.warning, R.string.critical, R.string.undefined })
			assertTrue(html.contains(row(report.getString(label), 1, "25")));
	}

	@Test
	public void withoutInteractionsTheReportSaysSoAndCloses() {
		track("Ann Lee", 0, null, null);
		ChartActivity report = openReport();
		// A contact with no history leaves nothing to chart, so a toast is shown and the screen
		// closes.
		assertEquals(report.getString(R.string.no_interaction_history), ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
	}
}
