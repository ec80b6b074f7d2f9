/*
 * Static helpers for the SDK. They look up the app cache directory, build IDs from a timestamp
 * plus the MD5 of a random UUID, and save and read files with Java serialization. saveObject and
 * readObject store any serializable object, while saveJson and readJson store JSON text as a
 * Base64 String. There is also a runtime permission check and PNG encoding of bitmaps. Failures
 * are printed and swallowed, and the read helpers report them by returning null.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class FileUtils {

    @Nullable
    public static String generateUniqueId() {
        // The result is the 14-character timestamp followed by 32 hex digits, 46 characters in
        // all; the random UUID is what makes two IDs from the same second differ.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        UUID uuid = UUID.randomUUID();
        return format.format(date) + FileUtils.md5Hex(uuid.toString());
    }

    @Nullable
    public static String getCachePath(@NonNull Context context) {
        // Returns the internal cache directory with no trailing separator, which is why callers
        // append names such as "/eventLists" with a leading slash.
        String defaultConfigDocPath = context.getCacheDir().getPath();
        Logger.debug("Dorrarex", "defaultConfigDocPath" + defaultConfigDocPath);
        return defaultConfigDocPath;
    }

    public static String toUtf8(@NonNull String original) {
        String utf8 = null;
        try {
            // Encodes to UTF-8 bytes and decodes them again, so the result matches the input
            // except where characters can't be encoded.
            utf8 = new String(original.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf8;
    }

    @Nullable
    public static String generateIdAt(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        UUID uuid = UUID.randomUUID();
        return format.format(date) + FileUtils.md5Hex(uuid.toString());
    }

    public static void saveObject(@NonNull String filePath, @Nullable Object object) {
        File file = new File(filePath);
        // The old file is deleted before the null check, so saving null removes the file, and a
        // later readObject returns null.
        if (file.exists()) {
            file.delete();
        }
        // The object must be serializable; otherwise writeObject throws an IOException, which is
        // printed here.
        if (object == null) return;

        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(object);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveJson(@NonNull String filePath, @Nullable JSONObject object) {
        // Unlike saveObject, a null object returns before the delete, so an existing file is kept.
        if (object == null) return;

        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            // NO_WRAP, so there are no line breaks. The text is stored as a
            // serialized String, which readJson reverses.
            out.writeObject(Base64.encodeToString(object.toString().getBytes("UTF-8"), Base64.NO_WRAP));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // The API 23+ branch calls the platform check directly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static byte[] bitmapToBytes(@NonNull Bitmap bitmap, boolean shouldRecycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // The bitmap is recycled only after compress has copied its pixels, and it can't be drawn
        // again afterwards.
        if (shouldRecycle) {
            bitmap.recycle();
        }

        byte[] result = bos.toByteArray();

        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of src, or null if hashing
     * throws.
     */
    public static String md5Hex(@NonNull String src) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        String result;
        try {
            byte[] bytes = src.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            int length = bytes.length;
            char[] chars = new char[length * 2];
            int k = 0;

            for (int i = 0; i < length; ++i) {
                byte b = bytes[i];
                // A byte is signed, so masking with 15 after the shift is needed. For 0xAB (-85)
                // the shift gives 0x0FFFFFFA, the mask leaves 10 ('a'), and the low nibble gives
                // 'b', producing "ab".
                chars[k++] = hexDigits[b >>> 4 & 15];
                chars[k++] = hexDigits[b & 15];
            }

            result = new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns null when the file is missing, when reading throws IOException or
     * ClassNotFoundException, or when the stored object is null.
     */
    @Nullable
    public static Object readObject(@NonNull String filePath) {
        File file = new File(filePath);
        Object object = null;
        boolean fileExists = file.exists();

        try {
            if (fileExists) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                Object read = in.readObject();
                if (read != null) {
                    object = read;
                } else {
                    // A stored null is treated as no data, and the file is removed.
                    file.delete();
                }

                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Reverses saveJson: reads a serialized String, Base64-decodes it and parses it as JSON.
     * Returns null for a missing file, an empty string or text that doesn't parse.
     */
    @Nullable
    public static JSONObject readJson(@NonNull String filePath) {
        File file = new File(filePath);
        JSONObject json = null;
        boolean fileExists = file.exists();

        try {
            if (fileExists) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                String content = (String) in.readObject();
                if (content.length() > 0) {
                    try {
                        byte[] bytes = content.getBytes("UTF-8");
                        byte[] decoded = Base64.decode(bytes, Base64.NO_WRAP);
                        content = new String(decoded, "UTF-8");
                        json = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return json;
    }
}
