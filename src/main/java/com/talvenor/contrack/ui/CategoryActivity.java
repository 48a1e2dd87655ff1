/*
 * Lists contact categories from Program.database and lets the user add, rename or remove them
 * through one dialog. The list is bound to a managed cursor through CategoryAdapter. Every change
 * made from the dialog calls refreshList, which requeries that same cursor so the list follows the
 * database. A category id of zero means a new category, both for the floating add button and for
 * showEditDialog. The add button is shown only while the list is scrolled to the top.
 */
package com.talvenor.contrack.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.db.BaseDbAdapter;
import app.dialog.DialogHelper;
import app.dialog.UiHelper;
import com.talvenor.contrack.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CategoryActivity extends NavigationDrawerActivity {

	private ListView listView;
	private FloatingActionButton addButton;


	/**
	 * Builds the add/edit dialog. For a non-zero id, the current name is found by scanning every
	 * category row for a matching _id, and a Remove button is added. OK inserts or renames using
	 * the text exactly as entered, so an empty name is passed on as is.
	 */
	private void showEditDialog(final int categoryId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.edit_group, null);
		builder.setView(view);

		final EditText editName = (EditText) view.findViewById(R.id.edName);

		if (categoryId != 0) {
			String name = null;
			Cursor cursor = Program.database.queryCategories();
			while (cursor.moveToNext()) {
				if (BaseDbAdapter.getInt(cursor, "_id") == categoryId) {
					name =  BaseDbAdapter.getString(cursor, "name");
					break;
				}
			}
			cursor.close();
			// If no row matched, name stays null and the field is left empty.
			editName.setText(name);
			
			builder.setTitle(R.string.edit_group);
		} else {
			builder.setTitle(R.string.new_group);
		}

		final AlertDialog dialog = builder.create();
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface di, int which) {
				String name = editName.getText().toString();

				if (categoryId == 0)
					Program.database.insertCategory(name);
				else
					Program.database.renameCategory(categoryId, name);

				refreshList();
				di.dismiss();
			}
		});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface di, int which) {
				di.cancel();
			}
		});

		if (categoryId != 0) {
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.remove), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(final DialogInterface di, int which) {
					// Removal goes through a yes/no confirmation, and only its yes action deletes
					// the category and refreshes the list.
					DialogHelper.showYesNoDialog(CategoryActivity.this, getString(R.string.remove_group), getString(R.string.confirm_removal), getString(R.string.yes), getString(R.string.cancel), 
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Program.database.deleteCategory(categoryId);
							refreshList();
							di.dismiss();
						}
					}, null);
				}
			});
		}

		dialog.show();
	}


	/**
	 * Binds each category row to a single label. newView inflates the row and stores its TextView
	 * in a ViewHolder tag, so bindView, which runs again when rows are recycled, sets the name
	 * without another view lookup.
	 */
	private class CategoryAdapter extends CursorAdapter {

		private class ViewHolder {
			TextView label;
		}

		public CategoryAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();

			String name = BaseDbAdapter.getString(cursor, "name");
			holder.label.setText(name);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.category_list_item, null, false);

			ViewHolder holder = new ViewHolder();
			holder.label = (TextView) view.findViewById(R.id.tvName);
			view.setTag(holder);
			return view;
		}
	}

	private void loadCategories() {
		Cursor cursor = Program.database.queryCategories();
		// Handing the cursor to the activity ties its deactivate, requery and close to the
		// activity lifecycle.
		startManagingCursor(cursor);
		listView.setAdapter(new CategoryAdapter(this, cursor));
	}

	/**
	 * Requeries the adapter's existing cursor in place, so the adapter and the managed cursor from
	 * loadCategories remain the same objects.
	 */
	private void refreshList() {
		((CursorAdapter)listView.getAdapter()).getCursor().requery();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.categories);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));

		addButton = (FloatingActionButton)findViewById(R.id.fab);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(0);
			}
		});

		loadCategories();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CursorAdapter adapter = (CursorAdapter) parent.getAdapter();
				Cursor cursor = adapter.getCursor();
				// The adapter's cursor is moved to the tapped row so that its _id opens the edit
				// dialog for that category.
				cursor.moveToPosition(position);
				showEditDialog(BaseDbAdapter.getInt(cursor, "_id"));
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state reveals the button; onScroll hides it again while the
				// first visible row is past index 0.
				addButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0)
					addButton.setVisibility(View.VISIBLE);
				else
					addButton.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button returns to MainActivity through UiHelper.startActivityClearTop
			// rather than just finishing this screen.
			UiHelper.startActivityClearTop(this, MainActivity.class);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
