// Stands in for com.kaltura.dtg.ContentManager of the app's variant of the Kaltura download-to-go
// library, which is not served. A small working replacement: each item is one file fetched over
// HTTP (resumed with a Range request) into the app's files dir, with its state kept in a
// properties file beside it; the states, progress, pause reasons and callbacks are the ones the
// app's DownloadStateListener expects. Callbacks come on worker threads.
package com.kaltura.dtg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentManager {

    private static ContentManager instance;

    private final Context context;
    private final File dir;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ContentManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ContentManager(app);
        }
        return instance;
    }

    private ContentManager(Context context) {
        this.context = context;
        this.dir = new File(context.getFilesDir(), "dtg");
        dir.mkdirs();
        File[] saved = dir.listFiles();
        if (saved == null) return;
        for (File file : saved) {
            if (!file.getName().endsWith(".properties")) continue;
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                continue;
            }
            Item item = new Item(p.getProperty("id"), p.getProperty("url"));
            item.state = DownloadState.valueOf(p.getProperty("state"));
            item.estimatedBytes = Long.parseLong(p.getProperty("estimated"));
            // A download cut off by the end of the process waits to be started again.
            if (item.state == DownloadState.IN_PROGRESS) item.state = DownloadState.PAUSED;
            items.put(item.id, item);
        }
    }

    public void addDownloadStateListener(DownloadStateListener listener) {
        listeners.add(listener);
    }

    /** A new item in state NEW, or null when an item with this id exists. */
    public synchronized DownloadItem createItem(String itemId, String contentUrl) {
        if (items.containsKey(itemId)) return null;
        Item item = new Item(itemId, contentUrl);
        items.put(itemId, item);
        item.save();
        return item;
    }

    public synchronized DownloadItem findItem(String itemId) {
        return items.get(itemId);
    }

    public synchronized List<DownloadItem> getDownloads() {
        return Collections.unmodifiableList(new ArrayList<DownloadItem>(items.values()));
    }

    /** Stops the item if it runs, deletes its files and reports onDownloadRemoved. */
    public void removeItem(String itemId) {
        Item item;
        synchronized (this) {
            item = items.remove(itemId);
        }
        if (item == null) return;
        item.stop(DownloadStateReason.PAUSED_FOR_REMOVING);
        item.dataFile().delete();
        item.propertiesFile().delete();
        for (DownloadStateListener l : listeners) l.onDownloadRemoved(itemId);
    }

    /** The local file the item is (or will be) downloaded to. */
    public String getPlaybackURL(String itemId) {
        DownloadItem item = findItem(itemId);
        return item == null ? null : ((Item) item).dataFile().getAbsolutePath();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private class Item implements DownloadItem, DownloadItem.Track, DownloadItem.TrackSelector {
        final String id;
        final String url;
        volatile DownloadState state = DownloadState.NEW;
        volatile long estimatedBytes = -1;
        private Thread worker;
        private volatile DownloadStateReason stopReason;
        private volatile HttpURLConnection connection;

        Item(String id, String url) {
            this.id = id;
            this.url = url;
        }

        File propertiesFile() {
            return new File(dir, id + ".properties");
        }

        File dataFile() {
            String path = url.replaceAll("[?#].*$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
            return new File(dir, id + extension);
        }

        synchronized void save() {
            Properties p = new Properties();
            p.setProperty("id", id);
            p.setProperty("url", url);
            p.setProperty("state", state.name());
            p.setProperty("estimated", Long.toString(estimatedBytes));
            try (OutputStream out = new FileOutputStream(propertiesFile())) {
                p.store(out, null);
            } catch (IOException ignored) {
                // the item still works for this process
            }
        }

        @Override public String getItemId() { return id; }

        @Override public DownloadState getState() { return state; }

        @Override public long getDownloadedSizeBytes() { return dataFile().length(); }

        @Override public long getEstimatedSizeBytes() { return estimatedBytes; }

        // The item's one file is its one video track, of unknown height.
        @Override public int getHeight() { return 0; }

        @Override public List<Track> getAvailableTracks(TrackType type) {
            return Collections.<Track>singletonList(this);
        }

        /**
         * The selection is ignored and the whole file is fetched whatever is chosen, while the
         * Kaltura library downloads only the selected tracks of a multi-track stream. For the same
         * reason, apply() only saves the item's properties and getAvailableTracks offers the item
         * itself as the one track.
         */
        @Override public void setSelectedTracks(TrackType type, List<Track> tracks) { }

        @Override public void apply() { save(); }

        @Override
        public void loadMetadata() {
            executor.execute(() -> {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
                    estimatedBytes = conn.getContentLengthLong();
                    state = DownloadState.INFO_LOADED;
                    save();
                    for (DownloadStateListener l : listeners) l.onTracksAvailable(this, this);
                    for (DownloadStateListener l : listeners) l.onDownloadMetadata(this, null);
                } catch (IOException e) {
                    state = DownloadState.FAILED;
                    save();
                    for (DownloadStateListener l : listeners) l.onDownloadMetadata(this, e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            });
        }

        @Override
        public synchronized void startDownload() {
            if (state != DownloadState.INFO_LOADED && state != DownloadState.PAUSED && state != DownloadState.FAILED) {
                throw new IllegalStateException("Item " + id + " can't start in state " + state);
            }
            state = DownloadState.IN_PROGRESS;
            stopReason = null;
            save();
            worker = new Thread(this::download, "dtg-" + id);
            worker.start();
        }

        @Override
        public void pauseDownload() {
            stop(DownloadStateReason.PAUSED_BY_USER);
        }

        /** Ends a running download with the reason; an item not running is only marked paused. */
        void stop(DownloadStateReason reason) {
            Thread running;
            synchronized (this) {
                running = worker;
                if (running == null) {
                    if (state == DownloadState.COMPLETED || reason == DownloadStateReason.PAUSED_FOR_REMOVING) return;
                    state = DownloadState.PAUSED;
                    save();
                    executor.execute(() -> {
                        for (DownloadStateListener l : listeners) l.onDownloadPause(this, reason, null);
                    });
                    return;
                }
                stopReason = reason;
                HttpURLConnection conn = connection;
                if (conn != null) conn.disconnect();
            }
            if (running != Thread.currentThread()) {
                try {
                    running.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void download() {
            for (DownloadStateListener l : listeners) l.onDownloadStart(this);
            File file = dataFile();
            try {
                if (!isNetworkConnected()) throw new IOException("No network connection");
                long have = file.length();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                int code = conn.getResponseCode();
                if (code == 416 && have > 0 && have == estimatedBytes) {
                    finish(null);
                    return;
                }
                if (code >= 400) throw new HttpError("HTTP " + code + " for " + url);
                boolean append = code == 206;
                if (!append) have = 0;
                long length = conn.getContentLengthLong();
                if (length >= 0) estimatedBytes = have + length;
                long lastReport = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while (stopReason == null && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        have += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 250) {
                            lastReport = now;
                            for (DownloadStateListener l : listeners) l.onProgressChange(this, have);
                        }
                    }
                }
                if (stopReason == null && estimatedBytes >= 0 && have < estimatedBytes) {
                    throw new IOException("Connection closed at " + have + " of " + estimatedBytes + " bytes");
                }
                if (stopReason == null) {
                    estimatedBytes = have;
                    for (DownloadStateListener l : listeners) l.onProgressChange(this, have);
                }
                finish(null);
            } catch (IOException e) {
                finish(e);
            }
        }

        /** Settles the state once the worker ends: stopped, paused by the network, failed or completed. */
        private void finish(IOException error) {
            DownloadStateReason reason;
            synchronized (this) {
                worker = null;
                connection = null;
                reason = stopReason;
                if (reason == null && error != null && !(error instanceof HttpError) && !isNetworkConnected()) {
                    reason = DownloadStateReason.PAUSED_BY_NETWORK;
                }
                if (reason != null) {
                    state = DownloadState.PAUSED;
                } else {
                    state = error == null ? DownloadState.COMPLETED : DownloadState.FAILED;
                }
                if (reason != DownloadStateReason.PAUSED_FOR_REMOVING) save();
            }
            for (DownloadStateListener l : listeners) {
                if (reason != null) l.onDownloadPause(this, reason, error);
                else if (error != null) l.onDownloadFailure(this, error);
                else l.onDownloadComplete(this);
            }
        }
    }

    /** The server answered with an error status: a failure, whatever the network. */
    private static class HttpError extends IOException {
        HttpError(String message) {
            super(message);
        }
    }
}
