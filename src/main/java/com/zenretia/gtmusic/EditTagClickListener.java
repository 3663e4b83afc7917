/*
 * Starts a TagSaveTask for EditActivity and keeps only a weak reference to it in saveTaskRef.
 * TagSaveTask.applyResult clears that reference when the save completes.
 */
package com.zenretia.gtmusic;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 保存tag按钮的事件处理
 */
class EditTagClickListener implements View.OnClickListener {

    final EditActivity activity;

    EditTagClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        TagSaveTask task = new TagSaveTask(activity);
        activity.saveTaskRef = new WeakReference<>(task);
        task.execute();
    }

}
