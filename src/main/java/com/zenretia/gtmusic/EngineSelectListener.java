/*
 * Handles a pick from the engine dialog. Choices 0 to 3 label the engine button A to D, store the
 * index under "engine" in the private "TS" preferences and refresh both footer bars. For example,
 * item 2 shows "C" and saves engine=2.
 */
package com.zenretia.gtmusic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zenretia.gtmusic.util.Logger;

class EngineSelectListener implements DialogInterface.OnClickListener {

    final SearchActivity activity;
    EngineSelectListener(SearchActivity activity) {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int item) {
        String key = "AAA";
                // Save the selected engine to the shared preferences
                SharedPreferences sp = activity.getSharedPreferences(
                        "TS", Context.MODE_PRIVATE);
                // An editor is created on every click, but only choices 0 to 3 write to it; any
                // other index changes nothing.
                SharedPreferences.Editor editor = sp.edit();
        switch (item) {
            case 0:
                Logger.logInfo(key, "engine A");
                activity.engineButton.setText("A");
                editor.putInt("engine", 0);
                // commit writes synchronously, so the new engine is already stored when the footer
                // bars refresh just below.
                editor.commit();
                activity.footerBar.refresh();
                activity.secondFooterBar.refresh();
                break;
            case 1:
                Logger.logInfo(key, "engine B");
                activity.engineButton.setText("B");
                editor.putInt("engine", 1);
                editor.commit();
                activity.footerBar.refresh();
                activity.secondFooterBar.refresh();
                break;
            case 2:
                Logger.logInfo(key, "engine C");
                activity.engineButton.setText("C");
                editor.putInt("engine", 2);
                editor.commit();
                activity.footerBar.refresh();
                activity.secondFooterBar.refresh();
                break;
            case 3:
                Logger.logInfo(key, "engine D");
                activity.engineButton.setText("D");
                editor.putInt("engine", 3);
                editor.commit();
                activity.footerBar.refresh();
                activity.secondFooterBar.refresh();
                break;
        }
    }
}
