package com.hrm.android.market.core.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device data utilities
 */
public class DeviceUtils
{
    /**
     * Returns the whole file with every line ending in a newline, or null if it cannot be opened
     * or read.
     */
    public static String getBuildProp()
    {
        String buildProp = null;
        try
        {
            BufferedReader is;
            // Open a buffered reader to /system/build.prop
            is = new BufferedReader(new FileReader("/system/build.prop"));
            String line;
            StringBuilder buildPropData = new StringBuilder();
            // Reads all lines in the file
            while ((line = is.readLine()) != null)
            {
                // Concatenates temp buffer to the file content buffer
                buildPropData.append(line + "\n");
            }
            // Reached only when every line was read; on an exception the reader is left open and
            // null is returned.
            is.close();
            // Sets the final file content in the buildProp variable
            buildProp = buildPropData.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return buildProp;
    }

    /**
     * Get the androidId from Gsf.
     * <pre>
     * The algorithm is to query the <code>com.google.android.gsf.gservices</code>
     * content provider for the <code>android_id</code> value.
     * Converted to hex format later.
     * </pre>
     */
    public static String getGsfAndroidId(final Context ctx)
    {
        final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");
        final String SELECTED_KEY = "android_id";
        final String[] params = new String[]
            {
                SELECTED_KEY
            };
        // The key goes in as a selection argument with no selection string; the value is expected
        // in the second column.
        Cursor c = ctx.getContentResolver().query(CONTENT_URI, null, null, params, null);
        // No matching row gives null, while a null cursor skips this and also ends with null.
        if ((c != null) && !c.moveToFirst())
        {
            c.close();
            return null;
        }

        String gsfId = null;
        if ((c != null) && (c.getColumnCount() >= 2))
        {
            try
            {
                // A value that is not a decimal long is dropped and gives null; for example "255"
                // becomes "ff".
                gsfId = Long.toHexString(Long.parseLong(c.getString(1)));
            }catch (NumberFormatException ex){}
        }
        if (c != null)
        {
            c.close();
        }
        return gsfId;
    }
}
