/*
 * Calls finish on the HistoryActivity it was built with for a click from any view, so one instance
 * can serve several buttons.
 */
package com.zenretia.gtmusic;

import android.view.View;

/**
 * finish按钮 事件,直接关闭当前activity
 */
class HistoryFinishClickListener implements View.OnClickListener {
    final HistoryActivity activity;

    HistoryFinishClickListener(HistoryActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }

}
