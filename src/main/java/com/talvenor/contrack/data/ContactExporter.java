/*
 * Writes every history entry, newest first, to a UTF-8 text file. The file starts with the header
 * line supplied by the caller, followed by one semicolon-separated line per entry, and the data
 * comes from the shared database in Program.
 */
package com.talvenor.contrack.data;

import android.content.Context;
import android.database.Cursor;

import app.db.BaseDbAdapter;

import com.talvenor.contrack.ui.Program;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

public class ContactExporter {
	public static void exportHistory(Context context, String exportFileName, String header) throws IOException {
		// The whole text is built in memory before the output file is opened.
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		sb.append("\n");
		// Dates use the default locale's short format, so the file's date layout depends on the
		// device.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		Cursor cursor = Program.database.queryAllHistory();
		while (cursor.moveToNext()) {
			String name = BaseDbAdapter.getString(cursor, "name");
			// Placeholder or missing dates are written as an empty field.
			Date date = ContactDatabase.getDate(cursor, "Date");
			int how = BaseDbAdapter.getInt(cursor, "how");
			int origin = BaseDbAdapter.getInt(cursor, "origin");
			String details = BaseDbAdapter.getString(cursor, "details");
			sb.append(date != null ? dateFormat.format(date) : "").append(";");
			sb.append(name).append(";");
			sb.append(InteractionHelper.typeLabel(how)).append(";");
			sb.append(InteractionHelper.ownerLabel(origin)).append(";");
			sb.append(details == null ? "" : details).append("\n");
		}
		cursor.close();
		// try-with-resources closes the writer, which flushes the buffer, even when a write fails.
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportFileName), "UTF-8"))) {
			// byte order mark so spreadsheet programs detect UTF-8
			writer.write("\uFEFF");
			writer.write(sb.toString());
		}
	}
}
