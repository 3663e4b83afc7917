/*
 * Drives the download list in DownloadActivity. newView attaches a DownloadViewHolder to each row,
 * and bindView sets the icon, texts, error message, percentage and one of two progress bars from
 * the cursor's status, byte counts and control flag. Column indexes are looked up by name once per
 * cursor and cached in fields; changeCursor refreshes them together with activity.cursor, so both
 * follow the cursor being shown. The adapter owns the DownloadQueryHandler whose results come back
 * through activity.swapCursor, and filtering reruns activity.queryDownloads on a background
 * thread.
 */
package com.zenretia.gtmusic;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenretia.gtmusic.data.DownloadsContract;

class DownloadCursorAdapter extends SimpleCursorAdapter {

    /**
     * Read by bindView for icons and resources, and by DownloadQueryHandler when a query
     * completes; setActivity replaces it.
     */
    DownloadActivity activity;

    private AsyncQueryHandler queryHandler;

    private int titleColumn;
    /**
     * These indexes are valid only for the cursor they were loaded from, and are -1 for a column
     * that cursor lacks.
     */
    public int statusColumn;
    private int currentBytesColumn;
    private int totalBytesColumn;
    public int controlColumn;
    private int artistColumn;
    private int albumColumn;

    DownloadCursorAdapter(Context context, DownloadActivity activity, int layout, Cursor c,
                          String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.activity = activity;
        this.queryHandler = new DownloadQueryHandler(this, context.getContentResolver());
        loadColumnIndexes(c);
    }

    /**
     * A null cursor keeps the old indexes, so any later non-null cursor must pass through here
     * before bindView reads from it.
     */
    private void loadColumnIndexes(Cursor cursor) {
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            statusColumn = cursor.getColumnIndex("status");
            currentBytesColumn = cursor.getColumnIndex("current_bytes");
            totalBytesColumn = cursor.getColumnIndex("total_bytes");
            controlColumn = cursor.getColumnIndex("control");
            artistColumn = cursor.getColumnIndex("artist");
            albumColumn = cursor.getColumnIndex("album");
        }
    }

    public void setActivity(DownloadActivity activity) {
        this.activity = activity;
    }

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // The holder is stored as the view's tag, so bindView can reach every child view without
        // calling findViewById again each time a row is reused.
        DownloadViewHolder holder = new DownloadViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.Title);
        holder.iconView = (ImageView) view.findViewById(R.id.Icon);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
        holder.progressBar2 = (ProgressBar) view.findViewById(R.id.ProgressBar2);
        holder.downloadingBlock = view.findViewById(R.id.DownloadingBlock);
        holder.errorMsg = (TextView) view.findViewById(R.id.ErrorMsg);
        holder.percentView = (TextView) view.findViewById(R.id.Percent);
        holder.artistView = (TextView) view.findViewById(R.id.Artist);
        holder.albumView = (TextView) view.findViewById(R.id.Album);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
        int status = cursor.getInt(statusColumn);

        // The status picks the icon; a status that is neither error, in progress nor queued leaves
        // whatever icon the reused row showed last.
        if (DownloadsContract.isStatusError(status)) {
            holder.iconView.setImageBitmap(activity.busyIcon);
        }
        else if (DownloadsContract.isStatusInProgress(status)) {
            holder.iconView.setImageBitmap(activity.awayIcon);
        }
        else if (DownloadsContract.isStatusQueued(status)) {
            holder.iconView.setImageBitmap(activity.onlineIcon);
        }

        holder.titleView.setText(cursor.getString(titleColumn));
        holder.artistView.setText(cursor.getString(artistColumn));
        holder.albumView.setText(cursor.getString(albumColumn));

        // Error rows hide the progress block and show the status text from DownloadsContract;
        // everything in the else branch applies only to rows without an error.
        if (DownloadsContract.isStatusError(status)) {
            holder.downloadingBlock.setVisibility(View.GONE);
            holder.errorMsg.setVisibility(View.VISIBLE);
            holder.errorMsg.setText(DownloadsContract.getDownloadStatusString(
                    activity.getResources(), status));
        }
        else {

            holder.downloadingBlock.setVisibility(View.VISIBLE);
            holder.errorMsg.setVisibility(View.GONE);


            // Set progress
            long current = cursor.getInt(currentBytesColumn);
            // Both byte counts are read with getInt and widened to long. For example, 512000 bytes
            // of 2048000 gives 100*512000/2048000 = 25, shown as "25%".
            long total = cursor.getInt(totalBytesColumn);
            holder.percentView.setText(formatPercent(current, total));

            // Control 0 shows progressBar. Any other value, such as the 1 that
            // CancelDownloadListener writes, shows progressBar2 instead.
            if (cursor.getInt(controlColumn) == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar2.setVisibility(View.GONE);
                // A positive total makes the bar determinate, with its maximum set to the total; a
                // total of 0 or less resets progress to 0 and makes the bar indeterminate.
                if (total > 0) {
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setMax((int) total);
                    holder.progressBar.setProgress((int) current);
                }
                else {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setIndeterminate(true);
                }
            }
            else {
                holder.progressBar2.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                if (total > 0) {
                    holder.progressBar2.setIndeterminate(false);
                    holder.progressBar2.setMax((int) total);
                    holder.progressBar2.setProgress((int) current);
                }
                else {
                    holder.progressBar2.setProgress(0);
                    holder.progressBar2.setIndeterminate(true);
                }
            }
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Passing the cursor that activity.cursor already holds does nothing, so a repeated swap
        // with the same cursor neither reloads the indexes nor reaches super.changeCursor.
        if (cursor != activity.cursor) {
            activity.cursor = cursor;
            loadColumnIndexes(cursor);
            super.changeCursor(cursor);
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The constraint is ignored. Here queryDownloads gets null instead of the query handler,
        // and its return value is used as the new cursor.
        return activity.queryDownloads(null);
    }

    private static String formatPercent(long current, long total) {
        // A total of 0 or less gives an empty label, which also keeps the division below from
        // dividing by zero.
        if (total <= 0)
            return "";
        return 100 * current / total + "%";
    }

}
