/*
 * Any message, whatever it holds, requeries history through the adapter's async query handler;
 * exceptions are swallowed.
 */
package com.zenretia.gtmusic;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler {

	final HistoryActivity activity;

	HistoryHandler(HistoryActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			activity.queryHistory(activity.adapter.getQueryHandler());
		} catch (Exception e) {
		}
	}
}
