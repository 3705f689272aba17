package devTools;

import com.paptap.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.PaptapApplication;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

/**
 * Static helpers shared by every screen: the session store, manifest meta-data, messages,
 * colours, dates, SQL strings, bitmaps and screen facts.
 */
public class appHelpers {

    public static int screenWidth = 0;

    public static int screenHeight = 0;

    /**
     * Root folder of the image disk cache (myImageLoader), set by setDiskCacheDir.
     */
    public static String diskCacheDir = null;

    //################### SESSION ###################

    /**
     * One store for both forms, kept in the application's SharedPreferences.
     */
    private static SharedPreferences session(Context ctx) {
        Context app = PaptapApplication.getAppContext();
        return (app != null ? app : ctx).getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never set.
     */
    public static String getSession(String key) {
        return getSession(key, null);
    }

    public static String getSession(String key, Context ctx) {
        return session(ctx).getString(key, "");
    }

    /**
     * Stores value.toString(), so an Integer or a JSONObject reads back as its text.
     */
    public static void setSession(String key, Object value) {
        setSession(key, value, null);
    }

    public static void setSession(String key, Object value, Context ctx) {
        session(ctx).edit().putString(key, value == null ? "" : value.toString()).apply();
    }

    /**
     * The application's manifest meta-data value (Integer, String, ... as Android reads it), or
     * dflt when the key is missing.
     */
    public static Object metaData(String key, int dflt, Context ctx) {
        try {
            Bundle data = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (data != null && data.containsKey(key)) {
                return data.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dflt;
    }

    //################### DEVICE ###################

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getDisplayLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void setScreenSize(Activity act) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * [0] width and [1] height in pixels.
     */
    public static ArrayList<Object> getScreenSize(Activity act) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        ArrayList<Object> sizes = new ArrayList<>();
        sizes.add(dm.widthPixels);
        sizes.add(dm.heightPixels);
        return sizes;
    }

    /**
     * True when the screen is wider, for its height, than the 320x568 splash picture.
     */
    public static boolean isWide(Activity act) {
        if (screenWidth == 0) setScreenSize(act);
        return screenWidth * 568 > screenHeight * 320;
    }

    public static void setDiskCacheDir(Activity act) {
        File dir = act.getExternalCacheDir() != null ? act.getExternalCacheDir() : act.getCacheDir();
        diskCacheDir = dir.getAbsolutePath();
    }

    /**
     * The public downloads folder, without a trailing '/'.
     */
    public static String getDownloadPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static int getStatusBarHeight(Activity act) {
        int id = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? act.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int convertDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The file path of a picked file: the provider's data column, else a copy in the cache.
     */
    public static String getPath(Context ctx, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (Exception ignored) {
        }
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            File copy = new File(ctx.getCacheDir(), uri.getLastPathSegment().replace('/', '_'));
            FileUtils.copyInputStreamToFile(in, copy);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeKeyboard(Object imm, IBinder windowToken) {
        if (imm instanceof InputMethodManager) {
            ((InputMethodManager) imm).hideSoftInputFromWindow(windowToken, 0);
        }
    }

    //################### MESSAGES ###################

    /**
     * Shows text as a long toast; type is the kind of message (callers pass "error").
     */
    public static void mess(Activity act, ViewGroup toastRoot, String text, String type) {
        mess(act, toastRoot, text, type, true);
    }

    public static void mess(final Activity act, ViewGroup toastRoot, final String text, String type, final boolean longToast) {
        act.runOnUiThread(() -> Toast.makeText(act, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void showSnackBar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackBar(View view, String text, int textColorRes, int bgColor) {
        Snackbar bar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        bar.getView().setBackgroundColor(bgColor);
        ((TextView) bar.getView().findViewById(android.support.design.R.id.snackbar_text))
                .setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        bar.show();
    }

    /**
     * Tells that this screen needs the full, up-to-date app.
     */
    public static void installDialog(Activity act, boolean finishOnClose) {
        installDialog(act, finishOnClose, act.getString(R.string.install_new_version),
                act.getString(android.R.string.ok), "", "");
    }

    /**
     * A dialog with text and one button; pressing it reports action (when given) as an event.
     * finishOnClose closes the activity with the dialog.
     */
    public static void installDialog(final Activity act, final boolean finishOnClose, String text, String button, String title, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(text)
                .setPositiveButton(button, (dialog, which) -> {
                    if (!isNullOrEmpty(action)) analyticsEvent(action, "N/A", "User", "Click");
                })
                .setOnDismissListener(dialog -> {
                    if (finishOnClose) act.finish();
                });
        if (!isNullOrEmpty(title)) builder.setTitle(title);
        builder.show();
    }

    /**
     * Stand-in for the analytics service, which is not rebuilt: the event is only logged.
     */
    public static void analyticsEvent(String event, String id, String category, String action) {
        Log.d("analytics", String.format("%s id=%s category=%s action=%s", event, id, category, action));
    }

    public static void onShareClick(Activity act, String subject, String text, String title, String link) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text.contains(link) ? text : String.format("%s\n%s", text, link));
        act.startActivity(Intent.createChooser(share, title));
    }

    /**
     * The chat launcher (a view tagged "intercom" in root; the chat service itself is not rebuilt).
     */
    public static void displayIntercome(View root) {
        setIntercomeVisibility(root, View.VISIBLE);
    }

    public static void hideIntercome(View root) {
        setIntercomeVisibility(root, View.GONE);
    }

    private static void setIntercomeVisibility(View root, int visibility) {
        View launcher = root == null ? null : root.findViewWithTag("intercom");
        if (launcher != null) launcher.setVisibility(visibility);
    }

    //################### STRINGS ###################

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * A JSON null read as a string ("null") becomes "".
     */
    public static String apiNullClear(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * For use inside '...' SQL literals: each ' is doubled.
     */
    public static String dbEscapeString(String s) {
        return s == null ? "" : s.replace("'", "''");
    }

    /**
     * The items joined by commas, e.g. for "(fields) values (values)".
     */
    public static String listArrayToSQL(ArrayList<String> items) {
        return TextUtils.join(",", items);
    }

    /**
     * Removes the backslashes that escape characters: \' gives ', \\ gives \.
     */
    public static String stripSlashes(String s) {
        return s == null ? "" : s.replaceAll("\\\\(.)", "$1");
    }

    /**
     * rawName itself when it is already a full URL, else fullUrl.
     */
    public static String returnImageURL(String fullUrl, String rawName) {
        return rawName != null && rawName.startsWith("http") ? rawName : fullUrl;
    }

    //################### DATES ###################

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") as local time; now when it can't.
     */
    public static Date getDateFromStringSQL(String sqlDate) {
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(sqlDate);
            } catch (Exception ignored) {
            }
        }
        return new Date();
    }

    /**
     * The date part of an SQL date-time in the user's format; the text itself when it can't be read.
     */
    public static String getFormatedDateSQL(String sqlDate) {
        Date d = parseSQL(sqlDate);
        return d == null ? sqlDate : DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    }

    public static String getFormatedTimeSQL(String sqlDate) {
        Date d = parseSQL(sqlDate);
        return d == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
    }

    private static Date parseSQL(String sqlDate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(sqlDate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Local wall-clock millis moved to UTC.
     */
    public static long converLocalTimeToUtcTime(long millis) {
        return millis - TimeZone.getDefault().getOffset(millis);
    }

    //################### COLOURS ###################

    /**
     * The colour at half opacity.
     */
    public static int transColor(String hexColor) {
        return transColor(hexColor, "80");
    }

    /**
     * The colour "#RRGGBB" with alpha alphaHex ("00" to "FF").
     */
    public static int transColor(String hexColor, String alphaHex) {
        String rgb = hexColor.trim().replace("#", "");
        return Color.parseColor(String.format("#%s%s", alphaHex, rgb.substring(rgb.length() - 6)));
    }

    public static int darkerColor(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    /**
     * Moves each channel factor of the way towards white.
     */
    public static int lightenColor(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) + (255 - Color.red(color)) * factor),
                Math.round(Color.green(color) + (255 - Color.green(color)) * factor),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * factor));
    }

    /**
     * A readable text colour on a header of the given colour: white on dark, black on light.
     */
    public static String headerColor(String color) {
        return headerColor(color, false, "#FFFFFF", "#000000");
    }

    /**
     * onDark when color is dark, onLight when it is light; inverse swaps the two.
     */
    public static String headerColor(String color, boolean inverse, String onDark, String onLight) {
        boolean dark = ColorUtils.calculateLuminance(Color.parseColor(color)) < 0.5;
        return dark != inverse ? onDark : onLight;
    }

    public static void changePngColor(ImageView image, int color) {
        image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setBackgroundDrawableToObject(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    //################### BITMAPS ###################

    /**
     * Scales the bitmap to cover newWidth x newHeight and crops the overflow evenly.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
        float w = scale * source.getWidth(), h = scale * source.getHeight();
        float left = (newWidth - w) / 2, top = (newHeight - h) / 2;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + w, top + h), null);
        return dest;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
