/*
 * Calls finish on the DownloadActivity it was built with for a click from any view, so one
 * instance can serve several buttons.
 */
package com.zenretia.gtmusic;

import android.view.View;

/**
* finish按钮 事件,直接关闭当前activity
*/
class FinishClickListener implements View.OnClickListener {
    final DownloadActivity activity;

    FinishClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }

}
