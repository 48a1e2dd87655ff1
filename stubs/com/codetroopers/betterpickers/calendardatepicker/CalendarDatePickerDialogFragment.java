// Stand-in for betterpickers' CalendarDatePickerDialogFragment (com.code-troopers.betterpickers),
// whose support-library dependency is not served. It shows the platform DatePickerDialog instead.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog fragment: opens at the preselected date (today when none was given), in
 * the custom theme (0 = the default dialog theme), and hands the picked year, 0-based month and
 * day to its OnDateSetListener. show(FragmentManager, String) is DialogFragment's own.
 */
public class CalendarDatePickerDialogFragment extends DialogFragment {

    /** Receives the picked date; monthOfYear is 0-based, as in Calendar. */
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                       int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int themeResId;
    private int year = -1;
    private int month;
    private int day;

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    /** Keeps the style id the dialog is created with; 0 keeps the default theme. */
    public CalendarDatePickerDialogFragment setThemeCustom(int styleResId) {
        this.themeResId = styleResId;
        return this;
    }

    /** monthOfYear is 0-based. */
    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear,
                                                                int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stub saves no instance state, so a recreated fragment loses its preselected and
        // picked date and reopens at today. Betterpickers keeps the selected day across
        // recreation.
        if (year < 0) {
            Calendar today = Calendar.getInstance();
            setPreselectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH));
        }
        return new DatePickerDialog(requireContext(), themeResId,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        year = y;
                        month = m;
                        day = d;
                        if (listener != null) {
                            listener.onDateSet(CalendarDatePickerDialogFragment.this, y, m, d);
                        }
                    }
                }, year, month, day);
    }
}
