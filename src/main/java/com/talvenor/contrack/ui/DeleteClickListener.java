/*
 * Carries out a confirmed removal: deletes the history row for the contact at the date the
 * activity currently holds, reports it, and closes the activity with RESULT_OK.
 */
package com.talvenor.contrack.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.talvenor.contrack.R;

class DeleteClickListener implements View.OnClickListener {
	final RemoveClickListener removeListener;

	DeleteClickListener(RemoveClickListener removeListener) {
		super();
		this.removeListener = removeListener;
	}

	@Override
	public void onClick(View v) {
		Program.database.deleteHistory(removeListener.contactId, removeListener.activity.date);
		Toast.makeText(removeListener.activity, R.string.record_removed, Toast.LENGTH_SHORT).show();
		removeListener.activity.setResult(Activity.RESULT_OK);
		removeListener.activity.finish();
	}

}
