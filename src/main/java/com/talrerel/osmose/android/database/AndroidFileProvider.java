/*
 * Resolves external folders for downloads and screenshots, fetches remote files over HTTP into
 * local paths, clears the app and image caches, and deletes paths through a shell command.
 * download runs synchronously on the caller's thread with the application's shared HTTP client.
 * Three application-wide switches shape it: head-request mode, a not-found check for "/cache/"
 * URLs, and dry run. A failed status becomes an HttpDownloadException whose message can describe
 * the related document from the data layer. delete reads the shell process's output on two
 * StreamDrainer threads and falls back to the base implementation if running the command throws.
 */
package com.talrerel.osmose.android.database;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.google.common.io.ByteStreams;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.common.ErrorBuilder;
import com.talrerel.osmose.core.controller.exceptions.ErrorMapper;
import com.talrerel.osmose.core.controller.exceptions.HttpDownloadException;
import com.talrerel.osmose.core.files.BaseFileProvider;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public final class AndroidFileProvider extends BaseFileProvider {

    /**
     * Used to resolve the external, cache and external-cache folders and to reach Glide.
     */
    private final Context context;

    /* package */
    AndroidFileProvider(final File fileCache, final Context context) {
        super(fileCache);
        this.context = context;
    }

    /** The app's file provider: the documents it downloads are kept in its files, under "cache". */
    public static AndroidFileProvider create(final Context context) {
        // The "cache" folder lives under the files directory, so clearFileCache, which empties
        // getCacheDir and the external cache, does not remove it.
        return new AndroidFileProvider(new File(context.getFilesDir(), "cache"), context);
    }

    @Override
    public final String externalDirectoryFor(final ExternalDirectoryType type) {
        final File dir;
        // DOWNLOADS and DOWNLOADS_GENERAL differ only by the flag passed to downloadFolder; any
        // other type is rejected.
        switch (type) {
            case DOWNLOADS:
                dir = AppUtilsKt.downloadFolder(this.context, true);
                break;
            case DOWNLOADS_GENERAL:
                dir = AppUtilsKt.downloadFolder(this.context, false);
                break;
            case SCREENSHOTS:
                dir = AppUtilsKt.screenshotFolder(this.context);
                break;
            default:
                throw new IllegalArgumentException("Unsuported directory type : " + type);
        }
        // The folder is created on demand, and an error is thrown when it cannot be created, so
        // callers always get an existing path.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalArgumentException("Cannot create external directory : " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }

    @Override
    public final void download(
            final Optional<Long> documentId,
            String distantPath,
            String filePath)
            throws IOException {
        final URL url = new URL(distantPath);
        File file = new File(filePath);

        Log.d("FileProvider", "Will download " + url + " on thread " + Thread.currentThread().getId());

        // Any earlier copy is removed first, so a failed status or a dry run leaves no stale file
        // at filePath.
        file.delete();
        final Request.Builder request = new Request.Builder().url(url);
        if (TalrerelApplication.isHeadRequestMode()) {
            request.head();
        }

        // execute blocks the calling thread until the response headers arrive.
        final Response response = TalrerelApplication.client.newCall(request.build()).execute();

        boolean httpOK = response.isSuccessful();
        // When enabled, paths under "/cache/" are reported as missing (404)
        final boolean is404checkAvailable = TalrerelApplication.isNotFoundCheckEnabled() && TalrerelApplication.isHeadRequestMode();
        if (is404checkAvailable) {
            // With both switches on, a URL such as ".../cache/a.pdf" counts as failed even on a
            // 200 response.
            httpOK &= !distantPath.contains("/cache/");
        }
        if (httpOK) {

            // In dry run the response is neither read nor written, and the file stays deleted.
            if (!TalrerelApplication.isDryRun()) {

                final OutputStream outputStream = new BufferedOutputStream(
                        new FileOutputStream(file));
                InputStream inputStream = new BufferedInputStream(response.body().byteStream());
                try {
                    ByteStreams.copy(inputStream, outputStream);
                    outputStream.flush();
                    Log.d("FileProvider", "Successfuly downloaded " + url + " on thread " + Thread.currentThread().getId());

                } catch (Exception e) {
                    file.delete();
                    // Only an exact IOException whose message contains "ENOSPC" is wrapped in
                    // ErrorMapper; subclasses and other errors are rethrown as they are. The
                    // partial file is deleted first in both cases.
                    if (e.getClass().equals(IOException.class) && e.getMessage().contains("ENOSPC")) {
                        throw new ErrorMapper(e);
                    } else {
                        throw e;
                    }
                } finally {
                    // Runs on success and failure alike, closing both streams and the response
                    // body.
                    outputStream.close();
                    inputStream.close();
                    response.body().close();
                }

            }
        } else {
            final StringBuilder errorLog = new StringBuilder(50);
            int code = response.code();
            // The body is never read on this path, so the response is closed as soon as the status
            // is taken.
            response.close();
            // Mirrors the forced failure above: a 200 for ".../cache/a.pdf" is reported as code
            // 404.
            if (is404checkAvailable && distantPath.contains("/cache/")) {
                code = 404;
            }
            errorLog.append("Http error ");
            errorLog.append(code);
            errorLog.append(". Cannot download file : ");
            errorLog.append(url.toString());
            // The document description is added only when an id is given and the data layer
            // returns a match; the first match is used.
            if (documentId.isPresent()) {
                final List<Document> documents =
                        DataLayer.documentData().getDocumentsByIds(Sets.newHashSet(documentId.get()));
                if (!documents.isEmpty()) {
                    errorLog.append('\n');
                    errorLog.append(FileManager.describeDocument(documents.get(0)));
                }
            }
            throw new HttpDownloadException(code, errorLog.toString());
        }
    }

    @Override
    public final void clearFileCache() {
        // Empties the internal cache folder, then the external one, which getExternalCacheDir
        // returns as null when it is unavailable, and then Glide's disk cache.
        Model.files().delete(this.context.getCacheDir().getAbsolutePath());
        final File externalCache = this.context.getExternalCacheDir();
        if (externalCache != null) {
            Model.files().delete(externalCache.getAbsolutePath());
        }
        (Glide.get(this.context)).clearDiskCache();
    }

    @Override
    public final void delete(final String filePath) {
        final File target = new File(filePath);
        // A missing path is a no-op.
        if (target.exists()) {
            final Runtime runtime = Runtime.getRuntime();
            try {
                // The path is passed as the shell's positional argument "$1", so the shell does
                // not split or expand it.
                final Process process = runtime.exec(
                        new String[]{"sh", "-c", "rm -r \"$1\"", "--", filePath});
                // Both output pipes are read on their own threads, so the process cannot stall on
                // a full pipe buffer while waitFor is waiting.
                new StreamDrainer(process.getErrorStream()).start();
                new StreamDrainer(process.getInputStream()).start();
                process.waitFor();
            } catch (Exception error) {
                ErrorBuilder.from(error).error.send();
                // After the failure is reported, the base class deletes the path.
                super.delete(filePath);
            }
        }
    }

    /**
     * Reads the given stream until EOF, while discarding all of its data.
     */
    static final class StreamDrainer extends Thread {

        private final InputStream stream;

        private StreamDrainer(final InputStream stream) {
            this.stream = stream;
        }

        @Override
        public final void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream));
                // Lines are read only to empty the pipe and are discarded; the loop ends at end of
                // stream.
                while (reader.readLine() != null) {
                }
            } catch (final IOException error) {
                // A read error is printed and ends the thread without being rethrown.
                error.printStackTrace();
            }
        }
    }

}
