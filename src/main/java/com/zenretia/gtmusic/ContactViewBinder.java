/*
 * Binds two contact columns as icon visibility instead of text. The custom_ringtone view is shown
 * when that column's string is non-empty, and the starred view when its value equals "1";
 * otherwise the view is made INVISIBLE, so it keeps its space. Returning false for any other
 * column lets SimpleCursorAdapter bind that column in its default way.
 */
package com.zenretia.gtmusic;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

class ContactViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ChooseContactActivity activity;

    ContactViewBinder(ChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String columnName = cursor.getColumnName(columnIndex);
        String str = cursor.getString(columnIndex);
        if (columnName.equals("custom_ringtone")) {
            if (str != null && str.length() > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        } else if (columnName.equals("starred")) {
            if (str != null && str.equals("1")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        return false;
    }
}
