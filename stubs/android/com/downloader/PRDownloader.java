// Stand-in for PRDownloader (com.downloader is not served): downloads a URL on a background thread into a part
// file beside the target (name + ".part"), moved into place when complete, with pause (the transfer stops, the
// part stays) and resume (it goes on from the part's length), and the listeners called on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    public interface OnStartOrResumeListener { void onStartOrResume(); }
    public interface OnPauseListener { void onPause(); }
    public interface OnCancelListener { void onCancel(); }
    public interface OnProgressListener { void onProgress(Progress progress); }

    public static class Progress {
        public final long currentBytes, totalBytes;

        Progress(long currentBytes, long totalBytes) {
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int id) {
        DownloadRequest request = requests.get(id);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int id) {
        DownloadRequest request = requests.get(id);
        if (request != null && request.status == Status.RUNNING) request.status = Status.PAUSED;
    }

    public static void resume(int id) {
        DownloadRequest request = requests.get(id);
        if (request != null && request.status == Status.PAUSED) request.run();
    }

    public static class DownloadRequestBuilder {
        private final String url, dirPath, fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, new File(dirPath, fileName));
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final File file, part;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Status status = Status.QUEUED;
        private OnStartOrResumeListener onStart;
        private OnPauseListener onPause;
        private OnCancelListener onCancel;
        private OnProgressListener onProgress;
        private OnDownloadListener listener;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
            this.part = new File(file.getPath() + ".part");
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) { onStart = l; return this; }
        public DownloadRequest setOnPauseListener(OnPauseListener l) { onPause = l; return this; }
        public DownloadRequest setOnCancelListener(OnCancelListener l) { onCancel = l; return this; }
        public DownloadRequest setOnProgressListener(OnProgressListener l) { onProgress = l; return this; }

        public int start(OnDownloadListener listener) {
            this.listener = listener;
            // Ids count up from 1 with each start, so the same URL and file started twice get two
            // ids, whereas the library derives the id from the URL, folder and file name.
            int id = ids.incrementAndGet();
            requests.put(id, this);
            file.delete();
            part.delete();
            run();
            return id;
        }

        void run() {
            status = Status.RUNNING;
            main.post(() -> { if (onStart != null) onStart.onStartOrResume(); });
            new Thread(this::transfer).start();
        }

        private void transfer() {
            try {
                file.getParentFile().mkdirs();
                long done = part.length();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
                int code = connection.getResponseCode();
                if (code >= 400) throw new java.io.IOException("HTTP " + code);
                boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) done = 0;
                long total = done + connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(part, append)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        Progress progress = new Progress(done, total);
                        main.post(() -> { if (onProgress != null) onProgress.onProgress(progress); });
                        if (status != Status.RUNNING) break;
                    }
                }
                if (status == Status.PAUSED) {
                    main.post(() -> { if (onPause != null) onPause.onPause(); });
                    return;
                }
                if (!part.renameTo(file)) throw new java.io.IOException("cannot move " + part + " to " + file);
                status = Status.COMPLETED;
                main.post(listener::onDownloadComplete);
            } catch (Exception e) {
                status = Status.FAILED;
                main.post(() -> listener.onError(new Error(e.toString())));
            }
        }
    }
}
