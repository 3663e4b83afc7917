/*
 * Opens the search screen's managed dialog with id 2 when the attached view is clicked.
 */
package com.zenretia.gtmusic;

import android.view.View;

class SearchDialogOpenListener implements View.OnClickListener {
    
    final SearchActivity activity;
    SearchDialogOpenListener(SearchActivity a) {
        activity = a;
    }
    
    public void onClick(View v) {
        activity.showDialog(2);
    }
}
