/*
 * Asks the user to confirm removing a record; only the yes choice gets a DeleteClickListener,
 * which does the deletion, while cancel gets no listener.
 */
package com.talvenor.contrack.ui;

import android.view.View;

import app.dialog.DialogHelper;

import com.talvenor.contrack.R;

class RemoveClickListener implements View.OnClickListener {
	final int contactId;
	final CheckinActivity activity;

	RemoveClickListener(CheckinActivity activity, int contactId) {
		super();
		this.activity = activity;
		this.contactId = contactId;
	}

	@Override
	public void onClick(View v) {
		DialogHelper.showTwoChoiceDialog(activity, R.string.remove_entry, R.string.confirm_removal, R.string.yes, R.string.cancel,
			new DeleteClickListener(RemoveClickListener.this), null);
	}

}
