package com.dormerio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.dormerio.adapter.MessagePagerAdapter;
import com.dormerio.util.DBManager;
import com.dormerio.util.Notifier;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

/**
 * Message screen with four tabs. Pager items 0 to 3 map to private, public, quiz result and
 * feedback. The tab view ids serve as page keys, both for clicks and in setPage.
 */
public class MessagesActvity extends Activity implements View.OnClickListener {

    /**
     * These ids are the case labels in setPage's switch and the targets of findViewById.
     */
    static final int PRIVATE_TAB = R.id.privateTab;
    static final int PUBLIC_TAB = R.id.publicTab;
    static final int QUIZ_RESTUL_TAB = R.id.quizRestTab;
    static final int FEEDBACK_TAB = R.id.feedbackTab;

    TextView privateCount;
    TextView publicCount;
    TextView quizCount;
    TextView feedbackCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer((DrawerLayout) findViewById(R.id.drawer_layout)).setTitle("پیام‌ها و سوابق آموزشی");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MessagePagerAdapter adapter = new MessagePagerAdapter(this);
        pager.setAdapter(adapter);

        findViewById(PRIVATE_TAB).setOnClickListener(this);
        findViewById(PUBLIC_TAB).setOnClickListener(this);
        findViewById(QUIZ_RESTUL_TAB).setOnClickListener(this);
        findViewById(FEEDBACK_TAB).setOnClickListener(this);

        ((TextView) findViewById(PRIVATE_TAB).findViewById(R.id.text)).setText("پیام خصوصی");
        ((TextView) findViewById(PUBLIC_TAB).findViewById(R.id.text)).setText("پیام عمومی");
        ((TextView) findViewById(QUIZ_RESTUL_TAB).findViewById(R.id.text)).setText("نتیجه آزمون");
        ((TextView) findViewById(FEEDBACK_TAB).findViewById(R.id.text)).setText("بازخورد");

        ((TextView) findViewById(PRIVATE_TAB).findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(PUBLIC_TAB).findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(QUIZ_RESTUL_TAB).findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(FEEDBACK_TAB).findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(this));

        // Every tab contains a child with the same count id, so each lookup has to go through its
        // own tab view.
        privateCount = (TextView) findViewById(PRIVATE_TAB).findViewById(R.id.count);
        publicCount = (TextView) findViewById(PUBLIC_TAB).findViewById(R.id.count);
        quizCount = (TextView) findViewById(QUIZ_RESTUL_TAB).findViewById(R.id.count);
        feedbackCount = (TextView) findViewById(FEEDBACK_TAB).findViewById(R.id.count);

        privateCount.setTypeface(Util.getPrimaryTypeFace(this));
        publicCount.setTypeface(Util.getPrimaryTypeFace(this));
        quizCount.setTypeface(Util.getPrimaryTypeFace(this));
        feedbackCount.setTypeface(Util.getPrimaryTypeFace(this));


        int prc = DBManager.getPrivateCount(this);
        int puc = DBManager.getPublicCount(this);
        int qc = DBManager.getQuizCount(this);
        int fc = DBManager.getFeedbackCount(this);

        // A count of zero or less hides the badge. A positive count is shown as a number.
        if (prc <= 0)
            privateCount.setVisibility(View.GONE);
        else
            privateCount.setText(prc + "");
        if (puc <= 0)
            publicCount.setVisibility(View.GONE);
        else
            publicCount.setText(puc + "");
        if (qc <= 0)
            quizCount.setVisibility(View.GONE);
        else
            quizCount.setText(qc + "");
        if (fc <= 0)
            feedbackCount.setVisibility(View.GONE);
        else
            feedbackCount.setText(fc + "");


        findViewById(PUBLIC_TAB).setOnClickListener(this);
        findViewById(QUIZ_RESTUL_TAB).setOnClickListener(this);
        findViewById(FEEDBACK_TAB).setOnClickListener(this);

        // The screen starts on the feedback tab, which clears the stored feedback count right
        // away.
        setPage(FEEDBACK_TAB);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Any index of 3 or more maps to the feedback tab, matching the default branch in
                // setPage.
                switch (i) {
                    case 0:
                        setPage(PRIVATE_TAB);
                        break;
                    case 1:
                        setPage(PUBLIC_TAB);
                        break;
                    case 2:
                        setPage(QUIZ_RESTUL_TAB);
                        break;
                    default:
                        setPage(FEEDBACK_TAB);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Opening a tab resets its stored unread count to 0 and hides its badge. Any id other than the
     * first three is handled as the feedback tab. Only the tab's text child gets the active
     * colour.
     */
    private void setPage(int page) {
        View view = findViewById(page);
        int index = 0;
        switch (page) {
            case PRIVATE_TAB:
                DBManager.setPrivateCount(this, 0);
                privateCount.setVisibility(View.GONE);
                // Only the private tab also notifies Notifier that finished levels were seen.
                Notifier.finishedLevelsSeen(this);
                index = 0;
                break;
            case PUBLIC_TAB:
                DBManager.setPublicCount(this, 0);
                publicCount.setVisibility(View.GONE);
                index = 1;
                break;
            case QUIZ_RESTUL_TAB:
                DBManager.setQuizCount(this, 0);
                quizCount.setVisibility(View.GONE);
                index = 2;
                break;
            default:
                DBManager.setFeedbackCount(this, 0);
                feedbackCount.setVisibility(View.GONE);
                index = 3;
        }
        TextView privateMessage = ((TextView) findViewById(PRIVATE_TAB).findViewById(R.id.text));
        TextView publicMessage = ((TextView) findViewById(PUBLIC_TAB).findViewById(R.id.text));
        TextView feedbackMessage = ((TextView) findViewById(FEEDBACK_TAB).findViewById(R.id.text));
        TextView quizResult = ((TextView) findViewById(QUIZ_RESTUL_TAB).findViewById(R.id.text));

        privateMessage.setBackgroundColor(getResources().getColor(R.color.tab_default));
        publicMessage.setBackgroundColor(getResources().getColor(R.color.tab_default));
        feedbackMessage.setBackgroundColor(getResources().getColor(R.color.tab_default));
        quizResult.setBackgroundColor(getResources().getColor(R.color.tab_default));

        privateMessage.setTypeface(Util.getPrimaryTypeFace(this));
        publicMessage.setTypeface(Util.getPrimaryTypeFace(this));
        feedbackMessage.setTypeface(Util.getPrimaryTypeFace(this));
        quizResult.setTypeface(Util.getPrimaryTypeFace(this));

        // view is the tab for page, so this highlights only the selected tab's text.
        view.findViewById(R.id.text).setBackgroundColor(getResources().getColor(R.color.tab_active));



        ((ViewPager) findViewById(R.id.pager)).setCurrentItem(index);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is a tab, so its id selects the page directly.
        int id = view.getId();
        setPage(id);
    }
}
