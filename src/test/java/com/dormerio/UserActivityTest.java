/*
 * Robolectric tests that drive UserActivity's sign-in, sign-up, terms and forgotten-password
 * screens through its own views, against a fresh local BackendServer started before every test.
 * Helpers find a pager page by a view id that only that page holds, fill its EditTexts, click its
 * buttons, and read the latest toast or the text of the latest dialog. Server replies arrive as
 * callbacks on the main looper, so every check that depends on the server first goes through
 * Backend.waitFor, which idles the looper until its condition holds. createAccount registers the
 * account through the app and then wipes local user data, so a test starts signed out while the
 * account exists on the server.
 */
package com.dormerio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dormerio.testutil.Backend;
import com.dormerio.util.DBManager;
import com.dormerio.util.SyncHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    /**
     * CONNECT is the toast expected when no network is active; PHONE and PASS are the account that
     * createAccount registers and that signIn and signUp type in.
     */
    static final String PHONE = "09121234567", PASS = "secret1", CONNECT = "لطفا به اینترنت متصل شوید";
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Backend.start stops the previous server before starting a new one, so accounts and
        // device registrations made by one test never reach the next.
        Backend.start();
    }

    @Test
    public void signInKeepsTheUserAndReturnsToMain() {
        createAccount();
        // The flag is raised before signing in so that the later assertFalse shows the sign-in
        // path lowers it.
        SyncHelper.sync = true;
        UserActivity activity = open();
        signIn(activity, PASS);
        // Finishing the activity and registering the device under PHONE complete in separate
        // callbacks, so the wait covers both; asserting straight after the click would see
        // neither.
        Backend.waitFor(() -> activity.isFinishing() && DBManager.isGCMUsername(PHONE));

        assertTrue(DBManager.getSessionId(context).startsWith("Bearer "));
        assertFalse(SyncHelper.sync);
        // The intent must carry exactly FLAG_ACTIVITY_CLEAR_TOP and nothing else; it is then
        // reused to build MainActivity, whose user view must show the first and last name that
        // createAccount signed up with.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("علی رضایی", text(mainActivity.findViewById(R.id.user)));
    }

    @Test
    public void signInForAResultOnlyGivesTheResult() {
        createAccount();
        // With the mode extra set to 23, a successful sign-in must only set RESULT_OK and finish,
        // starting no other activity.
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, new Intent(context, UserActivity.class).putExtra("mode", 23)).setup().get();
        signIn(activity, PASS);
        Backend.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndClearsUserData() {
        createAccount();
        // Session data is stored before the failed attempt so the null session afterwards shows
        // the server's rejection clears it.
        DBManager.userSignedIn(context, "old", "a", "b", PHONE, PASS);
        signIn(open(), "wrong1");
        assertEquals("شماره تلفن یا رمز عبور اشتباه است", loadingText());
        assertNull(DBManager.getSessionId(context));
    }

    @Test
    public void signUpChecksRunInOrderAndTermsDialogOpensAndCloses() {
        UserActivity activity = open();
        activity.findViewById(R.id.signup).performClick();
        // The signup button moves the pager to page 1, the sign-up form.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        View form = page(activity, R.id.firstName), submit = form.findViewById(R.id.submit);
        // Each submit click toasts the first rule that fails, so this sequence fixes their order:
        // both names, then phone and password present, then a password of at least 6 characters (5
        // fails, 6 passes), then the terms box, then a valid phone number; with a rule still
        // failing no loading dialog opens.
        toast(submit, "نام و نام خانوادگی الزامی است");
        type(form, R.id.firstName, "زهرا");
        type(form, R.id.lastName, "احمدی");
        toast(submit, "تلفن همراه و رمز عبور الزامی است");
        type(form, R.id.username, "0912");
        type(form, R.id.password, "12345");
        toast(submit, "کلمه عبور باید حداقل 6 کاراکتر باشد");
        type(form, R.id.password, "123456");
        toast(submit, "قوانین و ضوابط را تایید نکرده‌اید");
        ((CompoundButton) form.findViewById(R.id.checkBox)).setChecked(true);
        toast(submit, "شماره تلفن نامعتبر است");
        assertNull(ShadowDialog.getLatestDialog());

        // The question view answers a click with an explanatory toast rather than a dialog.
        toast(form.findViewById(R.id.question), "قرائت‌های ارسالی بانوان تنها توسط کارشناسان خانم ارزیابی می‌شود");
        form.findViewById(R.id.textBox).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        // The dialog's text view must start with the terms heading; clicking its parent view
        // dismisses the dialog.
        View text = terms.findViewById(R.id.dialogeTextView);
        assertTrue(terms.isShowing() && text(text).startsWith("قوانین و ضوابط"));
        ((View) text.getParent()).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void signUpCreatesTheAccountAndATakenNumberShowsTheError() {
        UserActivity activity = open();
        signUp(activity);
        Backend.waitFor(activity::isFinishing);
        // After sign-up, getUserDetails returns the first and last name joined by one space.
        assertEquals("زهرا احمدی", DBManager.getUserDetails(context));

        // Only local data is wiped, so the account remains on the server and the second sign-up
        // with the same number must get the server's taken-number message and store no session.
        DBManager.deleteAllUserBasedData(context);
        signUp(open());
        assertEquals("این شماره قبلا ثبت نام کرده است", loadingText());
        assertNull(DBManager.getSessionId(context));
    }

    @Test
    public void forgottenPasswordBoxOpensAndShowsTheServerAnswer() {
        createAccount();
        // The login page is the one holding forgotItem; its forgotBox stays GONE until forgotItem
        // is clicked.
        View login = page(open(), R.id.forgotItem), box = login.findViewById(R.id.forgotBox);
        assertEquals(View.GONE, box.getVisibility());
        login.findViewById(R.id.forgotItem).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        type(login, R.id.phoneNumberForgot, PHONE);
        login.findViewById(R.id.submitForgot).performClick();
        // A registered number gets a reply that contains the number itself; an unregistered one
        // gets a different message in the same dialog.
        assertEquals("رمز عبور به شماره " + PHONE + " پیامک شد", loadingText());
        type(login, R.id.phoneNumberForgot, "09350000000");
        login.findViewById(R.id.submitForgot).performClick();
        assertEquals("این شماره ثبت نام نکرده است", loadingText());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // With no active network the activity must refuse both submissions with the CONNECT toast
        // before any request or loading dialog; the toast record is reset between them so the
        // second assertion cannot pass on the first toast.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UserActivity activity = open();
        signIn(activity, PASS);
        assertEquals(CONNECT, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        signUp(activity);
        assertEquals(CONNECT, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private UserActivity open() {
        return Robolectric.buildActivity(UserActivity.class, new Intent(context, UserActivity.class)).setup().get();
    }

    /**
     * Scans the pager's children in order and returns the first that holds the marker view, so the
     * marker must exist on some page.
     */
    private static View page(UserActivity activity, int marker) {
        ViewGroup pager = activity.findViewById(R.id.pager);
        int i = 0;
        while (pager.getChildAt(i).findViewById(marker) == null) i++;
        return pager.getChildAt(i);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view and compares the text of the newest toast.
     */
    private static void toast(View button, String text) {
        button.performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void signIn(UserActivity activity, String password) {
        // Sign-in fills the page that holds forgotItem, since the sign-up form does not.
        View login = page(activity, R.id.forgotItem);
        type(login, R.id.username, PHONE);
        type(login, R.id.password, password);
        login.findViewById(R.id.submit).performClick();
    }

    private static void signUp(UserActivity activity) {
        // Switches to the sign-up page, fills every field and ticks female and the terms box, so
        // all local checks pass and the request reaches the server.
        activity.findViewById(R.id.signup).performClick();
        View form = page(activity, R.id.firstName);
        type(form, R.id.firstName, "زهرا");
        type(form, R.id.lastName, "احمدی");
        type(form, R.id.username, PHONE);
        type(form, R.id.password, PASS);
        ((CompoundButton) form.findViewById(R.id.female)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.checkBox)).setChecked(true);
        form.findViewById(R.id.submit).performClick();
    }

    private static String loadingText() {
        // A dialog must already exist; its text view turns visible only when the server's reply
        // lands, so waiting on that avoids reading it too early.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text).getVisibility() == View.VISIBLE);
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.text));
    }

    private void createAccount() {
        // Wiping local data right after the app signs up leaves the account only on the server, so
        // the test signs in as a returning user.
        Backend.signUp(context, PHONE, PASS);
        DBManager.deleteAllUserBasedData(context);
    }
}
