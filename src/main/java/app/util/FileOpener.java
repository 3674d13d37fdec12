/*
 * with makes a handler for one chained setFilePath and open call. open checks the path, picks the
 * type from the file name, chooses the install or view action by that type, wraps the file in a
 * Uri suited to the API level and starts the activity.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file: FileOpener.with(context).setFilePath(path).open(). An APK goes to the
 * package installer (ACTION_INSTALL_PACKAGE); any other file is offered with ACTION_VIEW to the
 * app that views its type. Downloads here are
 * named after the app's title, without an extension, so a file whose extension has no known type
 * is taken for an APK as well.
 * From API 24 the file is handed over through the FileProvider at "<package>.fileprovider" (paths
 * in res/xml/file_opener_paths.xml) with a read grant; below that as a file:// Uri.
 */
public class FileOpener {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static FileOpenHandler with(Context context) {
        return new FileOpenHandler(context);
    }

    public static class FileOpenHandler {
        private final Context context;
        private String filePath;

        public FileOpenHandler(Context context) {
            this.context = context;
        }

        public FileOpenHandler setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Does nothing but log when no path was set, the file is missing or no app can open it.
         */
        public void open() {
            if (filePath == null) {
                Log.d("FileOpener", "open: no file path");
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                Log.d("FileOpener", "open: file not found " + filePath);
                return;
            }

            String mimeType = getMimeType(file);
            // Only the APK type leads to the installer; every other type goes to ACTION_VIEW.
            Intent intent = new Intent(APK_MIME_TYPE.equals(mimeType) ? Intent.ACTION_INSTALL_PACKAGE : Intent.ACTION_VIEW);
            // The context may be the application context, which needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, mimeType);
                // The grant lets the receiving app read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The failure is only logged; the caller gets no sign of it.
                Log.d("FileOpener", "open: no app for " + mimeType);
            }
        }

        private static String getMimeType(File file) {
            String name = file.getName();
            // The last dot counts: "app.v2.apk" gives "apk".
            int dot = name.lastIndexOf('.');
            // A name without a dot, the usual download name, is taken for an APK.
            if (dot < 0) {
                return APK_MIME_TYPE;
            }
            // Lowercased with Locale.US so that "APK" matches and the device language cannot
            // change the lookup.
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            if (extension.equals("apk")) {
                return APK_MIME_TYPE;
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // For example, "photo.jpg" gives image/jpeg, while an unknown extension such as "xyz"
            // falls back to the APK type.
            return mimeType != null ? mimeType : APK_MIME_TYPE;
        }
    }
}
