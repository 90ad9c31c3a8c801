/*
 * Robolectric tests of the introduction screen in its two modes: reached from MainActivity on a
 * first run, and opened directly with intro_mode 1. Each test checks the toolbar title, the main
 * title, the image resource, the number of boxes with the first box's heading and first row, and
 * that the other mode's image view is hidden.
 */
package com.dormerio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerio.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroductionsActivityTest {

    @Test
    public void firstRunIntroShowsTheInstructorOfThisApp() {
        // The server is started so MainActivity's start-up requests can be answered, and because
        // the intro is not yet marked seen, MainActivity starts IntroductionsActivity, which the
        // test then builds from that very intent.
        Backend.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroductionsActivity.class.getName(), intro.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(IntroductionsActivity.class, intro).setup().get();

        assertScreen(activity, "معرفی استاد", "جناب آقای بهروز سلیمانی", R.id.instroctorImage, R.drawable.ostad_rookhani);
        assertBoxes(activity, 5, "سال و محل تولد: ", "۱۳۴۷ / تهران");
        assertEquals(View.GONE, activity.findViewById(R.id.lessonImage).getVisibility());
    }

    @Test
    public void modeOneShowsTheLessonOverview() {
        Activity activity = open(1);
        assertScreen(activity, "معرفی درس", "عنوان درس: تلاوت بهتر", R.id.lessonImage, R.drawable.dars_rookhani);
        assertBoxes(activity, 8, "موضوع درس:", "آموزش قواعد روخوانی، روان‌خوانی و فصیح‌خوانی الفاظ قرآن");
        assertEquals(View.GONE, activity.findViewById(R.id.instructorImageBox).getVisibility());
    }

    /**
     * Builds the screen from a fresh intent, so only the mode extra differs from a first-run
     * start.
     */
    private static Activity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroductionsActivity.class);
        return Robolectric.buildActivity(IntroductionsActivity.class, intent.putExtra("intro_mode", mode)).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertScreen(Activity activity, String toolbar, String title, int image, int drawable) {
        assertEquals(toolbar, text(activity.findViewById(R.id.toolbar).findViewById(R.id.title)));
        assertEquals(title, text(activity.findViewById(R.id.mainTitle)));
        ImageView view = activity.findViewById(image);
        // Robolectric's drawable shadow records the resource the image was loaded from, and that
        // is compared with the expected id.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void assertBoxes(Activity activity, int count, String firstTitle, String firstItem) {
        ViewGroup boxes = activity.findViewById(R.id.boxList);
        assertEquals(count, boxes.getChildCount());
        assertEquals(firstTitle, text(boxes.getChildAt(0).findViewById(R.id.title)));
        // Each box is a child of boxList with its rows inside items_list, and the text of the
        // first row is checked.
        assertEquals(firstItem, text(((ViewGroup) boxes.getChildAt(0).findViewById(R.id.items_list)).getChildAt(0)));
    }
}
