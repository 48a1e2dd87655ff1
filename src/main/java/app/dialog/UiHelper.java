/*
 * Two small UI helpers. One starts an activity class with FLAG_ACTIVITY_CLEAR_TOP and finishes the
 * caller. The other shows a toast again and again so it stays up for a requested duration.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class UiHelper {	
	
	public UiHelper() { }
		
	public static void startActivityClearTop(Activity activity, Class activityClass){
		Intent nIntent = new Intent(activity, activityClass);
		nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(nIntent);
		activity.finish();
	}

	public static void showToast(Context context, String messageHtml, int duration, int gravity, boolean persistent){
		// Anything under 2000 ms is raised to 2000. With persistent false, the HTML is shown as
		// raw text rather than formatted.
		if(duration < 2000){ duration = 2000; }
		final Toast toast = Toast.makeText(context, persistent ? Html.fromHtml(messageHtml) : messageHtml, Toast.LENGTH_SHORT);
		// When the toast has a view, its message view gets the formatted HTML as well.
		if(persistent && toast.getView() != null){
			View view = toast.getView();
			TextView text = (TextView) view.findViewById(android.R.id.message);
			text.setText(Html.fromHtml(messageHtml));
		}
		toast.setGravity(gravity, 0, 0);
		toast.show();
		// keep re-showing the toast every second until the duration has passed
		new CountDownTimer(duration, 1000){
		    public void onTick(long millisUntilFinished) { toast.show(); }
		    public void onFinish() { toast.show(); }
		}.start();
	}

}
