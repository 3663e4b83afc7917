/*
 * Forwards any tap on a contact row to ChooseContactActivity.onContactChosen and passes on none of
 * the row, view or id, so the activity must work out the selection itself.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final ChooseContactActivity activity;

    ContactItemClickListener(ChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position,
                            final long id) {
        activity.onContactChosen();
    }
}
