/*
 * Walks the group screen from the main drawer through adding, renaming and deleting a group,
 * checking each change both in the database and in the screen's list adapter. names() reads the
 * database directly, so it shows the write happened, while the adapter count shows the list was
 * reloaded after each dialog closed.
 */
package com.talvenor.contrack.ui;

import static com.talvenor.contrack.ui.Records.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		// Column 1 holds the name; rows come in the cursor's own order, which the expected lists
		// show as alphabetical.
		Cursor cursor = Program.database.queryCategories();
		while (cursor.moveToNext())
			names.add(cursor.getString(1));
		cursor.close();
		return names;
	}

	private static AlertDialog edit(String name) {
		// With a name it types it into edName and confirms; with null it only returns the open
		// dialog, for reading its field or pressing another button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (name != null) {
			((EditText) dialog.findViewById(R.id.edName)).setText(name);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		return dialog;
	}

	@Test
	public void drawerOpensGroupsToAddRenameAndRemove() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menCategories, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(List.of("Family", "Friends", "Work"), names());

		screen.findViewById(R.id.fab).performClick();
		edit("Clients");
		assertEquals(List.of("Clients", "Family", "Friends", "Work"), names());
		assertEquals(4, list.getAdapter().getCount());

		// Row 0 is Clients, first by name, so the dialog opens already filled with that name.
		shadowOf(list).performItemClick(0);
		assertEquals("Clients", ((EditText) edit(null).findViewById(R.id.edName)).getText().toString());
		edit("Customers");
		assertEquals(List.of("Customers", "Family", "Friends", "Work"), names());

		shadowOf(list).performItemClick(0);
		edit(null).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// The delete confirmation is a framework dialog reached through ShadowAlertDialog, hence
		// the android.app button constant.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("Family", "Friends", "Work"), names());
		assertEquals(3, list.getAdapter().getCount());
	}
}
