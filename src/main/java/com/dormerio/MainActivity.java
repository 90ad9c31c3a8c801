package com.dormerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.dormerio.adapter.MainPagerAdapter;
import com.dormerio.response.CourseModel;
import com.dormerio.response.LevelsModel;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Notifier;
import com.dormerio.util.RequestInterface;
import com.dormerio.util.Servers;
import com.dormerio.util.ShowCaseManager;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Main screen with a two-page pager: item 0 is the course page and item 1 is the level page. The
 * pager is built only after both the course list and the level list have arrived, whether from the
 * local store or the network.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    ViewPager pager;
    MainPagerAdapter adapter;

    /**
     * The tab title view ids double as page keys. onClick passes the clicked view's id straight to
     * setPage(int), so these must stay the ids of the two title views.
     */
    final int COURSE = R.id.courseTitle;
    final int LEVEL = R.id.levelTitle;
    AlertDialog updateDialoge;

    List<Course> cours;
    List<Level> levs;

    /**
     * Set by whichever of setLevels/setCourses runs first. The first call of the other one is the
     * one that builds the page; a retry that repeats a list already stored builds nothing.
     */
    boolean ready = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag is set before the dialog is shown, so the update prompt appears at most
        // once per process, even though onCreate runs again for each new instance.
        if(!SyncHelper.updateDialoge) {
            SyncHelper.updateDialoge = true;
            handleUpdateDialoge();
        }
        handleSync();
        Notifier.setNotifier(this);
        NetworkManager.sendFCMToken(this);
        initializePage();
        // A link extra is opened only if it is non-null and matches the WEB_URL pattern. Anything
        // else is ignored.
        String link = getIntent().getStringExtra("link");
        if(link != null && Patterns.WEB_URL.matcher(link).matches()){
            Util.openWebAddress(this, link);
        }
    }

    private void handleSync() {
        // Sync runs once per process. The adapter can still be null if sync finishes before the
        // page is built, and then the refresh is skipped.
        if(!SyncHelper.sync) {
            SyncHelper.sync = true;
            NetworkManager.sync(this, new NetworkManager.OnSyncDone() {
                @Override
                public void onSuccess() {
                    if(adapter != null)
                        adapter.update();
                }

                @Override
                public void onFailed() {

                }
            });
            NetworkManager.handleNotSents(this);
        }
    }

    private void handleShowCase() {
        try {
            // The flag is stored before the tour is shown, so the tour never repeats, even if
            // showing it throws into the catch below.
            if(!DBManager.isLevelsSeenShowCase(this)) {
                DBManager.setLevelsSeenShowcase(this);

                ShowCaseManager.showIt(this, new ViewTarget(R.id.secondaryImage, this), getResources().getString(R.string.showcase_first), "اکنون مشاهده می‌کنم", new ShowCaseManager.Callback() {
                    @Override
                    public void onHide() {
                        // The list order is the order of the tour steps. adapter is set here
                        // because handleShowCase is called only from setPage after the adapter is
                        // assigned.
                        List<ShowCaseManager.Item> items = new LinkedList<>();
                        ShowCaseManager.Item item0 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_levels), getResources().getString(R.string.show_case_ok), new ViewTarget(findViewById(R.id.levelTitle)));
                        ShowCaseManager.Item item1 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_levels_video), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getLevelsVideoPoint()));
                        ShowCaseManager.Item item2 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_sample), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getSampleVoicePoint()));
                        ShowCaseManager.Item item3 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_record), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getRecordVoicePoint()));
                        ShowCaseManager.Item item4 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_feedback), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getFeedbackVoicePoint()));
                        ShowCaseManager.Item item5 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_lessons), getResources().getString(R.string.show_case_ok), new ViewTarget(findViewById(R.id.courseTitle)));
                        items.add(item0);
                        items.add(item1);
                        items.add(item2);
                        items.add(item3);
                        items.add(item4);
                        items.add(item5);
                        ShowCaseManager.showThem(MainActivity.this, items);
                    }

                    @Override
                    public void onButtonClick() {
                        Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("url", Servers.appHost() + "/content/video/Help3.mp4");
                        startActivity(intent);
                    }
                });

            }
        } catch (Exception e) {
        }
    }

    private void handleUpdateDialoge() {
        int lastAvaialable = DBManager.getLastAvailableVersion(this);
        // Compared with the last available version in the local store. For example, a stored 1331
        // against 1330 shows the prompt, while a stored 1330 or lower does not.
        int current = 1330;

        if(current < lastAvaialable) {
            // A null parent is passed because the dialog supplies the container through setView.
            View view = getLayoutInflater().inflate(R.layout.update_diaoge, null);
            TextView title = (TextView)view.findViewById(R.id.title);
            TextView download = (TextView)view.findViewById(R.id.download);
            TextView later = (TextView)view.findViewById(R.id.later);

            title.setTypeface(Util.getPrimaryTypeFace(this));
            download.setTypeface(Util.getPrimaryTypeFace(this));
            later.setTypeface(Util.getPrimaryTypeFace(this));

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.openWebAddress(MainActivity.this, Util.getAppWebPage());
                    // updateDialoge is assigned below, before show(), so it is set by the time a
                    // click can arrive.
                    if(updateDialoge != null)
                        updateDialoge.dismiss();
                }
            });

            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(updateDialoge != null)
                        updateDialoge.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            updateDialoge = builder.create();
            updateDialoge.show();
        }
    }

    private void initializePage() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.pager);


        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer(drawerLayout).setLogo().setTitle(getResources().getString(R.string.app_name)).setSecondary();


        ((TextView) findViewById(R.id.courseTitle)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.levelTitle)).setTypeface(Util.getPrimaryTypeFace(this));

        // The intro is started once. The flag is stored first, so it is not repeated on later
        // launches.
        if (!DBManager.getIntro(this)) {
            DBManager.setIntro(this);
            startActivity(new Intent(this, IntroductionsActivity.class));
        }
        // With the exit extra, the activity closes after the layout is set but before any data is
        // requested.
        boolean exit = getIntent().getBooleanExtra("exit", false);
        if (exit) {
            finish();
            return;
        }
        startTrying();
    }

    private void startTrying() {
        // A new Retrofit instance is built on every call, including each retry from onFailed.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Servers.appHost()).addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface retrofitInterface = retrofit.create(RequestInterface.class);

        List<Course> courses = DBManager.getCourses();
        final List<Level> levels = DBManager.getLevels();

        // Levels are fetched only when the local store holds none.
        if (levels == null || levels.size() <= 0) {
            Call<ResponseBody> levelCall = retrofitInterface.getLevels(HaamimApplication.categoryId);
            levelCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        Gson gson = Tools.getGson();
                        // Retrofit gives a null body for non-success responses. The resulting
                        // exception lands in the catch and shows the retry button.
                        String body = response.body().string();
                        LevelsModel levelsModel = gson.fromJson(body, LevelsModel.class);
                        final List<Level> levels = levelsModel.result;
                        DBManager.setLevels(levels);
                        setLevels(levels);
                    } catch (Exception e) {
                        onFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onFailed();
                }
            });
        } else {
            setLevels(levels);
        }

        // Cached courses are used only while isLessonsReset is true. Otherwise the courses are
        // refetched, and after they are stored the flag is set so later starts read the cache.
        if (courses != null && courses.size() > 0 && DBManager.isLessonsReset(this)) {
            setCourses(courses);
        } else {
            Call<ResponseBody> courseCall = retrofitInterface.getCourses(HaamimApplication.courseId);
            courseCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        Gson gson = Tools.getGson();
                        CourseModel courseModel = gson.fromJson(response.body().string(), CourseModel.class);
                        final List<Course> courses = courseModel.result;
                        DBManager.setCources(courses);
                        setCourses(courses);
                        DBManager.setLessonsReset(MainActivity.this);
                    } catch (Exception e) {
                        onFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onFailed();
                }
            });
        }
    }

    /**
     * Can run once for each failed request. The retry button reruns startTrying, which reuses
     * whatever is already cached and refetches the rest.
     */
    private void onFailed() {
        Toast.makeText(this, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        final ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        final TextView loadingButton = (TextView) findViewById(R.id.loadingButton);
        loadingProgressBar.setVisibility(View.GONE);
        loadingButton.setVisibility(View.VISIBLE);
        loadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                loadingButton.setVisibility(View.GONE);
                startTrying();
            }
        });
    }

    /**
     * The first call stores the list and sets ready. A call made once the course list is stored
     * builds the page from this argument and from that course list.
     */
    private void setLevels(List<Level> levels){
        if(ready && cours != null)
            setPage(cours, levels);
        levs = levels;
        ready = true;
    }

    /**
     * Mirror of setLevels: the second arrival builds the page, using the level list already
     * stored.
     */
    private void setCourses(List<Course> courses){
        if(ready && levs != null)
            setPage(courses, levs);
        cours = courses;
        ready = true;
    }

    /**
     * A course_id extra takes priority over level_id. -1 means "not given", and an id that is not
     * in its list is treated the same way. Only a matched course opens on the course page;
     * otherwise the level page is shown.
     */
    private void setPage(List<Course> courses, List<Level> levels){
        findViewById(R.id.loadingBox).setVisibility(View.GONE);
        int courseId = getIntent().getIntExtra("course_id", -1);
        int levelId = getIntent().getIntExtra("level_id", -1);

        int courseIndex = findCourseIndex(courses, courseId);
        int levelIndex = findLevelIndex(levels, levelId);

        int page = LEVEL;

        if(courseIndex != -1){
            adapter = new MainPagerAdapter(this, courses, levels, courseIndex, -1);
            page = COURSE;
        }else if(levelIndex != -1){
            adapter = new MainPagerAdapter(this, courses, levels, -1, levelIndex);
        }else{
            adapter = new MainPagerAdapter(this, courses, levels, -1, -1);
        }

        adapter.setPager(pager);
        pager.setAdapter(adapter);


        // A new listener is added on every call to this method.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                setPage(i == 0 ? COURSE : LEVEL);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setPage(page);
        findViewById(R.id.courseTitle).setOnClickListener(this);
        findViewById(R.id.levelTitle).setOnClickListener(this);

        handleShowCase();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null)
            adapter.update();
    }

    /**
     * page must be COURSE or LEVEL. It is highlighted by view id, and any value other than COURSE
     * selects pager item 1.
     */
    private void setPage(int page) {
        findViewById(R.id.courseTitle).setBackgroundColor(getResources().getColor(R.color.tab_default));
        findViewById(R.id.levelTitle).setBackgroundColor(getResources().getColor(R.color.tab_default));
        findViewById(page).setBackgroundColor(getResources().getColor(R.color.tab_active));
        ((ViewPager) findViewById(R.id.pager)).setCurrentItem(page == COURSE ? 0 : 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        setPage(id);
    }


    //Helpers

    private int findCourseIndex(List<Course> courses, int courseId) {
        // Returns the first index whose id matches. If nothing matches, or the list is null, it
        // returns -1.
        try {
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getTheId() == courseId)
                    return i;
            }
        } catch (Exception ex) {

        }

        return -1;
    }

    /**
     * Same contract as findCourseIndex, applied to levels.
     */
    private int findLevelIndex(List<Level> levels, int levelId) {
        try {
            for (int i = 0; i < levels.size(); i++) {
                if (levels.get(i).getTheId() == levelId)
                    return i;
            }
        } catch (Exception ex) {

        }
        return -1;
    }

}
