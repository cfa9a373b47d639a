// Stand-in for Firebase Cloud Storage's upload: copies the content of a Uri, read through the
// application's ContentResolver, into the local file on a background thread. Progress and success
// listeners run on the main looper.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Copies the Uri's content into a local file on a background thread instead of uploading it to
 * Cloud Storage, so progress snapshots count bytes written to disk rather than bytes sent over the
 * network; as in Firebase, progress and success listeners run on the main looper.
 */
public class UploadTask {
    private static final int CHUNK = 64 * 1024;
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    UploadTask(Uri uri, File target) {
        Context context = ActivityThread.currentApplication();
        new Thread(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new FileNotFoundException("Cannot open " + uri);
                // Unlike a real upload, which streams its source, this reads the whole content
                // into memory before writing any of it.
                byte[] data = in.readAllBytes();
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int done = 0;
                    do {
                        int n = Math.min(CHUNK, data.length - done);
                        out.write(data, done, n);
                        done += n;
                        TaskSnapshot snapshot = new TaskSnapshot(done, data.length);
                        main.post(() -> {
                            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
                        });
                    } while (done < data.length);
                }
                result.trySetResult(new TaskSnapshot(data.length, data.length));
            } catch (Exception e) {
                result.trySetException(e);
            }
        }, "storage-upload").start();
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
