/*
 * Reads a whole asset file into a string.
 */
package com.calsanex.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SimpleFileUtils {

    /**
     * The asset's text as UTF-8, or "" when it is missing or can't be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        // The stream is closed even when reading fails; a null context also ends in the catch and
        // gives "".
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens after every byte is collected, so a UTF-8 character split across
            // two 4096-byte reads stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return "";
        }
    }
}
