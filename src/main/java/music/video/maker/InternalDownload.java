/*
 * Shows the progress of one DownloadManager download in a vertical layout and reports how it ends.
 * The constructor reads three color attributes (gray by default), inflates the child layout, looks
 * up the DownloadManager and starts hidden. startDownload stores the download id and a single
 * callback, then startPolling shows the view and starts a worker thread that queries that id about
 * every 100 ms. Each query result is posted to the main looper: a running download updates the
 * text and ring, a finished or missing one hides the view and calls the callback. The worker and
 * the main thread share downloadId, the downloading flag and the callback list.
 */
package music.video.maker;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;
import java.util.List;

public class InternalDownload extends LinearLayout {

    private final DownloadManager downloadManager;
    private final Context context;
    /**
     * Written by the worker after each query and by the posted main-thread runnables; volatile so
     * the worker's loop condition sees the main thread's writes.
     */
    private volatile boolean downloading;
    private int downloadedSizeColor, totalSizeColor, percentageColor;
    /**
     * Read by the worker on every pass, so a thread still running from an earlier startDownload
     * queries the new id on its next pass.
     */
    private long downloadId;

    RingProgressBar progressBar;

    TextView percentageText;

    /**
     * Holds the callback of the current download only; startDownload replaces it.
     */
    private List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();

    private void startPolling() {
        setVisibility(View.VISIBLE);

        // Each startPolling call starts its own thread, and its loop runs until downloading is
        // false.
        new Thread() {
            @Override
            public void run() {

                // A final status ends the loop here on the worker, so it is posted, and its
                // callbacks run, once.
                downloading = true;
                do {
                    final DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // A fresh query and cursor on every pass; the cursor is closed near the end of
                    // the pass, in either branch.
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        final int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        final long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // Integer percentage, rounded down; for example 2,500,000 of 10,000,000
                        // bytes gives 250,000,000 / 10,000,000 = 25. An unknown or zero total
                        // gives 0 instead of dividing by zero.
                        final long percent = total > 0 ? (downloaded * 100 / total) : 0;
                        // Pending, running and paused statuses keep the loop going; only success
                        // or failure stops it.
                        downloading = status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;

                        // Views may only be touched on the main thread, so each pass posts a
                        // runnable that captures that pass's final values.
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (status == DownloadManager.STATUS_RUNNING) {
                                            percentageText.setText("Applying..  " + (int) percent + "%");
                                            progressBar.setProgress((int) percent);

                                        } else if (status == DownloadManager.STATUS_FAILED) {
                                            downloading = false;
                                            setVisibility(View.GONE);
                                            try {
                                                for (DownloadCallback callback : callbacks) {
                                                    callback.onDownloadFailed(reason);
                                                }
                                            } catch (Exception e) {

                                            }
                                        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            setVisibility(View.GONE);
                                            for (DownloadCallback callback : callbacks) {
                                                callback.onDownloadSucceeded();
                                            }
                                        } else {
                                            // Any other status, such as pending or paused, shows
                                            // the text without a percentage.
                                            percentageText.setText("Applying..  ");
                                        }
                                    }
                                }
                        );
                    } else {
                        // No row for the id (for example, the download was removed) stops polling
                        // and reports failure with reason -1.
                        downloading = false;
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setVisibility(View.GONE);
                                        try {
                                            for (DownloadCallback callback : callbacks) {
                                                callback.onDownloadFailed(-1);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                        );

                    }
                    cursor.close();
                    // A pause between passes, so the main looper is not flooded with updates.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } while (downloading);
            }
        }.start();
    }


    /**
     * Inflation constructor: the AttributeSet supplies the InternalDownload styleable colors.
     */
    public InternalDownload(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.InternalDownload,
                0, 0);

        try {
            downloadedSizeColor = a.getColor(R.styleable.InternalDownload_downloadedSizeColor, Color.GRAY);
            totalSizeColor = a.getColor(R.styleable.InternalDownload_totalSizeColor, Color.GRAY);
            percentageColor = a.getColor(R.styleable.InternalDownload_percentageColor, Color.GRAY);

        } finally {
            // Recycled in finally, so the TypedArray is released even if reading a color throws.
            a.recycle();
        }


        setOrientation(LinearLayout.VERTICAL);

        setGravity(Gravity.CENTER);


        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches downloader_view as children of this layout; it must run before the findViewById
        // calls below.
        li.inflate(R.layout.downloader_view, this, true);


        this.downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);


        percentageText = findViewById(R.id.txtPer);
        progressBar = findViewById(R.id.progress_bar_2);

        // Kept hidden until startPolling makes it visible.
        setVisibility(View.GONE);
    }

    public int getDownloadedSizeColor() {
        return downloadedSizeColor;
    }

    public int getPercentageColor() {
        return percentageColor;
    }

    public int getTotalSizeColor() {
        return totalSizeColor;
    }

    /**
     * Each color setter stores the value, then asks for a redraw and a new layout pass.
     */
    public void setDownloadedSizeColor(int c) {

        downloadedSizeColor = c;

        invalidate();
        requestLayout();
    }

    public void setPercentageColor(int c) {

        percentageColor = c;

        invalidate();
        requestLayout();
    }

    public void setTotalSizeColor(int c) {

        totalSizeColor = c;

        invalidate();
        requestLayout();
    }


    /**
     * Both methods run on the main thread. The failure reason is DownloadManager's COLUMN_REASON
     * value, or -1 when the download's row is gone.
     */
    public interface DownloadCallback {
        void onDownloadSucceeded();

        void onDownloadFailed(int reason);
    }

    /**
     * Replaces any earlier callback, so only the latest caller is notified; id must be a
     * DownloadManager download id because it is used as the query filter.
     */
    public void startDownload(long id, DownloadCallback callback) {
        downloadId = id;
        callbacks.clear();
        callbacks.add(callback);
        startPolling();
    }
}
