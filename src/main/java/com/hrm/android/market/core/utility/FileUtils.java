/*
 * Lists and unpacks a book folder and opens one of its files in another app. getFileNames and
 * extract lock on the class and share listedFileNames and listedFolder. When extract unpacks into
 * the folder that was listed last, it appends the names it wrote to the list object already handed
 * out. openFile takes the MIME type from the file extension and hands the file over as a content
 * Uri or a file Uri.
 */
package com.hrm.android.market.core.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of a downloaded book: the folder FILE_ROOT/books/&lt;id&gt;/ holds the archive
 * "&lt;version&gt;.zip" and, once extracted, its files next to it.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The list getFileNames returned last. extract adds the names it writes into that listed folder
     * to this same list, so a caller that listed an empty folder and then extracted holds the
     * extracted names.
     */
    private static ArrayList<String> listedFileNames;

    /** The folder whose names listedFileNames holds. */
    private static File listedFolder;

    private FileUtils() {
    }

    /**
     * Names of the files in the folder except the archive itself; null when the folder cannot be
     * listed.
     */
    public static synchronized ArrayList<String> getFileNames(String folderPath, String archiveName) {
        // listFiles returns null when the path is not a folder or can't be read.
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            // Only plain files are kept; sub-folders and the archive itself are left out. For
            // "3.zip", "a.mp3" and "b.pdf" with archiveName "3.zip", the result is [a.mp3, b.pdf],
            // in listFiles order and unsorted.
            if (file.isFile() && !file.getName().equals(archiveName)) {
                names.add(file.getName());
            }
        }
        listedFileNames = names;
        // Stored in absolute form so extract's comparison matches whether the path was given
        // relative or absolute.
        listedFolder = new File(folderPath).getAbsoluteFile();
        return names;
    }

    /**
     * Unpacks "&lt;version&gt;.zip" of the folder into the folder (sub-folders of the archive are
     * flattened to their file names). Returns false when the archive is missing or unreadable.
     */
    public static synchronized boolean extract(String folderPath, String version) {
        File folder = new File(folderPath);
        // Version "3" gives "<folder>/3.zip".
        File archive = new File(folder, version + ".zip");
        if (!archive.isFile()) {
            Log.d(TAG, "extract: no archive " + archive);
            return false;
        }
        ArrayList<String> extracted = new ArrayList<>();
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
            ZipEntry entry;
            byte[] buffer = new byte[8 * 1024];
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last path element is kept, so "disc1/a.mp3" becomes "a.mp3". Entries
                // with the same base name end up in one file, and the later entry's content wins.
                String name = new File(entry.getName()).getName();
                // A name equal to the archive's is skipped so the archive being read is never
                // overwritten.
                if (name.length() == 0 || name.equals(archive.getName())) {
                    continue;
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(folder, name)));
                try {
                    int read;
                    // read returns -1 at the end of the current entry; the next getNextEntry then
                    // moves to the following one.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Closed in finally so a failed write does not leave the file open. The
                    // IOException still reaches the outer catch.
                    out.close();
                }
                // Each name is recorded once, even when entries repeat it.
                if (!extracted.contains(name)) {
                    extracted.add(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Files written before the failure stay in the folder, and the listed names are not
            // updated.
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                    // nothing
                }
            }
        }
        // Only names not yet listed are appended, after the earlier ones.
        if (listedFileNames != null && folder.getAbsoluteFile().equals(listedFolder)) {
            for (String name : extracted) {
                if (!listedFileNames.contains(name)) {
                    listedFileNames.add(name);
                }
            }
        }
        return true;
    }

    /**
     * Opens folderPath + fileName with the app that views its type (audio, pdf, ...). The file is
     * handed over through the app's FileProvider when its folder is shared there, else as a
     * file Uri.
     */
    public static void openFile(Activity activity, String folderPath, String fileName) {
        if (activity == null || folderPath == null || fileName == null) {
            return;
        }
        File file = new File(folderPath, fileName);
        if (!file.exists()) {
            Log.d(TAG, "openFile: not found " + file);
            return;
        }
        String mimeType = getMimeType(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException when the file's folder is not among
            // the provider's paths, and that leads to the file Uri fallback.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            // The grant is added only in the content Uri case.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "openFile: no app for " + mimeType);
            // With no app for the type, the user sees only the file name in a toast.
            Toast.makeText(activity, fileName, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // From Android 7 a file Uri may not leave the app (FileUriExposedException).
            Log.e(TAG, "openFile: " + e);
        }
    }

    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "*/*";
    }
}
