/*
 * Robolectric tests of the drawer, logo, sign-out dialog and unread badge as they appear in
 * SettingsActivity and UserActivity. The helper next takes the next intent Robolectric recorded as
 * started by the activity. It renders an explicit intent as its short class name and any other
 * intent as its action plus data string, so one string comparison covers both. For example, a
 * share intent with no data gives "android.intent.action.SEND null". The helper text reads a
 * TextView's text by view id.
 */
package com.dormerio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerio.*;
import com.dormerio.structure.FinishedQuiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dormerio.structure.quiz.QuizTest.choose;
import static com.dormerio.structure.quiz.QuizTest.quiz;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolBarTest {
    final Context context = RuntimeEnvironment.getApplication();

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerRowsOpenTheirScreensAndTheLogoTheWebSite() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = a.findViewById(R.id.drawer_list);
        // Eight rows exist, but only the first seven are clicked and checked below.
        assertEquals(8, rows.getChildCount());
        String[] expected = {".MainActivity", ".MessagesActvity", Intent.ACTION_SEND + " null", ".SettingsActivity",
                Intent.ACTION_VIEW + " https://app-host.example/page/applications", ".AboutUsActivity", ".ContactActivity"};
        for (int i = 0; i < expected.length; i++) {
            // Each click starts one intent, and next consumes it, so every row is checked against
            // its own intent only.
            rows.getChildAt(i).performClick();
            // Row 2 is the share intent. peek reads its extra text without consuming it, so next
            // can still take it on the following line.
            if (i == 2) assertEquals(context.getString(R.string.share_text_talavat),
                    shadowOf(a).peekNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(expected[i], next(a));
        }
        a.findViewById(R.id.navigationLogo).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + Util.BaseURL, next(a));
    }

    @Test
    public void signOutClearsUserDataAndBringsBackTheGuestEntry() {
        // Signing in with a name and saving a finished quiz gives sign-out user data to clear.
        DBManager.userSignedIn(context, "Bearer x", "علی", "رضایی", "09121234567", "secret1");
        DBManager.saveFinishedQuiz(context, new FinishedQuiz(choose(quiz(5), 1, 3), false));
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("علی رضایی", text(a, R.id.user));
        a.findViewById(R.id.login_signup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog's button before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DBManager.getSessionId(context));
        assertTrue(DBManager.getAllFinishedQuizes().isEmpty());
        assertEquals("مهمان", text(a, R.id.user));
        assertEquals("ورود/عضویت", text(a, R.id.login_signup));
        // After sign-out, the same button opens UserActivity instead of the dialog.
        a.findViewById(R.id.login_signup).performClick();
        assertEquals(".UserActivity", next(a));
    }

    @Test
    public void badgeShowsTheUnreadCountAndTheMessagesButtonHidesIt() {
        DBManager.newsGot(context, true);
        Activity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        // With no unread counts set, the badge stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.notifIndicator).getVisibility());
        DBManager.setPrivateCount(context, 2);
        DBManager.setQuizCount(context, 1);
        // A fresh activity is built after setting the counts. The badge then shows their sum: 2
        // private plus 1 quiz gives 3.
        a = Robolectric.buildActivity(UserActivity.class).setup().get();
        View badge = a.findViewById(R.id.notifIndicator);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", text(a, R.id.notifIndicator));
        a.findViewById(R.id.secondaryImageBox).performClick();
        // Clicking the messages button hides the badge and opens the messages screen.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(".MessagesActvity", next(a));
    }
}
