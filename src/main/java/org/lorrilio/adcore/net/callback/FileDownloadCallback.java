/*
 * Downloads a response body into a file under AdRequestUtils.storageDir, and reuses an existing
 * file instead of downloading it again. tryLoadCache first treats fileName as a path. Otherwise
 * parseResponse streams the body into a temporary file and renames it to the target name once the
 * body is complete. It fills the connection and stream fields inherited from NetCallback so that
 * closeConnection can release them, and it leaves onSuccess to subclasses. Only APK and MP4
 * content types are accepted.
 */
package org.lorrilio.adcore.net.callback;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import org.lorrilio.adcore.net.HttpUtils;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.utils.AdRequestUtils;

public abstract class FileDownloadCallback extends NetCallback {

    /**
     * The body is written here first and renamed to targetFile only after the whole body has been
     * read, so an interrupted download does not appear under the final name.
     */
    private File tempFile;
    private File targetFile;
    private String tempName;
    private String fileName;
    /**
     * The last percentage that was logged, used to space out the progress log lines.
     */
    private float lastProgress = 0;

    @Override
    public final Object parseResponse(URLConnection conn) throws Exception {

        return downloadFile(conn);
    }

    public FileDownloadCallback(Activity activity) {

        super(activity);
    }

    public FileDownloadCallback(Activity activity, String fileName) {

        super(activity);
        this.fileName = fileName;
    }

    /**
     * If fileName names an existing file, that file goes to onSuccess and true tells the caller no
     * request is needed. A null fileName makes the File constructor throw; that exception is
     * swallowed, and the call falls back to the default false.
     */
    @Override
    public final boolean tryLoadCache() {

        try {
            targetFile = new File(fileName);
            if (targetFile.exists()) {
                onSuccess(targetFile);
                return true;
            }
        } catch (Exception e) {
            //ignore
        }
        return super.tryLoadCache();
    }

    private File downloadFile(URLConnection conn) throws IOException {

        HttpUtils.logDebug("--saveFile ing--");
        // From Android 6.0, writing to shared storage needs a runtime grant. Without it, the
        // permission is requested and null is returned, so this call produces no file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                HttpUtils.logDebug("request permission android.permission.WRITE_EXTERNAL_STORAGE failed");
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                AdRequestUtils.requestPermissions(activity, permissions);
                return null;
            }

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                HttpUtils.logDebug("没有检测到sd卡.");
                return null;
            }
        }

        connection = conn;
        stream = connection.getInputStream();
        // Any other content type aborts with a RuntimeException before anything is written to
        // disk.
        if (!(conn.getContentType().equalsIgnoreCase("application/vnd.android.package-archive") || conn.getContentType().equalsIgnoreCase("video/mp4"))) {
            throw new RuntimeException("not validate apk download url");
        }

        long contentLength = conn.getContentLength();
        HttpUtils.logDebug("contentLength---"+contentLength);
        byte[] buffer = new byte[2048];

        int writtenSum = 0;
        int length = 0;
        FileOutputStream fos = null;
        try {
            stream = connection.getInputStream();
            // A Content-disposition header overrides the name passed to the constructor.
            if (connection.getHeaderFields().containsKey("Content-disposition")) {
                // e.g. attachment; filename="game.apk": the name alone
                fileName = connection.getHeaderFields().get("Content-disposition").get(0).split(";")[1]
                        .replaceFirst("^\\s*filename=", "").replace("\"", "");
            }
            // The URL is the fallback only when neither the constructor nor the header gave a
            // name.
            if (TextUtils.isEmpty(fileName)) {
                fileName = AdRequestUtils.getFileNameFromUrl(connection.getURL().toString());
            }
            // A name that still holds a path or URL is cut down with getFileNameFromUrl, the same
            // way a URL would be.
            if (fileName.contains("/")) {
                fileName = AdRequestUtils.getFileNameFromUrl(fileName);
            }
            // Keeps everything up to and including the last dot and appends temp; for example,
            // game.apk becomes game.temp.
            tempName = fileName.substring(0, fileName.lastIndexOf(".")+1) + "temp";
            File path = new File(AdRequestUtils.storageDir);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    HttpUtils.logError("failed to create file path");
                    return null;
                }
            }

            targetFile = new File(path, fileName);
            tempFile = new File(path, tempName);

            // A leftover temp file from an earlier attempt is deleted before the target check, so
            // it is cleared even when the download is skipped.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // An already downloaded target is returned without reading the body, and the finally
            // block still closes the stream.
            if (targetFile.exists()) {
                return targetFile;
            }

            fos = new FileOutputStream(tempFile);
            while ((length = stream.read(buffer)) != -1) {

                fos.write(buffer, 0, length);

                writtenSum += length;
                // The division is done in double so integer bytes don't truncate; for example,
                // 4096 of 10240 bytes gives 40.0.
                final float progress = (float) (writtenSum / (double) contentLength * 100);
                // log the progress only in steps of at least 20 percent
                if (progress - lastProgress >= 20) {
                    lastProgress = progress;
                    // The log call is posted to NetClient's handler rather than run on the thread
                    // that reads the stream.
                    NetClient.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {

                            HttpUtils.logDebug("==progress=="+ progress);
                        }
                    });
                }
            }
            fos.flush();
            // The file gets its final name only after every byte has been written and flushed.
            tempFile.renameTo(targetFile);

            return targetFile;
        } finally {
            // Closing the stream and nulling the shared field here keeps closeConnection from
            // closing it again, while the connection itself is left for closeConnection.
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                //ignore
            }

            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    //ignore
                }
            }
        }
    }
}
