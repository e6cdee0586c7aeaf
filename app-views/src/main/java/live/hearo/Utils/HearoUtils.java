package live.hearo.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.hearo.Activity.MainActivity;
import live.hearo.Activity.WebActivity;
import live.hearo.App.HearoApp;
import live.hearo.Dialog.CustomAlertDialog;
import live.hearo.Fragments.InAppNotificationFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Prefs.AppHelper;
import live.hearo.R;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HearoUtils {
    static long onTime;

    /**
     * Maps the id to one of 45 bundled avatar images, numbered 0 to 44, through getUUIDValue, so
     * the same id always gets the same picture. Any failure, such as a missing asset, falls back
     * to the circle_white drawable. A null id also ends up at image 0, because UUID parsing throws
     * and getValueForString returns 0 for null.
     */
    public static Drawable getDrawableImageForId(String userId){
        try {
            int value = getUUIDValue(userId);
            try (InputStream is = HearoApp.getAppContext().getAssets().open("user_avatar/i" + value + ".jpg")) {
                return Drawable.createFromStream(is, null);
            }
        } catch (Exception e) {
            return HearoApp.getAppContext().getResources().getDrawable(R.drawable.circle_white);
        }
    }

    /**
     * The avatar URL is the chosen base plus the id and a ".jpeg" suffix. The base depends on
     * AppHelper.isStaging and passes through Hosts.url.
     */
    public static String getImageUrlForId(String id){
        String url = Hosts.url(AppHelper.isStaging ? "https://avatars-staging.example/user_avatars/" :
                "https://avatars-prod.example/user_avatars/");
        url += id + ".jpeg";
        return url;
    }

    /**
     *
     * @param clazz fragment class
     * @param <T> fragment class
     * @return fragment
     */
    public static <T> T getExistingFragment(Class<T> clazz) {
        // Relies on each fragment being added with its simple class name as its tag. A missing tag
        // gives null, because Class.cast passes null through. A tag held by a fragment of another
        // type makes cast throw ClassCastException.
        return clazz.cast(getContext().getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName()));
    }

    /**
     * Returns null when no TabFragment is registered; otherwise returns that fragment's
     * videoDisplayFragment, which may itself be null.
     */
    public static VideoDisplayFragment getVideoFragment() {
        TabFragment fragment = getExistingFragment(TabFragment.class);
        if (fragment != null) {
            return fragment.videoDisplayFragment;
        }
        return null;
    }

    public static boolean isFragmentExist(Class clazz) {
        return getContext().getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName()) != null;
    }

    /**
     * Returns the static MainActivity.mContext, which can be null. Several methods here
     * dereference it without checking.
     */
    public static MainActivity getContext() {
        return MainActivity.mContext;
    }

    private static int getUUIDValue(String text) {
        try {
            UUID uuid = UUID.fromString(text);
            // XOR folds the 128 bits into one long. Java's % keeps the sign of the dividend, so i
            // lies in -44..44, and the next line moves it into 0..44: for example i = -7 gives
            // (38) % 45 = 38.
            long i = (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()) % 45;
            return (int) ((i + 45) % 45);
        } catch (Exception e) {
            // Reached for any text that is not a valid UUID string, including null.
            return getValueForString(text);
        }
    }

    /**
     * Sums the char codes and reduces them mod 45. For example, "ab" gives 97 + 98 = 195, and 195
     * % 45 = 15. Null or empty text gives 0.
     */
    private static int getValueForString(String text) {
        if (text == null || text.length() <=0){
            return 0;
        }
        int total = 0;
        for (char c : text.toCharArray())
            total += c;
        return (total % 45);
    }

    public static boolean isInPhoneCall() {
        TelephonyManager telManager = (TelephonyManager) MainActivity.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook count as being in a call. A missing TelephonyManager counts as
        // not in a call.
        return telManager != null && telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isNetworkConnected () {
        ConnectivityManager cm =
                (ConnectivityManager) MainActivity.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Treats a missing ConnectivityManager as connected, and only checks that an active
        // network exists. hasInternet is stricter: it also requires isConnected().
        return (cm == null) || (cm.getActiveNetworkInfo() != null);
    }

    public static android.graphics.Bitmap getBluredBitmap(android.graphics.Bitmap bitmap) {
        float BITMAP_SCALE = 1;
        float BLUR_RADIUS = 3;

        // With BITMAP_SCALE at 1, the scaled bitmap is a same-size copy, so the caller's bitmap is
        // never the blur target.
        int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
        int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);

        android.graphics.Bitmap inputBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, false);
        android.graphics.Bitmap outputBitmap = android.graphics.Bitmap.createBitmap(inputBitmap);

        // The RenderScript objects are created for each call and all destroyed after copyTo has
        // moved the result into outputBitmap. Destroying them before the copy would lose the
        // blurred pixels.
        RenderScript rs = RenderScript.create(MainActivity.mContext);
        // U8_4 is four unsigned bytes per pixel, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);

        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    public static boolean isTablet(){
        // The masked size values are ordered, so >= LARGE accepts both large and xlarge screens.
        return (HearoApp.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void showAlertBox(String message) {
        // Showing a dialog on a finishing or destroyed activity would fail with a bad window
        // token, so the message is dropped instead.
        if (MainActivity.mContext != null && !MainActivity.mContext.isFinishing() && !MainActivity.mContext.isDestroyed()) {
            AlertDialog mAlertDialog = new AlertDialog.Builder(MainActivity.mContext).create();
            mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    (dialog, which) -> dialog.cancel());

            mAlertDialog.setMessage(message);
            mAlertDialog.show();
        }
    }

    /**
     * Uses the same activity-liveness guard as showAlertBox before handing the message to
     * InAppNotificationFragment.
     */
    public static void showInNotificationMessage(String message){
        if (MainActivity.mContext != null && !MainActivity.mContext.isFinishing() && !MainActivity.mContext.isDestroyed()) {
            InAppNotificationFragment.Companion.showMessage(message);
        }
    }

    public static void showInNotificationMessage(String title,String message) {
        if (MainActivity.mContext != null && !MainActivity.mContext.isFinishing() && !MainActivity.mContext.isDestroyed()) {
            InAppNotificationFragment.Companion.showMessage(title,message);
        }
    }

    public static void showAlertBox(String title, String message) {
        if (MainActivity.mContext != null && !MainActivity.mContext.isFinishing() && !MainActivity.mContext.isDestroyed()) {
            // The dialog is shown by its own constructor; no reference is kept.
            new CustomAlertDialog(title, message);
        }
    }

    public static String getYoutubeId(String youtubeUrl) {
        // The lookbehind requires one of the known YouTube URL markers. The id is everything after
        // it up to '#', '&', '?' or a newline. For example, "youtu.be/abc123?t=5" yields "abc123".
        // A marker followed directly by '&' yields an empty string, not null.
        String pattern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    public static long getTimeinGMT() {
        // Subtracts the default zone's current offset from the epoch time. With an offset of +2h
        // (7,200,000 ms), the result is 7,200,000 lower than currentTimeMillis.
        Date date = new Date(System.currentTimeMillis()
                - TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        return date.getTime();
    }

    public static long getTimeinLocal(long gmtTime) {
        // Adds the offset in force now, not the offset at gmtTime, so it reverses getTimeinGMT
        // only while the zone's offset is unchanged.
        Date date = new Date(gmtTime
                + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        return date.getTime();
    }

    public static boolean hasInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) MainActivity.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Requires an active network that also reports isConnected(). A missing
        // ConnectivityManager counts as offline here.
        return cm != null && (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected());
    }

    public static boolean isValidLoginName(String loginName) {

        if (loginName == null || loginName.trim().length() == 0)
            return false;
        // Accepts tagged names of the form "!!name#dddd". For example, "!!guest#1234" has '#' at
        // index 7 and length 12, so chekLength = 11 - 7 = 4, and "1234" is all digits, which gives
        // true. The length test uses the trimmed text, but startsWith and the index arithmetic use
        // the raw text.
        if (loginName.trim().length() > 7) {
            if (loginName.startsWith("!!") && loginName.contains("#")) {
                int chekLength = (loginName.length() - 1) - loginName.indexOf("#");
                String chksum = loginName.substring(loginName.indexOf("#") + 1);
                if (chekLength == 4 && chksum.matches("[0-9]+"))
                    return true;
            }
        }
        // Any other name must be an email address: dot-separated local parts, one or more domain
        // labels, and a final label of 2 to 7 letters.
        String emailPattern = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";
        Pattern pat = Pattern.compile(emailPattern);
        return pat.matcher(loginName).matches();
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param dp A value in px (pixels) unit. Which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    public static float PxToDP(float dp) {
        Resources resources = HearoApp.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by density: at density 2.0, an input of 100 returns 50.
        float px = dp / (metrics.density);
        return px;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param px A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float DpToPx(float px) {
        Resources resources = HearoApp.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies by density: at density 3.0, an input of 16 returns 48.
        float db = px * (metrics.density);
        return db;
    }

    public static int calculateNoOfColumns(float width) {
        DisplayMetrics displayMetrics = HearoApp.getAppContext().getResources().getDisplayMetrics();
        // Converts the column width from dp to px and truncates the number of whole columns that
        // fit. For example, 1080 px at density 3 with width 120 gives 1080 / 360 = 3. A width of 0
        // divides to Infinity, which the int cast turns into Integer.MAX_VALUE.
        float dpWidth = displayMetrics.widthPixels / DpToPx(width);
        return (int) (dpWidth);
    }

    public static float getScreenWidht() {
        DisplayMetrics displayMetrics = HearoApp.getAppContext().getResources().getDisplayMetrics();
        // Display metrics follow the current orientation, so width and height swap on rotation.
        return displayMetrics.widthPixels;
    }

    public static float getScreenHeight() {
        DisplayMetrics displayMetrics = HearoApp.getAppContext().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static String getUserWithoutTag(String username) {
        if (username != null && username.contains("#"))
            return username.substring(0, username.indexOf("#"));
        return username;
    }

    public static String getUserPin(String username) {
        // The username must not be null. The returned pin keeps the '#': "name#1234" gives
        // "#1234", and a name without '#' gives "".
        if (username.contains("#"))
            return username.substring(username.indexOf("#"));
        return "";
    }

    /* Check if Rotation is enabled on System Settings */
    public static Boolean isAutoRotationEnable() {
        try {
            // A value of 1 means auto-rotate is on. If the setting is absent, the method reports
            // it as enabled.
            return android.provider.Settings.System.getInt(HearoApp.getAppContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    public static String getDomainName(String url) {
        if (url != null) {
            // The platform checks search the whole URL, so a platform name anywhere, even in the
            // path or query, wins over the host.
            if (url.contains("youtube"))
                return "Youtube";
            if (url.contains("twitch"))
                return "Twitch";
            if (url.contains("vimeo"))
                return "Vimeo";
            if (url.contains("mixer"))
                return "Mixer";
            try {
                URI uri = new URI(url);
                String domain = uri.getHost();
                return domain.startsWith("www.") ? domain.substring(4) : domain;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static boolean isValidName(String text) {
        // Requires one or more letters, digits, dots, hyphens or underscores. Null text throws.
        String pattern = "[a-zA-Z0-9.\\-_]{1,}";
        return text.matches(pattern);
    }

    public static String getThumbNail(String url) {
        if (url != null) {
            if (url.contains("youtube")) {
                // Uses the same id pattern as getYoutubeId. A found id, even an empty one, builds
                // a remote thumbnail URL through Hosts.url; if no id is found, a bundled YouTube
                // image is used.
                String pattern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*";
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(url);
                String thumbnailUrl = null;
                if (matcher.find()) {
                    thumbnailUrl = Hosts.url("https://img.youtube.com/vi/" + matcher.group() + "/0.jpg");
                }
                if (thumbnailUrl == null) {
                    thumbnailUrl = "file:///android_asset/event_img/youtube.png";
                }
                return thumbnailUrl;
            }
            // Other known platforms map to bundled asset images, and an unknown URL returns null.
            if (url.contains("twitch"))
                return "file:///android_asset/event_img/twitch.png";
            if (url.contains("vimeo"))
                return "file:///android_asset/event_img/vimeo.png";
            if (url.contains("mixer"))
                return "file:///android_asset/event_img/mixer.png";
            return null;
        }
        return null;
    }

    public static void unBanUser(String userId, String eventId) {
        Call<Object> call = HearoApp.getApiClient().unBanUserFromEvent(eventId, userId);
        // Both callbacks are empty, so the request's outcome is not reported back to the caller.
        MakeConnection.execute(call, new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    public static void printAllLines(String message, String largeLog) {
        int chunkCount = largeLog.length() / 2000;
        for (int i = 0; i <= chunkCount; i++) {
            Math.min(2000 * (i + 1), largeLog.length());
        }
    }

    public static void openWebPage(String url) {
        if (url != null && !url.isEmpty()) {
            // guessUrl adds a scheme when the input lacks one, so bare host names can still be
            // launched.
            String urlStr = URLUtil.guessUrl(url);
            try {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                // Pins the custom tab to Chrome. If launching throws, for example because Chrome
                // is not installed, the catch opens the URL in WebActivity under the "url" extra
                // instead.
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(MainActivity.mContext, Uri.parse(urlStr));
            } catch (Exception e) {
                Intent intent = new Intent(MainActivity.mContext, WebActivity.class);
                intent.putExtra("url", urlStr);
                MainActivity.mContext.startActivity(intent);
            }
        }
    }

    public static boolean isImageUrl(String url) {
        if (url == null)
            return false;
        // Matches the extension anywhere in the string, so a query parameter containing ".png"
        // also counts as an image.
        return (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg") ||
                url.contains(".ico"));
    }

    public static String getLanguage() {
        // Returns a BCP 47 tag such as "en-US", taken from MainActivity.mContext's configuration,
        // which must be non-null.
        return MainActivity.mContext.getResources().getConfiguration().locale.toLanguageTag();
    }

    public static String readFromAsset(Context context, String string) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder data = new StringBuilder();
        try {

            is = context.getResources().getAssets().open(string, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                // Lines are appended without separators, so line breaks in the asset are lost.
                data.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data.toString();
    }

    public static void initSystemTime() {
        // Sets the reference point that printLog measures from.
        onTime = System.currentTimeMillis();
    }

    public static void printLog(String text) {
        // Prints the milliseconds since the previous printLog or initSystemTime call, then resets
        // the reference. Before any reset, onTime is 0, so the first figure is the full epoch
        // time.
        System.out.println("HearoUtils.printLog " + text + " " + (System.currentTimeMillis() - onTime));
        onTime = System.currentTimeMillis();
    }

    public static void printAll(String text) {
    }
}
