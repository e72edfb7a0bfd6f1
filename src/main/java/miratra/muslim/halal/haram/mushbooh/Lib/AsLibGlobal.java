/*
 * Static helpers that the rest of the app calls directly. The only shared state is one Random,
 * reused by every GetNumberRandom call. Most failures are absorbed: date parsing, resource lookups
 * and the version lookup return null, "" or 0, and file copies write their errors to Log, the
 * debug log that AsDataBase and AsSettings also use. Bitmap decoding works in two passes: the
 * first reads only the image size to choose a power-of-two sample size, and the second decodes at
 * that reduced size.
 */
package miratra.muslim.halal.haram.mushbooh.Lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import miratra.muslim.halal.haram.mushbooh.R;

/**
 * The app's general helpers: log, dates, strings, resources by name, bitmaps, files and network.
 */
public class AsLibGlobal {

    /**
     * A single unseeded generator is shared by all calls, so results differ from run to run.
     */
    private static final Random RANDOM = new Random();

    public static void Log(String message) {
        // String.valueOf turns a null message into the text "null" instead of failing; every entry
        // goes under the debug tag HHM.
        android.util.Log.d("HHM", String.valueOf(message));
    }

    /************ DATES ***********************/
    public static String getDateFormat(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, because that class keeps internal state and
        // is not meant to be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Adds an amount of a unit: "sec" seconds, "d" days, "m" months. */
    public static Date getDateAdd(Date date, String unit, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Any other unit falls to default and the date comes back unchanged. Month steps follow
        // Calendar's clamping of the day: 31 January plus 1 "m" gives the last day of February.
        switch (unit) {
            case "sec": c.add(Calendar.SECOND, amount); break;
            case "d": c.add(Calendar.DAY_OF_MONTH, amount); break;
            case "m": c.add(Calendar.MONTH, amount); break;
            default: break;
        }
        return c.getTime();
    }

    /** The seconds from one date to another: negative when "to" lies before "from". */
    public static long getDifferenceSegonsByDates(Date from, Date to) {
        // Dividing milliseconds by 1000 truncates toward zero: 1500 ms gives 1, and -1500 ms gives
        // -1.
        return (to.getTime() - from.getTime()) / 1000;
    }

    public static long getTimeStamp(Date date) {
        return date.getTime();
    }

    public static long getTimeStampSegons(Date date) {
        // Whole seconds since the epoch, with the fraction dropped.
        return date.getTime() / 1000;
    }

    public static String getDateNow() {
        // This pattern is fixed here, while getDateObjetFormatString reads DateTime_format_bd, so
        // a text from here parses back only when that resource holds the same pattern.
        return getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /** The date that a text in the database's date format (DateTime_format_bd) stands for. */
    public static Date getDateObjetFormatString(Context context, String text) {
        try {
            // Any failure, including a null text or one that does not match, is logged and gives
            // null, so callers must check the result.
            return new SimpleDateFormat(context.getString(R.string.DateTime_format_bd), Locale.getDefault()).parse(text);
        } catch (Exception ex) {
            Log("getDateObjetFormatString:" + ex.getMessage());
            return null;
        }
    }

    /** Seconds as days, hours, minutes and seconds: DD:HH:MM:SS. */
    public static String GetFormatTimerDD_HH_MM_SS(Context context, int seconds) {
        // Negative input counts as 0, and Locale.ROOT keeps the digits ASCII. Example: 90061
        // seconds is 1 day (86400), and the remaining 3661 give 1 hour, 1 minute and 1 second, so
        // "01:01:01:01". The day field grows past two digits beyond 99 days.
        int s = Math.max(0, seconds);
        return String.format(Locale.ROOT, "%02d:%02d:%02d:%02d", s / 86400, (s % 86400) / 3600, (s % 3600) / 60, s % 60);
    }

    /************ STRINGS ***********************/
    public static boolean isNumeric(String text) {
        if (text == null) return false;
        try {
            // Any text that Double.parseDouble accepts counts, including surrounding spaces,
            // exponents such as "1e3", and "NaN"; null gives false rather than an exception.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static boolean isBool(String text) {
        // Case is ignored but spaces are not, so " true" is false; null is false.
        return "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text);
    }

    public static String LeftString(String text, int length) {
        // The length is clamped to 0..text.length(): "E1234" with 3 gives "E12", with 10 the whole
        // text, and with -2 "".
        return text.substring(0, Math.max(0, Math.min(length, text.length())));
    }

    public static String RightString(String text, int length) {
        // Clamped the same way as LeftString: "E1234" with 3 gives "234".
        return text.substring(text.length() - Math.max(0, Math.min(length, text.length())));
    }

    public static boolean StringEmptyOrNull(String text) {
        // Text made only of whitespace counts as empty.
        return text == null || text.trim().isEmpty();
    }

    /** A whole number from min up to, not including, max. */
    public static int GetNumberRandom(int min, int max) {
        // The bound passed to nextInt is at least 1, so when max is not above min the result is
        // always min. Example: min 5 and max 8 give 5, 6 or 7.
        return min + RANDOM.nextInt(Math.max(1, max - min));
    }

    /************ DEVICE ***********************/
    public static String GetVersionApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            // Any lookup failure gives "" instead of null.
            return "";
        }
    }

    public static String GetAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguageDevice() {
        return Locale.getDefault().getLanguage();
    }

    /** The device's language when the app has it, else the default. */
    public static String getLanguageAppSpecific(String defaultLanguage, String[] available) {
        String language = getLanguageDevice().toLowerCase(Locale.ROOT);
        // Example: a device in "fr" with available {"en","fr"} gets "fr", and a device in "de"
        // gets the default. The match is exact against the lowercased code, so the entries in
        // available must be lowercase too.
        return Arrays.asList(available).contains(language) ? language : defaultLanguage;
    }

    public static boolean isAccesInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline, and so does an
        // active network that is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isExternalStorageSDAvailable() {
        // Only the fully mounted state counts; read-only mounting is a different state and gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /************ RESOURCES BY NAME ***********************/
    /** The string of that name (a name of digits is the id itself), or "" when there is none. */
    public static String getR_string(Context context, String name) {
        try {
            int id = getResourceId(context, name, "string");
            // An id of 0 means no resource of that name, so "" is returned without calling
            // getString.
            return id == 0 ? "" : context.getString(id);
        } catch (Resources.NotFoundException ex) {
            return "";
        }
    }

    /** The drawable of that name, or 0 when there is none. */
    public static int getR_drawable(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    private static int getResourceId(Context context, String name, String type) {
        // A name made only of digits is taken as the id itself: "123" is used as is, with no
        // lookup. Otherwise getIdentifier returns 0 for an unknown name.
        if (name.matches("\\d+")) return Integer.parseInt(name);
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /************ BITMAPS ***********************/
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The sample size doubles while both halved sides still reach the requested size. Example:
        // a 4000x3000 image with 1000x750 requested goes 1 to 2 (2000x1500) and then 4 (1000x750);
        // 8 would give 500 < 1000, so the result is 4.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills in only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two passes as the resource version, reading from the file's path.
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static String ConvertBitmapToImageBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 is lossy and keeps no transparency; Base64.DEFAULT wraps the text in
        // lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap ConvertImageBase64ToBitmap(String base64) {
        try {
            // Malformed Base64 throws IllegalArgumentException and gives null; bytes that are not
            // an image also give null, from decodeByteArray.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Scales the bitmap to fit within width x height, keeping its proportions, and turns it by
     * rotation quarter turns clockwise (as a vision Frame's rotation).
     */
    public static Bitmap ScaleAndRotationFrameBitmap(Bitmap bitmap, int width, int height, boolean filter, int rotation) {
        // The smaller ratio wins so both sides fit: a 2000x1000 bitmap into 1000x1000 uses 0.5,
        // giving 1000x500.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // rotation & 3 keeps the quarter turns within 0..3: 1 gives 90 degrees, 5 also gives 90,
        // and -1 gives 3, that is 270. With 1 or 3 the result's sides swap, so 1000x500 becomes
        // 500x1000.
        matrix.postRotate(90 * (rotation & 3));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    /************ FILES ***********************/
    public static void DeleteRecursive(File file) {
        // listFiles is null for a plain file, which ends the recursion there; children go first,
        // because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children) DeleteRecursive(child);
        file.delete();
    }

    public static void CopyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB blocks; read returns -1 at the end of the source, which ends the
            // loop.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException ex) {
            // An error part-way through is only logged, and the target keeps whatever was written
            // up to that point.
            Log("CopyFile:" + ex.getMessage());
        }
    }
}
