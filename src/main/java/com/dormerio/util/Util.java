/*
 * Static helpers shared across the app: connectivity checks, opening links, Jalali date and time
 * formatting, asset fonts, image loading, analytics events and a one-time completion routine. Most
 * methods are stateless and take a Context from the caller. The shared state is the splash flag
 * and animation flag held in static fields, plus the completion flag that DBManager persists.
 * userFinishedAllLevels writes that flag, and isFinishedAllLevels reads it. Analytics failures are
 * swallowed inside log, so callers such as openWebAddress can report problems without risking a
 * crash.
 */
package com.dormerio.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.dormerio.AlarmReceiver;
import com.dormerio.R;
import com.dormerio.calendar.JalaliCalendar;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Util {

    public final static String BaseURL = "https://appmaker.example";
    public final static String OtherApps = BaseURL + "/page/applications";
    public final static String FinishedLevelsPage = BaseURL + "/page/ho";

    public static String TAG = "imthetag";
    /**
     * Starts true and can only be turned off by setShowSplash, so once cleared it stays false for
     * the life of the process.
     */
    private static boolean showSplash = true;

    public static boolean MAIN_PAGE_ANIMATION_FINISHED = false;

    public static void setShowSplash() {
        showSplash = false;
    }

    public static boolean showSplash() {
        return showSplash;
    }


    /**
     * Returns a new list of fixed sample courses on each call, so callers may modify it freely.
     */
    public static List<Course> getFakeCourseList() {
        List<Course> courses=new LinkedList<>();
        courses.add(new Course(13, 2));
        courses.add(new Course(345, 4));
        courses.add(new Course(5445, 2));
        courses.add(new Course(2344, 12));
        courses.add(new Course(54, 32));
        return courses;
    }

    /**
     * Returns a new list of fixed sample levels on each call.
     */
    public static List<Level> getFakeLevelList() {
        List<Level> levels=new LinkedList<>();
        levels.add(new Level(1, "level 1"));
        levels.add(new Level(4, "level 2"));
        levels.add(new Level(345345, "level 3"));
        levels.add(new Level(23, "level 4"));
        levels.add(new Level(89, "level 5"));
        levels.add(new Level(14, "level 6"));
        return levels;
    }



    /**
     * Checks the HaamimApps fields in order, and the first one equal to "talavat" picks the path
     * segment. If none match, the result ends in "/page/" with an empty segment.
     */
    public static String getAppWebPage() {
        String res = "";
        if ("talavat".equals(HaamimApps.namaz))
            res = "namaz-behtar";
        else if ("talavat".equals(HaamimApps.talavat))
            res = "telavat";
        else if ("talavat".equals(HaamimApps.tajvid))
            res = "tajvid";
        else if ("talavat".equals(HaamimApps.rookhani))
            res = "rookhani";
        else if ("talavat".equals(HaamimApps.telavatziba))
            res = "telavatziba";

        return BaseURL + "/page/" + res;
    }


    public static String getVersion() {
        return "1.3.3";
    }

    public static String getPackage() {
        return "ir.haamim.talavat";
    }

    /**
     * Reports true only when there is an active network that is both available and connected. A
     * missing active network yields false.
     */
    private static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null &&
                activeNetworkInfo.isAvailable() &
                        activeNetworkInfo.isConnected();
    }

    public static boolean checkNetwork(Context context) {
        return checkNetwork(context, true);
    }

    /**
     * With showMessage set, a short toast is shown only when there is no connection. The result is
     * returned either way.
     */
    public static boolean checkNetwork(Context context, boolean showMessage) {
        boolean isAvailable = isNetworkAvailable(context);
        if (!isAvailable && showMessage)
            Toast.makeText(context, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
        return isAvailable;
    }

    public static void openWebAddress(Context context, String url) {
        openWebAddress(context, url, false);
    }

    /**
     * Set outOfActivity when the context is not an Activity, because Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from such a context. If no app can handle the
     * URL, or it cannot be started, the URL is logged as an "invalid url" event instead of
     * throwing.
     */
    public static void openWebAddress(Context context, String url, boolean outOfActivity) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (outOfActivity)
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            Bundle b = new Bundle();
            b.putString("url", url);
            Util.log(context, "invalid url", b);
        }

    }


    public static void openHaamimWeb(Context context) {
        openWebAddress(context, BaseURL);
    }

    /**
     * Reads today's Gregorian date from the device clock and converts it with JalaliCalendar,
     * passing the zero-based month unchanged.
     */
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance(Locale.US);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        JalaliCalendar jc = new JalaliCalendar();
        JalaliCalendar.YearMonthDate yearMonthDate = jc.gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month, day));

        // month is zero-based
        String result = yearMonthDate.getYear() + "/" + (yearMonthDate.getMonth() + 1) + "/" + yearMonthDate.getDate();
        return result;
    }

    public static void setImage(ImageView imageView, String address) {
        Picasso.with(imageView.getContext()).load(address).into(imageView);
    }


    /**
     * Each call loads the font from assets and builds a new Typeface object.
     */
    public static Typeface getPrimaryTypeFace(Context c) {
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "fonts/new_yekan.ttf");
        return typeface;
    }

    public static Typeface getArabicTypeFace(Context c) {
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "fonts/UthmanTN1 Ver10.otf");
        return typeface;
    }

    public static Typeface getArabicBoldTypeFace(Context c) {
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "fonts/UthmanTN1B Ver10.otf");
        return typeface;
    }

    /**
     * Accepts only strings of exactly 11 characters that Long.parseLong can parse. Because
     * parseLong allows a leading sign, a string like "+1234567890" also passes.
     */
    public static boolean isValidPhoneNumber(String number) {
        boolean result = false;
        if (number.length() == 11) {
            try {
                Long.parseLong(number);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Renders the HTML to plain text and then removes every newline, so block elements are joined
     * with no separator.
     */
    public static String convertHtmlToString(String input) {
        return Html.fromHtml(input).toString().replaceAll("\n", "");
    }

    /**
     * Sends a custom analytics event and ignores any exception. Each value is read with getString,
     * so a non-String value in the bundle is sent as null.
     */
    public static void log(Context context, String name, Bundle params) {
        try {
            CustomEvent customEvent = new CustomEvent(name);
            if (params != null) {
                for (String key : params.keySet()) {
                    customEvent.putCustomAttribute(key, params.getString(key));
                }
            }

            Answers.getInstance().logCustom(customEvent);

        } catch (Exception e) {
        }

    }

    /**
     * Runs its body only the first time, because the saved flag makes isFinishedAllLevels true on
     * any later call. It increments the private count, logs the event, and schedules a repeating
     * wake-up alarm that fires first immediately and then every
     * FINISHED_LEVELS_NOTIFICATION_INTERVAL. The fixed request code means a later broadcast with
     * the same intent reuses this PendingIntent.
     */
    public static void userFinishedAllLevels(Context context) {
        if (!isFinishedAllLevels(context)) {
            DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "user_finished_all_levels", true);
            DBManager.setPrivateCount(context, DBManager.getPrivateCount(context) + 1);
            Util.log(context, "levels finished", null);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(Notifier.FINISHED_LEVELS, true);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Notifier.FINISHED_LEVELS_REQUEST_CODE, intent, 0);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Notifier.FINISHED_LEVELS_NOTIFICATION_INTERVAL, pendingIntent);

        }
    }

    public static boolean isFinishedAllLevels(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "user_finished_all_levels", false);
    }

    public static void animateView(View view) {
        if (view != null)
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.view_click_motion));
    }

    /**
     * Formats seconds as zero-padded mm:ss. For example, 125 gives min 2 and s 5, producing
     * "02:05". Zero or negative input gives an empty string. Minutes are not capped at two digits,
     * so 6000 becomes "100:00".
     */
    public static String getTimeFormat(int sec) {

        if (sec < 1)
            return "";

        int min = sec / 60;
        int s = sec % 60;
        String mins = (min < 10 ? "0" : "") + min;
        String ss = (s < 10 ? "0" : "") + s;
        String result = mins + ":" + ss;
        return result;
    }

    /**
     * Combines the package name with the Firebase instance ID, using "_" as the separator.
     */
    public static String getUniqueId() {
        return getPackage()+ "_" + FirebaseInstanceId.getInstance().getId();
    }
}
