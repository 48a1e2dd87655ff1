/*
 * Robolectric tests for DialogHelper's dialogs. They check each dialog's text and checkbox, and
 * how a remembered answer is stored in default preferences under a key and replayed later. Each
 * ask shows a three-button dialog whose listeners append 1, 2 or 3 to log, so the log shows which
 * button's action ran. press clicks a button and drains the main looper, so handlers posted by the
 * click finish before the asserts.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.res.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

	private Activity activity;
	private SharedPreferences prefs;
	private final StringBuilder log = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private void ask(boolean memorize) {
		// With memorize false, the test expects the dialog to appear even when an answer is
		// stored.
		DialogHelper.showRememberableDialog(activity, "Title", "Ask", "Y", "N", "M", "answer", null, false, memorize,
			v -> log.append(1), v -> log.append(2), v -> log.append(3));
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogsShowMessageAndCheckbox() {
		DialogHelper.showMessageDialog(activity, "Title", "Hello <b>you</b>", v -> log.append("ok"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The HTML message is rendered, so the bold tags are gone from the text.
		assertEquals("Hello you", ((TextView) dialog.findViewById(ViewIds.textView)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(ViewIds.checkBox).getVisibility());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("ok", log.toString());

		ask(true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		CheckBox box = dialog.findViewById(ViewIds.checkBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("Do not ask again", box.getText().toString());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		// An unchecked box stores nothing, even after a button press.
		assertFalse(prefs.contains("answer"));
		ask(true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(ViewIds.checkBox)).setChecked(true);
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		// With the box checked, the negative button stores its number, 2.
		assertEquals(2, prefs.getInt("answer", 0));

		DialogHelper.showCheckboxDialog(activity, "Title", "Tip", "tip", null, false, true, null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		box = dialog.findViewById(ViewIds.checkBox);
		assertEquals("Do not show again", box.getText().toString());
		box.setChecked(true);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("tip", false));
		DialogHelper.showCheckboxDialog(activity, "Title", "Tip", "tip", null, false, true, null);
		// Once "tip" is stored as true, the call shows no new dialog, so the latest one is still
		// the earlier instance.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void storedAnswerReplaysItsListenerWithoutDialog() {
		for (int answer = 1; answer <= 3; answer++) {
			prefs.edit().putInt("answer", answer).commit();
			ask(true);
		}
		assertEquals("123", log.toString());
		// No dialog was shown at all, because each stored answer replayed its listener directly.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ask(false);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog shows but no button is pressed, so the log stays unchanged.
		assertEquals("123", log.toString());
	}
}
