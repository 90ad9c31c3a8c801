/*
 * Robolectric tests for the messages screen and three simpler screens, all driven through real
 * view clicks. Each test seeds state through DBManager first, because the activity reads that
 * state when it is built. The tests then check tab badges and row titles through three helpers.
 * rows gets the titles from the page that page picks, and page lets the main looper run before it
 * picks, so a tab click has taken effect by the time rows reads. Other checks read started intents
 * from the shadow activity and stored settings from DBManager.
 */
package com.dormerio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.util.DBManager;
import com.dormerio.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dormerio.structure.quiz.QuizTest.choose;
import static com.dormerio.structure.quiz.QuizTest.quiz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesActvityTest {

    /**
     * The Robolectric application context; every DBManager call in these tests shares it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The page the messages pager is on; its pages lie side by side from the one before it. */
    static ListView page(Activity activity) {
        // Posted work, such as adapter loading or a page switch after a tab click, only runs when
        // the main looper advances. Without this idle the pager may still hold the children of the
        // previous page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        List<ListView> pages = new ArrayList<>();
        for (int c = 0; c < pager.getChildCount(); c++) pages.add((ListView) pager.getChildAt(c));
        // Child order follows when the pager added each page, not its position. Sorting by left
        // edge puts them in screen order.
        pages.sort((p, q) -> p.getLeft() - q.getLeft());
        // This relies on at most one page being kept on each side of the current one. Item 0 has
        // no page before it, so it is sorted child 0. Any later item is child 1: at item 3, the
        // children are pages 2, 3 and 4, and index 1 is page 3.
        return pages.get(Math.min(pager.getCurrentItem(), 1));
    }

    /** The titles of that page's rows. */
    static List<String> rows(Activity activity) {
        ListView list = page(activity);
        List<String> texts = new ArrayList<>();
        // getView with a null convertView builds a fresh row for each adapter item. The titles
        // therefore come from the adapter data, including rows that are not laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        return texts;
    }

    /**
     * A badge that is hidden and a badge with empty text both come back as "", so an assertion of
     * "" means the badge is not shown.
     */
    static String badge(Activity activity, int tab) {
        TextView count = (TextView) activity.findViewById(tab).findViewById(R.id.count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void tabsListTheStoreWithUnreadBadgesThatOpeningClears() {
        // One level with id 7, a SUCCESSFUL response for that same id 7, and one finished quiz are
        // stored before the activity exists. These are the unread items that the badges below
        // count.
        DBManager.setLevels(Collections.singletonList(Tools.getGson().fromJson("{\"the_id\":7,\"title\":\"سطح یک\"}", Level.class)));
        DBManager.saveLevelResponse(context, new LevelResponse(7, "", LevelResponse.SUCCESSFUL, "t1", "عالی"));
        DBManager.saveFinishedQuiz(context, new FinishedQuiz(choose(quiz(5), 1, 3), false));

        Activity activity = Robolectric.buildActivity(MessagesActvity.class).setup().get();
        // The screen opens on pager item 3. The next assertions expect that page's tab to be read
        // already, with an empty badge and a stored feedback count of 0, while the other tabs
        // still show 1, 4 and 1.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("", badge(activity, R.id.feedbackTab));
        assertEquals(0, DBManager.getFeedbackCount(context));
        assertEquals("1", badge(activity, R.id.privateTab));
        // The 4 here matches the four news rows listed further down.
        assertEquals("4", badge(activity, R.id.publicTab));
        assertEquals("1", badge(activity, R.id.quizRestTab));
        assertEquals("[قرائت شما تأیید شد]", rows(activity).toString());

        // Clicking a tab switches the pager and clears that tab's badge. rows then reads the newly
        // current page, because page idles the looper first.
        activity.findViewById(R.id.quizRestTab).performClick();
        assertEquals("", badge(activity, R.id.quizRestTab));
        assertEquals("[قبول شدید]", rows(activity).toString());
        activity.findViewById(R.id.privateTab).performClick();
        // The stored private count is 0 right after the click, so opening a tab saves the read
        // state, not just the badge.
        assertEquals(0, DBManager.getPrivateCount(context));
        assertEquals("[تبریک، همه سطح‌ها را گذراندید]", rows(activity).toString());
        activity.findViewById(R.id.publicTab).performClick();
        List<String> news = rows(activity);
        assertEquals("[مسابقه آفتاب شرقی, راهنمای برنامه, به آموزش تلاوت قرآن خوش آمدید, سایر محصولات]", news.toString());

        // a later run finds the same news, none of it counted again
        activity = Robolectric.buildActivity(MessagesActvity.class).setup().get();
        assertEquals("", badge(activity, R.id.publicTab));
        activity.findViewById(R.id.publicTab).performClick();
        assertEquals(news, rows(activity));
    }

    @Test
    public void quizResultOpensItsReviewAndGuideRowItsVideo() {
        // FinishedQuiz gets its id once it is saved, and the review intent below must carry that
        // same id.
        FinishedQuiz finished = new FinishedQuiz(choose(quiz(5), 2, 3), false);
        DBManager.saveFinishedQuiz(context, finished);
        Activity activity = Robolectric.buildActivity(MessagesActvity.class).setup().get();
        activity.findViewById(R.id.quizRestTab).performClick();
        assertEquals("[قبول نشدید]", rows(activity).toString());
        ListView list = page(activity);
        // Passing a null view with position 0 and id 0 fires the list's item-click listener for
        // the first row.
        list.performItemClick(null, 0, 0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(finished.getId().longValue(), review.getLongExtra("finished_quiz_id", -1));
        // The review screen is built from the captured intent. It must load without a toast and
        // must have a pager adapter.
        Activity quiz = Robolectric.buildActivity(QuizActivity.class, review).setup().get();
        assertNull(ShadowToast.getLatestToast());
        assertNotNull(((ViewPager) quiz.findViewById(R.id.pager)).getAdapter());

        activity.findViewById(R.id.publicTab).performClick();
        // This call is kept only for its side effect: page idles the looper, so the public page is
        // current before its adapter is used.
        rows(activity);
        // The second public row handles the click on its own view rather than through the list's
        // item listener, so the row view itself is clicked.
        page(activity).getAdapter().getView(1, null, null).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // Only the path suffix is checked, because the host part of the URL comes from the server
        // settings.
        assertTrue(video.getStringExtra("url").endsWith("/content/video/Help3.mp4"));
    }

    @Test
    public void settingsKeepTheOfflineChoiceAcrossStarts() {
        // The checkbox starts unchecked. Each click writes DBManager.isCacheEnabled, and a new
        // SettingsActivity reads that value back.
        CheckBox box = (CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.cacheEnabled);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(DBManager.isCacheEnabled(context));
        box = (CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.cacheEnabled);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(DBManager.isCacheEnabled(context));
    }

    @Test
    public void aboutAndContactShowTheirTextAndSocialIconsOpenTheirPages() {
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("درباره ما", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.text)).getText().toString().startsWith("این برنامه تلاوت قرآن"));
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals("ارتباط با ما", ((TextView) contact.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) contact.findViewById(R.id.text)).getText().toString().contains("info@appmaker.example"));

        // icons and pages are parallel arrays, so icon i must open pages[i].
        int[] icons = {R.id.telegram, R.id.instagram, R.id.aparat};
        String[] pages = {"https://telegram.example/haamim", "https://instagram.example/haamim", "https://aparat.example/haamim"};
        for (int i = 0; i < icons.length; i++) {
            contact.findViewById(icons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // intent started by its own click.
            Intent web = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(pages[i], web.getDataString());
        }
    }
}
