/*
 * Handles the choice made in the search screen's song dialog for the selected result. Both choices
 * cancel the current search task and start a SearchTask. The task gets the encoded result URL, a
 * mode letter picked from the engine preference, and the title, artist, album and lyric URL. The
 * first choice also pauses local playback, and the second sets saveToDatabase.
 */
package com.zenretia.gtmusic;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.zenretia.gtmusic.search.SearchTask;
import com.zenretia.gtmusic.service.PlaybackService;
import com.zenretia.gtmusic.util.Logger;

class SearchDialogClickListener implements DialogInterface.OnClickListener{

    final SearchActivity activity;
    SearchDialogClickListener(SearchActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface di, int which) {
        switch (which) {
            case 0:
                // Engine 0 sends mode "A" and every other engine sends "B"; the two branches
                // differ only in that letter.
                if (activity.prefs.getInt("engine", 0) == 0) {
                    // The previous task is cancelled with interrupt before the field is replaced
                    // by the new one.
                    if (activity.currentTask != null){
                        activity.currentTask.cancel(true);
                    }
                    activity.currentTask = new SearchTask(activity);
                    // The selected item's URL goes through encodeKeyword before it is passed as
                    // the task's first argument.
                    activity.currentTask.execute(new String[]{SearchActivity.encodeKeyword(activity.selectedItem.url), "A", activity.selectedItem.title, activity.selectedItem.artist, activity.selectedItem.album, activity.selectedItem.lyricUrl});
                    
                    // Choice 0 clears saveToDatabase; setting it after execute still comes before
                    // the task's onPostExecute, which is posted to this thread.
                    activity.saveToDatabase = false;
                } else {
                    if (activity.currentTask != null){
                        activity.currentTask.cancel(true);
                    }
                    activity.currentTask = new SearchTask(activity);
                    activity.currentTask.execute(new String[]{SearchActivity.encodeKeyword(activity.selectedItem.url), "B", activity.selectedItem.title, activity.selectedItem.artist, activity.selectedItem.album, activity.selectedItem.lyricUrl});
                    activity.saveToDatabase = false;
                }
                
                // cancel the playback notification and pause the local player
                if (PlaybackService.instance!=null) {
                    Logger.logInfo("AAA", "PlaybackServiceHelper.mService != null");
                    NotificationManager notificationManager = (NotificationManager)
                    activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The same id 100 is cleared when the player screen sees playback complete.
                    notificationManager.cancel(100);
                    PlaybackService.instance.pause();
                }
                
                break;
                    // Choice 1 repeats the same task start but sets saveToDatabase to true and
                    // leaves local playback running; any other index does nothing.
                    case 1:
                        if (activity.prefs.getInt("engine", 0) == 0) {
                            if (activity.currentTask != null){
                                activity.currentTask.cancel(true);
                            }
                            activity.currentTask = new SearchTask(activity);
                            activity.currentTask.execute(new String[]{SearchActivity.encodeKeyword(activity.selectedItem.url), "A", activity.selectedItem.title, activity.selectedItem.artist, activity.selectedItem.album, activity.selectedItem.lyricUrl});
                            activity.saveToDatabase = true;
                        } else {
                            if (activity.currentTask != null){
                                activity.currentTask.cancel(true);
                            }
                            activity.currentTask = new SearchTask(activity);
                            activity.currentTask.execute(new String[]{SearchActivity.encodeKeyword(activity.selectedItem.url), "B", activity.selectedItem.title, activity.selectedItem.artist, activity.selectedItem.album, activity.selectedItem.lyricUrl});
                            activity.saveToDatabase = true;
                        }
                        break;
                }
            }
}
