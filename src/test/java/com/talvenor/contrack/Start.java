/*
 * Runs the whole app as a smoke test. Three people are put in the address book, contact reading is
 * allowed, MainActivity starts, and its add button's dialog is answered by choosing every entry.
 * The resulting screen is then laid out, printed row by row and drawn to a PNG. The steps must
 * keep this order because each reads what the one before left, and the main looper is drained
 * after each click so that posted work has run.
 */
package com.talvenor.contrack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenor.contrack.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as the device would: the address book holds a few people, the launcher activity
 * opens, and its add button tracks them. Prints the screen and writes target/start.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

	@Test
	public void start() throws Exception {
		AddressBook.register();
		AddressBook.add("Ann Lee", "ann", "555-0101", "1990-03-14", "Acme");
		AddressBook.add("Bob Stone", "bob", "555-0102", null, null);
		AddressBook.add("Carla Diaz", "carla", "555-0103", null, "Globex");
		// The permission is granted before the activity is built, so reading contacts is allowed
		// from the first screen on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking each position of the dialog's list picks every listed person before the choice
		// is confirmed.
		for (int i = 0; i < dialog.getListView().getCount(); i++)
			shadowOf(dialog.getListView()).performItemClick(i);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// An explicit measure and layout at the window's own size makes the ListView create its
		// row views, which the loop below reads as children.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
		ListView list = activity.findViewById(android.R.id.list);
		// Only rows that fit on the screen exist as children, so a longer list prints just its
		// visible part.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.tvName)).getText()
				+ "  " + ((TextView) row.findViewById(R.id.tvDate)).getText());
		}
		// Native graphics mode makes draw produce real pixels. The relative output path needs a
		// target directory in the working directory, or the stream fails to open.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start.png");
	}
}
