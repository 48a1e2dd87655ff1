/*
 * Decides from one long preference, ratingReminder, whether to ask for a rating: 0 means never
 * seen, -1 means stop asking, and any other value is the time in milliseconds when the wait
 * started. Choosing ok opens the store listing and writes -1, as does choosing never. Choosing
 * later restarts the wait from this call's time.
 */
package app.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Date;

import app.res.StringIds;
import app.util.AppUtils;
import app.util.DateUtils;

public class RatingPrompt {

	public RatingPrompt(){ }
	
	public static void showRatingPrompt(final Activity activity, final SharedPreferences appSettings, final String packageName){
		if(activity == null || activity.isFinishing()) { return; }
		
		long stateValue = appSettings.getLong("ratingReminder", 0);
		final Date now = new Date();
		// The first call only starts the clock. No dialog shows until a later call finds more than
		// seven days gone, as counted by DateUtils.daysBetween, so a count of 7 still shows
		// nothing and 8 shows the prompt.
		if(stateValue == 0){
			SharedPreferences.Editor editor = appSettings.edit();
			editor.putLong("ratingReminder", now.getTime());
			editor.apply();
		} else if(stateValue != -1){
			final Date prev = new Date(stateValue);
			if(DateUtils.daysBetween(prev, now) > 7){
				DialogHelper.showThreeChoiceDialog(activity, StringIds.rating_title, StringIds.rating_text, StringIds.ok, StringIds.later, StringIds.never,
				new OnClickListener() { public void onClick(View view){
					AppUtils.openPlayStore(activity, packageName);
					SharedPreferences.Editor editor = appSettings.edit();
					editor.putLong("ratingReminder", -1);
					editor.apply();
				}}, new OnClickListener() { public void onClick(View view){
					SharedPreferences.Editor editor = appSettings.edit();
					editor.putLong("ratingReminder", now.getTime());
					editor.apply();
				}}, new OnClickListener() { public void onClick(View view){
					SharedPreferences.Editor editor = appSettings.edit();
					editor.putLong("ratingReminder", -1);
					editor.apply();
				}});		
			}
		}
	}

}
