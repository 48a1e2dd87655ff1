/*
 * Builds AlertDialog-based prompts for an Activity: a version box, message and yes/no/neutral
 * prompts that can remember the answer in default SharedPreferences, and a multi-choice list that
 * writes selections back into ChoiceItem objects. The id-based and shorthand methods only resolve
 * strings and fill defaults before delegating, so most paths end in showRememberableDialog or
 * showCheckboxDialog. Both of those inflate the text_dialog layout and use its checkBox and
 * textView views. Button handlers call the caller's View.OnClickListener with a null view.
 * showVersionDialog, showRememberableDialog and showCheckboxDialog return without showing anything
 * when the activity is null or finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;

public class DialogHelper {
		
	public DialogHelper() { }

	/**
	 * An neId of -1 leaves that view as the layout defines it; any other id is looked up and made
	 * visible. The version text is the word Version followed by what AppUtils.getAppVersion
	 * returns for the activity's class.
	 */
	public static void showVersionDialog(Activity activity, int layoutId, int textVersionId, int neId){
		if(activity == null || activity.isFinishing()) { return; }
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(layoutId, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogLayout);
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(activity);
		TextView textView = (TextView) dialogLayout.findViewById(textVersionId);
		textView.setText("Version " + AppUtils.getAppVersion(activity, activity.getClass()));
		if(neId != -1){
			TextView textView2 = (TextView) dialogLayout.findViewById(neId);
			textView2.setVisibility(View.VISIBLE);
		}
		dialog.setButton("OK", new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){
			dialog.dismiss();
		}});
		dialog.show();
	}

	public static void showThreeChoiceDialog(final Activity activity, int titleId, int messageId, int choice1Id, int choice2Id, int choice3Id,
			final OnClickListener choice1Listener, final OnClickListener choice2Listener, final OnClickListener choice3Listener) {

		// A titleId of 0 gives an empty title instead of a resource lookup; every other id must
		// resolve. A null prefName means nothing is remembered and the checkbox is left as the
		// layout defines it.
		showRememberableDialog(activity, titleId == 0 ? "" : activity.getString(titleId), activity.getString(messageId),
      activity.getString(choice1Id), activity.getString(choice2Id), activity.getString(choice3Id),
			null, null, false, false, choice1Listener, choice2Listener, choice3Listener);
	}

	public static void showTwoChoiceDialog(final Activity activity, int titleId, int messageId, int choice1Id, int choice2Id, 
			final OnClickListener choice1Listener, final OnClickListener choice2Listener) {

		// The neutral text and listener are null, so showRememberableDialog adds no third button.
		showYesNoNeutralDialog(activity, titleId == 0 ? "" : activity.getString(titleId), activity.getString(messageId),
      activity.getString(choice1Id), activity.getString(choice2Id), null, choice1Listener, choice2Listener, null);
	}
	
	/**
	 * Unlike the two- and three-choice versions, titleId is always resolved, so 0 gets no special
	 * handling here.
	 */
	public static void showOneChoiceDialog(final Activity activity, int titleId, int messageId, final OnClickListener listener){
		showMessageDialog(activity, activity.getString(titleId), activity.getString(messageId), listener);
	}

	public static void showMessageDialog(final Activity activity, String title, String message, final OnClickListener listener){
		// With prefName null, the dialog shows on every call and nothing is stored.
		showCheckboxDialog(activity, title, message, null, null, false, false, listener);
	}

	public static void showYesNoDialog(final Activity activity, String title, String message, String yesText, String noText, 
			final OnClickListener yesListener, final OnClickListener noListener) {

		showYesNoNeutralDialog(activity, title, message, yesText, noText, null, yesListener, noListener, null);
	}
  public static void showYesNoNeutralDialog(final Activity activity, String title, String message, String yesText, String noText, String neutralText,
      final OnClickListener yesListener, final OnClickListener noListener, final OnClickListener neutralListener){

    showRememberableDialog(activity, title, message, yesText, noText, neutralText, null, null, false, false, yesListener, noListener, neutralListener);
  }
	/**
	 * With prefName set and the checkbox ticked, the pressed button is stored under it as 1 yes,
	 * 2 no or 3 neutral. If memorize is true and an answer is stored, the matching
	 * listener runs at once and no dialog appears.
	 */
	public static void showRememberableDialog(final Activity activity, final String title, final String message, final String yesText, final String noText, final String neutralText,
			final String prefName, final String notifyText, boolean checked, boolean memorize, final OnClickListener yesListener, final OnClickListener noListener, final OnClickListener neutralListener){
		if(activity == null || activity.isFinishing()) { return; }
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(LayoutIds.text_dialog, null);
		final CheckBox checkBox = (CheckBox) dialogLayout.findViewById(ViewIds.checkBox);

		if(prefName != null){
			if(memorize == true){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// The stored value defaults to 0, which matches no button, so the dialog is built.
				// A stored 1, 2 or 3 runs that button's listener, or nothing if it is null, and
				// returns without building the dialog.
				int saved = prefs.getInt(prefName, 0);
				if(saved == 1){ if(yesListener != null) { yesListener.onClick(null); } return; }
				else if(saved == 2){ if(noListener != null) { noListener.onClick(null); } return; }
				else if(saved == 3){ if(neutralListener != null) { neutralListener.onClick(null); } return; }
			}
			// Falls back to a fixed English label, whereas showCheckboxDialog falls back to a
			// string resource.
			checkBox.setText((notifyText == null ? "Do not ask again" : notifyText));
			checkBox.setChecked(checked);
			checkBox.setVisibility(View.VISIBLE);
		}
		final TextView textView = (TextView) dialogLayout.findViewById(ViewIds.textView);
		textView.setText(Html.fromHtml(message));

		// Null texts fall back to Yes and No. The neutral button has no fallback and is added only
		// when neutralText is given.
		String yText = (yesText == null ? "Yes" : yesText);
		String nText = (noText == null ? "No" : noText);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setView(dialogLayout)
		.setPositiveButton(yText, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
			// The caller's listener runs before the answer is saved. The answer is saved only when
			// prefName is set and the box is ticked at press time, so an unticked press leaves any
			// earlier saved value in place.
			if(yesListener != null) { yesListener.onClick(null); }
			if(prefName != null && checkBox.isChecked()){
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putInt(prefName, 1);
				editor.commit();
			}
		}});
		builder.setNegativeButton(nText, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
			if(noListener != null) { noListener.onClick(null); }
			if(prefName != null && checkBox.isChecked()){
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putInt(prefName, 2);
				editor.commit();
			}
		}});
		if(neutralText != null){
			builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int whichButton){
				dialog.dismiss();
				if(neutralListener != null) { neutralListener.onClick(null); }
				if(prefName != null && checkBox.isChecked()){
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					editor.putInt(prefName, 3);
					editor.commit();
				}
			}});
		}
		builder.show();
	}

	public static void showCheckboxDialog(final Activity activity, String title, final String message, final String prefName, 
			String notifyText, boolean checked, boolean memorize, final OnClickListener listener){
		
		if(activity == null || activity.isFinishing()) { return; }
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(LayoutIds.text_dialog, null);
		final CheckBox checkBox = (CheckBox) dialogLayout.findViewById(ViewIds.checkBox);

		if(prefName != null){
			if(memorize == true){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// Here the stored value is a boolean. When it is true the dialog is skipped, and,
				// unlike in showRememberableDialog, the listener is not called.
				if(prefs.getBoolean(prefName, false)){ return; }
			}
			checkBox.setText((notifyText == null ? activity.getString(StringIds.do_not_show_again) : notifyText));
			checkBox.setChecked(checked);
			checkBox.setVisibility(View.VISIBLE);
		}
		final TextView textView = (TextView) dialogLayout.findViewById(ViewIds.textView);
		textView.setText(Html.fromHtml(message));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setView(dialogLayout)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
			if(listener != null) { listener.onClick(null); }
			// The checkbox state is saved on every OK press, ticked or not, so an unticked OK
			// stores false and the dialog appears again next time.
			if(prefName != null){
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putBoolean(prefName, checkBox.isChecked());
				editor.commit();
			}
		}});
		builder.show();
	}

	public static void showMultiChoiceDialog(final Activity activity, String title, final List<ChoiceItem> choices, 
      final OnClickListener positiveListener,	final OnClickListener negativeListener){

		showMultiChoiceDialogWithNeutral(activity, title, choices, positiveListener, negativeListener, null);
	}

	public static void showMultiChoiceDialogWithNeutral(final Activity activity, String title, final List<ChoiceItem> choices, 
			final OnClickListener positiveListener,	final OnClickListener negativeListener, final OnClickListener neutralListener){
		
		// The dialog edits a copy of the checked flags. ChoiceItem objects change only when the
		// positive button is pressed; cancel and neutral leave them as they were.
		String[] items = new String[choices.size()];
		final boolean[] checked_items = new boolean[choices.size()];
        for(int i = 0; i < choices.size(); i++){
        	ChoiceItem choice = choices.get(i);
        	items[i] = choice.label;
        	checked_items[i] = choice.checked;
        }

        // The button labels here are string resource ids resolved by the builder, not literal
        // text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMultiChoiceItems(items, checked_items, new DialogInterface.OnMultiChoiceClickListener(){
            public void onClick(DialogInterface dialog, int idx, boolean isChecked){
            	checked_items[idx] = isChecked;
            }
        })
        .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int idx){
        		// Copies back by index, so choices must keep the same size and order while the
        		// dialog is open.
        		for(int i = 0; i < checked_items.length; i++){
        			ChoiceItem choice = choices.get(i);
        			choice.checked = checked_items[i];
        		}
               	if(positiveListener != null) { positiveListener.onClick(null); }
               	dialog.dismiss();
        	}
        })
        .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int idx){
        		if(negativeListener != null) { negativeListener.onClick(null); }
               	dialog.cancel();
        	}
        });
        // The neutral button exists only when a listener for it is given, so it never calls a null
        // listener.
        if(neutralListener != null){
	        builder.setNeutralButton(StringIds.new_, new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int idx){
	        		neutralListener.onClick(null);
	               	dialog.cancel();
	        	}
	        });
        }

        AlertDialog alert = builder.create();
        alert.show();
	}

	/**
	 * A row in the multi-choice dialog. label is shown, and checked holds both the starting and
	 * the resulting state. key is carried for the caller and is not read here.
	 */
	public static class ChoiceItem {
		public int key;
		public String label;
		public boolean checked;
		
		public ChoiceItem() { }
		public ChoiceItem(int key, String label, boolean checked){
			this.key = key;
			this.label = label;
			this.checked = checked;
		}
	}
}
