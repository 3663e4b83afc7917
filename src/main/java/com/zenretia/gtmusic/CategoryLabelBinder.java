/*
 * Shows each SimpleAdapter value in a TextView, using the adapter's text form of the value passed
 * through AppUtils.reencodeGbk.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenretia.gtmusic.util.AppUtils;

class CategoryLabelBinder implements SimpleAdapter.ViewBinder {
    final CategoryActivity activity;
    CategoryLabelBinder(CategoryActivity activity) {
        this.activity = activity;
    }
    public boolean setViewValue(View view, Object object, String name) {
        String text = name;
        // Any view bound here must be a TextView, or this cast throws.
        TextView textView = (TextView) view;
        textView.setText(AppUtils.reencodeGbk(text));
        return true;
    }
}
