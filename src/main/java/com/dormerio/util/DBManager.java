/*
 * Keeps the app's local data in two stores: ActiveAndroid tables (courses, levels, recorded
 * submissions, level responses, quizzes, finished quizzes, news, GCM usernames) and one private
 * SharedPreferences file reached through the nested SharedPrefrenceHelper. Most lookups load a
 * whole table with Select and filter it in Java, so results keep table order and cost grows with
 * table size. Status checks chain together: canSendAudio and getCourseStatus use getQuizStatus,
 * and saveLevelResponse re-runs getLevelStatus on every level to detect completion. The four
 * notification counters in preferences are raised as a side effect of saving news, non-pre-level
 * finished quizzes and level responses, and deleteAllUserBasedData clears the user's rows and
 * session keys together.
 */
package com.dormerio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dormerio.R;
import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.GCMUsername;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.News;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.quiz.Quiz;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DBManager {

    /**
     * When false, getCourses and getLevels return Util's fake lists instead of querying the
     * tables; every other query ignores this flag.
     */
    static boolean realData = true;


    /**
     * Upserts by the_id: for a course whose id is already stored, only the video array is copied
     * onto each stored row and saved, so other changed fields are dropped; a new id is saved as
     * given. If the query throws, list stays null and the incoming course is saved as new.
     */
    public static void setCources(List<Course> cources) {
        for (Course c : cources) {
            List<Course> list = null;
            try {
                list = new Select().from(Course.class).where("the_id =" + c.getTheId()).execute();
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                for (Course prevC : list) {
                    prevC.setVideos_array(c.getVideoArray());
                    prevC.save();
                }
            } else c.save();
        }
    }

    /**
     * Inserts only levels whose the_id is not yet stored; existing rows are never updated, so
     * changed server data for a known level is ignored.
     */
    public static void setLevels(List<Level> levels) {
        for (Level l : levels) {
            boolean exists = new Select().from(Level.class).where("the_id = " + l.getTheId()).exists();
            if (exists) continue;
            l.save();
        }
    }

    public static void setLessonsReset(Context context) {
        SharedPrefrenceHelper.saveBooleanValue(context, "lessons_reset", true);
    }

    public static boolean isLessonsReset(Context context) {
        return SharedPrefrenceHelper.getBooleanValue(context, "lessons_reset", false);
    }

    public static void setLevelsSeenShowcase(Context context) {
        SharedPrefrenceHelper.saveBooleanValue(context, "seen_showcase_levels", true);
    }

    public static boolean isLevelsSeenShowCase(Context context) {
        return SharedPrefrenceHelper.getBooleanValue(context, "seen_showcase_levels", false);
    }

    /**
     * A null argument leaves the stored value untouched, so callers can pass a missing server
     * field without clearing the setting.
     */
    public static void setIsPreExamEnalbed(Context context, String set) {
        if (set != null) {
            SharedPrefrenceHelper.saveStringValue(context, "pre_exam_enabled", set);
        }
    }

    /**
     * Only the exact string "enabled" turns the pre-exam on; any other stored text, or the
     * "disabled" default when unset, gives false.
     */
    public static boolean isPreExamEnabled(Context context) {
        String isPreExam = SharedPrefrenceHelper.getStringValue(context, "pre_exam_enabled", "disabled");
        return isPreExam != null && isPreExam.equals("enabled");
    }

    /**
     * Returns -1 until setLastAvailableVersion has stored a value.
     */
    public static int getLastAvailableVersion(Context context) {
        return SharedPrefrenceHelper.getIntegerValue(context, "last_available_version", -1);
    }

    public static void setLastAvailableVersion(Context context, int version) {
        SharedPrefrenceHelper.saveIntegerValue(context, "last_available_version", version);
    }

    /**
     * A failing query yields an empty list rather than null, so callers can iterate without
     * checks.
     */
    public static List<Course> getCourses() {
        List<Course> courses;
        if (realData) {
            try {
                courses = new Select().from(Course.class).execute();
            } catch (Exception e) {
                courses = new LinkedList<>();
            }
        } else {
            courses = Util.getFakeCourseList();
        }
        return courses;
    }

    public static List<Level> getLevels() {
        List<Level> levels;
        if (realData) {
            try {
                levels = new Select().from(Level.class).execute();
            } catch (Exception e) {
                levels = new LinkedList<>();
            }
        } else {
            levels = Util.getFakeLevelList();
        }
        return levels;
    }

    /**
     * Loads every Recorded row and stops at the first whose level id matches; true means at least
     * one recording exists for the level, sent or not.
     */
    public static boolean existsRecordedForLeve(int levelId) {
        boolean result = false;
        List<Recorded> recordeds = getAllRecordeds();
        for (Recorded r : recordeds) if (r.getLevelId() == levelId) {
            result = true;
            break;
        }
        return result;
    }

    /**
     * Only recordings with a submission token count. Because getLevelResponse returns a
     * placeholder with IN_PROGRESS status when no stored response has that token, a sent recording
     * with no response yet counts as in progress, just like a stored CHECKING or IN_PROGRESS
     * response.
     */
    public static boolean existsInProgress() {
        boolean result = false;
        List<Recorded> recordeds = getAllRecordeds();
        for (Recorded r : recordeds) {
            String submissionToken = r.getSubmissionToken();
            if (submissionToken != null) {
                LevelResponse levelResponse = getLevelResponseOfSentFile(r);
                if (levelResponse == null || (levelResponse.getSubmissionStatus().equals(LevelResponse.CHECKING) || levelResponse.getSubmissionStatus().equals(LevelResponse.IN_PROGRESS))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Maps the course exam result from getQuizStatus (looked up with preExam false) onto the
     * progress widget states: PASSED gives SUCCESS, FAILED gives FAILED, anything else gives
     * NOTHING.
     */
    public static int getCourseStatus(Course course) {
        int status;

        int quizStatus = DBManager.getQuizStatus(course.getExamId(), false);

        if (quizStatus == Quiz.FAILED) {
            status = CustomProgress.FAILED;
        } else if (quizStatus == Quiz.PASSED) {
            status = CustomProgress.SUCCESS;
        } else {
            status = CustomProgress.NOTHING;
        }


        return status;
    }

    // 1: finished, -1: failed, 2: not finished
    public static int getLevelStatus(Level l) {
        // Any SUCCESSFUL response wins immediately, even if earlier responses were ERROR. For
        // example statuses [ERROR, SUCCESSFUL] give 1, [ERROR, CHECKING] give -1, and [CHECKING]
        // or no rows give 2. Responses with a null status are skipped, and a query exception also
        // ends in 2.
        try {
            List<LevelResponse> responses = new Select().from(LevelResponse.class).where("level_id = " + l.getTheId()).execute();


            if (responses == null || responses.size() < 1) {
                return 2;
            } else {
                boolean failed = false;
                for (LevelResponse response : responses) {
                    String submissionStaus = response.getSubmissionStatus();
                    if (submissionStaus != null) {
                        if (submissionStaus.equals(LevelResponse.SUCCESSFUL)) {
                            return 1;
                        } else if (submissionStaus.equals(LevelResponse.ERROR)) {
                            failed = true;
                        }
                    }
                }
                if (failed) return -1;
            }
        } catch (Exception e) {
        }
        return 2;
    }

    /**
     * Walks all recordings for the level without breaking, so when several are marked sent the one
     * later in table order is returned; null if none is sent.
     */
    public static Recorded getSentFile(int theId) {
        Recorded result = null;
        List<Recorded> list = getRecordeds(theId);
        for (Recorded recorded : list) {
            if (recorded.isSent()) result = recorded;
        }
        return result;
    }

    /**
     * Linear scan over getLevels, so it also honours realData; returns null when no level has that
     * id.
     */
    public static Level getLevel(int levelId) {
        List<Level> levels = DBManager.getLevels();
        for (Level l : levels) {
            if (l.getTheId() == levelId) {
                return l;
            }
        }
        return null;
    }

    public static Course getCourse(int courseId) {
        List<Course> courses = DBManager.getCourses();
        for (Course c : courses) {
            if (c.getTheId() == courseId) {
                return c;
            }
        }
        return null;
    }

    /**
     * Scans every recording with no early exit; recordings without a token never match, so a null
     * argument always gives false.
     */
    public static boolean exists(String submissionToken) {
        boolean result = false;
        List<Recorded> list = getAllRecordeds();
        for (Recorded r : list)
            if (r.getSubmissionToken() != null && r.getSubmissionToken().equals(submissionToken)) result = true;
        return result;
    }

    /**
     * Builds messages on the fly rather than reading a table: the list holds one "finished_levels"
     * item when Util reports all levels finished, otherwise it is empty.
     */
    public static List<News> getPrivateMessages(Context context) {
        List<News> newses = new LinkedList<>();


        if (Util.isFinishedAllLevels(context)){
            News news = new News("finished_levels", context.getResources().getString(R.string.user_finisehd_levels_private_message_title),
                    context.getResources().getString(R.string.user_finisehd_levels_private_message_body), Util.getCurrentDate());
            newses.add(news);
        }


        return newses;
    }

    /**
     * Every news item stored through this helper also raises the public notification counter by
     * one.
     */
    private static void saveNews(Context context, News welcome) {
        welcome.save();
        DBManager.setPublicCount(context, DBManager.getPublicCount(context) + 1);
    }

    /**
     * Repairs the stored news table before returning it. Every "mosabeghe" item is deleted, only
     * the first "rahnama" item is kept, and missing "rahnama", "other_apps" and
     * "mosabeghe_aftab_sharghi" items are created, saved and appended. An empty table is seeded
     * instead with the welcome, rahnama, other-apps and aftab items, skipping any builder that
     * returns null. Each created item bumps the public counter, and getImage must not return null
     * for any stored row.
     */
    public static List<News> getNews(Context context) {
        List<News> newses = new Select().from(News.class).execute();
        if (newses.size() > 0) {
            boolean rahnamaExists = false;
            boolean otherAppExits = false;
            boolean mosabegheAftaSharghiExists = false;

            Iterator<News> iterator = newses.iterator();
            while (iterator.hasNext()) {
                News n = iterator.next();

                // Deletes both the database row and the list entry through the iterator, so the
                // loop can go on without a ConcurrentModificationException.
                if (n.getImage().equals("mosabeghe")) {
                    n.delete();
                    iterator.remove();
                }

                // The first rahnama item seen sets the flag; any later one is treated as a
                // duplicate and removed from both the table and the list.
                if (n.getImage().equals("rahnama")) {
                    if (rahnamaExists) {
                        n.delete();
                        iterator.remove();
                    } else rahnamaExists = true;
                }
                if (n.getImage().equals("other_apps")) otherAppExits = true;
                if (n.getImage().equals("mosabeghe_aftab_sharghi")) mosabegheAftaSharghiExists = true;

            }
            if (!rahnamaExists) {
                News n = getRahnamaNews(context);
                if (n != null) {
                    saveNews(context, n);
                    newses.add(n);
                }
            }
            if (!otherAppExits) {
                News n = getOtherAppsNews(context);
                if (n != null) {
                    saveNews(context, n);
                    newses.add(n);
                }
            }
            // Clears the news_got flag before the aftab item is created, so the stored flag reads
            // false whenever that item had to be rebuilt.
            if (!mosabegheAftaSharghiExists) {
                DBManager.newsGot(context, false);
                News n = getMosabegheAftabSharghiNews(context);
                if (n != null) {
                    saveNews(context, n);
                    newses.add(n);
                }
            }

            return reArrache(context, newses);
        } else {
            List<News> result = new LinkedList<>();

            News n = getWelcomeNews(context);
            if (n != null) {
                saveNews(context, n);
                result.add(n);
            }

            n = getRahnamaNews(context);
            if (n != null) {
                saveNews(context, n);
                result.add(n);
            }

            n = getOtherAppsNews(context);
            if (n != null) {
                saveNews(context, n);
                result.add(n);
            }

            n = getMosabegheAftabSharghiNews(context);
            if (n != null) {
                saveNews(context, n);
                result.add(n);
            }

            return reArrache(context, result);
        }

    }


    /**
     * Rewrites the content of any "other_apps" item to the body chosen by HaamimApps, then moves
     * items to the front. The rahnama item goes first, then the aftab item is put in front of it.
     * Example: [A, other_apps, rahnama, aftab] becomes [rahnama, A, other_apps, aftab] and then
     * [aftab, rahnama, A, other_apps]. Only the last index of each kind is remembered, so with
     * duplicates only one of them moves.
     */
    private static List<News> reArrache(Context context, List<News> newses) {
        if (newses != null) {
            if (newses.size() >= 1) {
                int rahnamaIndex = -1;
                int mosabagheAftabSharghiIndex = -1;
                for (int i = 0; i < newses.size(); i++) {
                    News news = newses.get(i);
                    if (news.getImage().equals("rahnama"))
                        rahnamaIndex = i;
                    if (news.getImage().equals("other_apps"))
                        if ("talavat".equals(HaamimApps.namaz)) {
                            news.setContent(context.getResources().getString(R.string.other_body));
                        } else if ("talavat".equals(HaamimApps.talavat)) {
                            news.setContent(context.getResources().getString(R.string.other_talavat_body));
                        }
                    if (news.getImage().equals("mosabeghe_aftab_sharghi"))
                        mosabagheAftabSharghiIndex = i;
                }
                if (rahnamaIndex >= 0) {
                    News rahnama = newses.get(rahnamaIndex);
                    newses.remove(rahnamaIndex);
                    newses.add(0, rahnama);
                    // Moving rahnama from a later position to index 0 shifts everything before it
                    // up by one, so an aftab index below the old rahnama index must be raised to
                    // keep pointing at the same item. Example: [aftab, rahnama] becomes [rahnama,
                    // aftab], so index 0 becomes 1.
                    if (mosabagheAftabSharghiIndex >= 0 && mosabagheAftabSharghiIndex < rahnamaIndex)
                        mosabagheAftabSharghiIndex++;
                }
                if (mosabagheAftabSharghiIndex >= 0){
                    News aftabSharghi = newses.get(mosabagheAftabSharghiIndex);
                    newses.remove(mosabagheAftabSharghiIndex);
                    newses.add(0,aftabSharghi);
                }
            }
        }
        return newses;
    }

    private static News getMosabegheAftabSharghiNews(Context context) {
        News aftabSharghi = new News("mosabeghe_aftab_sharghi", context.getResources().getString(R.string.mosabeghe_aftab_sharghi_title),
                context.getResources().getString(R.string.mosabeghe_aftab_sharghi_body), Util.getCurrentDate());
        return aftabSharghi;
    }

    private static News getRahnamaNews(Context context) {
        News rahnama = new News("rahnama", context.getResources().getString(R.string.rahnama_title),
                context.getResources().getString(R.string.rahnama_body), Util.getCurrentDate());
        return rahnama;
    }

    /**
     * The image tag is empty, so the welcome item matches none of the tags getNews and reArrache
     * look for and stays where it was inserted. Returns null when none of the HaamimApps fields
     * equals "talavat".
     */
    private static News getWelcomeNews(Context context) {
        News news = null;
        if ("talavat".equals(HaamimApps.rookhani)) {
            news = new News("", context.getResources().getString(R.string.welcome_rookhani_title),
                    context.getResources().getString(R.string.welcome_rookhani_body), Util.getCurrentDate());
        } else if ("talavat".equals(HaamimApps.tajvid)) {
            news = new News("", context.getResources().getString(R.string.welcome_tajvid_title),
                    context.getResources().getString(R.string.welcome_tajvid_body), Util.getCurrentDate());
        } else if ("talavat".equals(HaamimApps.talavat)) {
            news = new News("", context.getResources().getString(R.string.welcome_talavat_title),
                    context.getResources().getString(R.string.welcome_talavat_body), Util.getCurrentDate());
        } else if ("talavat".equals(HaamimApps.namaz)) {
            news = new News("", context.getResources().getString(R.string.welcome_title),
                    context.getResources().getString(R.string.welcome_body), Util.getCurrentDate());
        } else if ("talavat".equals(HaamimApps.telavatziba)) {
            news = new News("", context.getResources().getString(R.string.welcome_telavateziba_title),
                    context.getResources().getString(R.string.welcome_telavateziba_body), Util.getCurrentDate());
        }
        return news;
    }

    /**
     * Chooses the title and body by which HaamimApps field equals "talavat"; returns null when
     * none of the three checked fields matches, and callers then skip the item.
     */
    private static News getOtherAppsNews(Context context) {
        return "talavat".equals(HaamimApps.namaz) ?
                new News("other_apps", context.getResources().getString(R.string.other_title), context.getResources().getString(R.string.other_body),
                        Util.getCurrentDate())
                : ("talavat".equals(HaamimApps.talavat) ?
                new News("other_apps", context.getResources().getString(R.string.other_talavat_title), context.getResources().getString(R.string.other_talavat_body),
                        Util.getCurrentDate())
                : ("talavat".equals(HaamimApps.telavatziba) ?
                new News("other_apps", context.getResources().getString(R.string.other_telavatziba_title), context.getResources().getString(R.string.other_telavatziba_body),
                        Util.getCurrentDate()) : null)
        );
    }

    public static List<LevelResponse> getAllLevelResponses() {
        List<LevelResponse> levelResponses;
        try {
            levelResponses = new Select().from(LevelResponse.class).execute();
        } catch (Exception e) {
            levelResponses = new LinkedList<>();
        }
        return levelResponses;
    }

    /**
     * The recording's token may be null; the lookup then compares each stored token against null.
     */
    public static LevelResponse getLevelResponseOfSentFile(Recorded recordedFile) {
        String submissionToken = recordedFile.getSubmissionToken();
        return getLevelResponse(submissionToken);
    }

    /**
     * Returns the first stored response with this token. When none matches, it returns an unsaved
     * placeholder with id -1 and IN_PROGRESS status, so callers never receive null and treat an
     * unanswered submission as still being checked. Each stored response must have a non-null
     * token, or equals throws.
     */
    public static LevelResponse getLevelResponse(String submissionToken) {
        List<LevelResponse> levelResponses = getAllLevelResponses();
        for (LevelResponse l : levelResponses)
            if (l.getSubmissionToken().equals(submissionToken)) return l;
        LevelResponse result = new LevelResponse(-1, "",
                LevelResponse.IN_PROGRESS, submissionToken, null);
        return result; // acting as if we received status IN_PROGRESS
    }

    public static void deleteLevelResponse(LevelResponse oldResponse) {
        try {
            oldResponse.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces by token: stored responses with the same non-null token are deleted before the new
     * one is saved, leaving one row per token. A null token deletes nothing. Each call also raises
     * the feedback counter and re-checks whether every level is now finished.
     */
    public static void saveLevelResponse(Context context, LevelResponse levelResponse) {
        String submissionToken = levelResponse.getSubmissionToken();
        List<LevelResponse> allLevelResponses = new Select().from(LevelResponse.class).execute();
        if (allLevelResponses != null) {
            for (LevelResponse lr : allLevelResponses) {
                String submissionTokenLevelResponse = lr.getSubmissionToken();
                if (submissionToken != null && submissionTokenLevelResponse != null && submissionToken.equals(submissionTokenLevelResponse))
                    lr.delete();
            }
        }
        levelResponse.save();
        DBManager.setFeedbackCount(context, DBManager.getFeedbackCount(context) + 1);

        checkIfAllLevelsFinished(context);
    }

    /**
     * Returns false at the first level whose status is not 1. Only when every level passed does it
     * call Util.userFinishedAllLevels and return true; with no levels at all the loop is skipped
     * and the result is true.
     */
    public static boolean checkIfAllLevelsFinished(Context context) {
        try {
            List<Level> levels = getLevels();
            for (Level level : levels){
                int levelStatus = getLevelStatus(level);
                if (levelStatus != 1) return false;
            }
        } catch (Exception e) {
        }
        Util.userFinishedAllLevels(context);
        return true;
    }

    public static void updateLevelResponse(LevelResponse levelResponse) {
        levelResponse.save();
    }

    public static void removeRest(Recorded recordedFile) {
    }

    public static void removeRecorded(Recorded r) {
        r.delete();
    }

    public static Recorded getRecorded(String submissionToken) {
        List<Recorded> list = getAllRecordeds();
        for (Recorded l : list)
            if (l.getSubmissionToken() != null && l.getSubmissionToken().equals(submissionToken)) return l;
        return null;
    }

    /**
     * Filters a full table load in Java; the result is a new list, so changing it never touches
     * the stored rows.
     */
    public static List<Recorded> getRecordeds(int levelId) {
        List<Recorded> list = getAllRecordeds();
        List<Recorded> result = new LinkedList<>();
        for (Recorded l : list)
            if (l.getLevelId() == levelId) result.add(l);
        return result;
    }

    public static void saveRecorded(Recorded recorded) {
        recorded.save();

    }

    private static List<Recorded> getAllRecordeds() {
        return new Select().from(Recorded.class).execute();
    }

    /**
     * Allows sending when a recording already exists for the level, or when the level has no
     * pre-level exam (exam id 0, also used for a null level). Otherwise the pre-exam must be
     * passed if pre-exams are enabled, and passing the course exam is an alternative in every
     * case. Example: pre-exam enabled and not passed, but course exam passed, gives true.
     */
    public static boolean canSendAudio(Context context, Level level) {
        boolean result;
        if (level != null && DBManager.existsRecordedForLeve(level.getTheId())) {
            result = true;//there is already an uploaded audio for this level
        } else {
            int preLevelExamId = level == null ? 0 : level.getExamId();
            if (preLevelExamId == 0) {
                result = true;//there is no pre-level exam for this level
            } else {
                int courseId = level.getCourseId();
                Course course = DBManager.getCourse(courseId);
                result = true;
                if (DBManager.isPreExamEnabled(context)) {
                    result = DBManager.getQuizStatus(preLevelExamId, true) == Quiz.PASSED;
                }
                result = result || (course != null && DBManager.getQuizStatus(course.getExamId(), false) == Quiz.PASSED);
            }
        }
        return result;
    }

    /**
     * Looks up finished quizzes by the quiz's own id (relatedLevel true) and returns PASSED if any
     * of them evaluates as a success under the given pre-exam mode; every other case, including no
     * attempts, gives PURE.
     */
    public static int getQuizStatus(int examId, boolean preExam) {
        List<Quiz> finishedQuiz = getFinishedQuiz(examId, true, preExam);
        for (Quiz quiz : finishedQuiz) {
            if (quiz != null && Quiz.evaluateQuiz(quiz, preExam).isSuccess()) return Quiz.PASSED;
        }
        return Quiz.PURE;
    }

    public static void saveDownloadedQuiz(Quiz downloadedQuiz) {
        downloadedQuiz.save();
    }

    public static Quiz getDownloadedQuiz(int quiz_id) {
        List<Quiz> allDownloadedQuiz = getAllDownloadedQuizes();
        for (Quiz q : allDownloadedQuiz){
            if (q.getTheId() == quiz_id) return q;
        }
        return null;
    }

    public static List<Quiz> getAllDownloadedQuizes() {
        return new Select().from(Quiz.class).execute();
    }

    public static List<FinishedQuiz> getAllFinishedQuizes() {
        List<FinishedQuiz> finishedQuizes;
        try {
            finishedQuizes = new Select().from(FinishedQuiz.class).execute();
        } catch (Exception e) {
            finishedQuizes = new LinkedList<>();
        }
        return finishedQuizes;
    }


    /**
     * Keeps only finished quizzes whose isPreLevel field is false, in table order.
     */
    public static List<FinishedQuiz> getAllPostCourseFinishedQuizes() {
        List<FinishedQuiz> result = new LinkedList<>();
        List<FinishedQuiz> quizs = getAllFinishedQuizes();
        for (FinishedQuiz quiz : quizs) {
            if (!quiz.isPreLevel) result.add(quiz);
        }
        return result;
    }

    /**
     * Matches on the FinishedQuiz's getId value, not on the quiz it wraps; null when nothing
     * matches.
     */
    public static FinishedQuiz getLastFinishedQuiz(long id) {
        List<FinishedQuiz> finishedQuizes = getAllFinishedQuizes();
        for (FinishedQuiz finishedQuiz : finishedQuizes) {
            if (finishedQuiz.getId() == id) return finishedQuiz;
        }
        return null;
    }

    /**
     * The last element in table order counts as the latest attempt; null when no attempt matches.
     */
    public static Quiz getLastFinishedQuiz(long relatedToId, boolean relatedLevel, boolean preLevel) {
        List<Quiz> finishedQuizes = getFinishedQuiz(relatedToId, relatedLevel, preLevel);
        if (finishedQuizes != null && !finishedQuizes.isEmpty()) return finishedQuizes.get(finishedQuizes.size() - 1);
        return null;
    }

    /**
     * Keeps entries whose pre-level flag equals preLevel, then matches relatedToId against the
     * wrapped quiz's theId when relatedLevel is true, or against the FinishedQuiz's own getId when
     * false. It returns the wrapped Quiz objects, not the FinishedQuiz rows.
     */
    private static List<Quiz> getFinishedQuiz(long relatedToId, boolean relatedLevel, boolean preLevel) {
        List<Quiz> result = new LinkedList<>();
        List<FinishedQuiz> finishedQuizes = getAllFinishedQuizes();
        for (FinishedQuiz finishedQuiz : finishedQuizes) {
            if (finishedQuiz.isPreLevel == preLevel) {
                if ((relatedLevel ? finishedQuiz.getQuiz().getTheId() : finishedQuiz.getId()) == relatedToId && finishedQuiz != null)
                    result.add(finishedQuiz.getQuiz());
            }
        }
        return result;
    }

    /**
     * Next is positional: the course after the match in getCourses order. The last course, or an
     * id not found, gives null.
     */
    public static Course getNextCourse(Course courseWithUncompleteLevels) {
        List<Course> courses = DBManager.getCourses();
        for (int i = 0; i < courses.size(); i++) {
            Course course = courses.get(i);
            if (course.getTheId() == courseWithUncompleteLevels.getTheId() && i < courses.size() - 1)
                return courses.get(i + 1);
        }
        return null;
    }


    /**
     * Uses the same positional rule over getLevels order, so the next level may belong to a
     * different course.
     */
    public static Level getNextLevel(Level currentLevel) {
        List<Level> levels = DBManager.getLevels();
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            if (level.getTheId() == currentLevel.getTheId() && i < levels.size() - 1)
                return levels.get(i + 1);
        }
        return null;
    }

    /**
     * The first level, or one whose id is not found, has no predecessor and gives null.
     */
    public static Level getPreviousLevel(Level currentLevel) {
        List<Level> levels = DBManager.getLevels();
        for (int i = 0; i < levels.size(); i++) {
            Level l = levels.get(i);
            if (l.getTheId() == currentLevel.getTheId() && i > 0 )
                return levels.get(i - 1);
        }
        return null;
    }

    /**
     * Signs the user out fully: recordings, finished quizzes, level responses and GCM usernames
     * are deleted, the stored names are cleared, sync state is reset through SyncHelper, the
     * not-sent set is emptied, and session, username and password are cleared last. News, courses,
     * levels, downloaded quizzes and the notification counters are left in place.
     */
    public static void deleteAllUserBasedData(Context context) {
        new Delete().from(Recorded.class).execute();
        new Delete().from(FinishedQuiz.class).execute();
        new Delete().from(LevelResponse.class).execute();
        removeGCMUsers();
        setUserDetails(context, null, null);
        SyncHelper.setRevId(context, -1);
        SyncHelper.setSynAble(context, true);
        setNotSents(context, new HashSet<String>());
        userSignedOut(context);
    }

    private static void userSignedOut(Context context) {
        setSessionId(context, null);
        setUsername(context, null);
        setPassword(context, null);
    }

    public static void invalidateQuizCache() {

    }

    /**
     * Only post-course attempts raise the quiz notification counter; pre-level attempts are saved
     * silently.
     */
    public static void saveFinishedQuiz(Context context, FinishedQuiz finishedQuiz) {
        finishedQuiz.save();

        if (!finishedQuiz.isPrelevel()) DBManager.setQuizCount(context, DBManager.getQuizCount(context) + 1);
    }

    /**
     * Saves all items in one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row in the batch, but counter changes already written to
     * preferences stay.
     */
    public static void fqBucketSave(Context context, List<FinishedQuiz> finishedQuizes) {
        ActiveAndroid.beginTransaction();
        try {
            for (FinishedQuiz finishedQuiz : finishedQuizes){
                saveFinishedQuiz(context, finishedQuiz);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void rBucketSave(List<Recorded> bucket) {
        ActiveAndroid.beginTransaction();
        try {
            for (Recorded r : bucket) {
                saveRecorded(r);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Same transactional batching; each item goes through saveLevelResponse, so a rolled-back
     * batch still leaves raised feedback counts and any all-levels-finished notice already
     * recorded outside the database.
     */
    public static void lrBucketSave(Context context, List<LevelResponse> r) {
        ActiveAndroid.beginTransaction();
        try {
            for (LevelResponse lr : r) {
                saveLevelResponse(context, lr);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * True when any stored response has its notComplete field set.
     */
    public static boolean notCompleteResponse() {
        List<LevelResponse> all = getAllLevelResponses();
        for (LevelResponse r : all) {
            if (r.notComplete) return true;
        }
        return false;
    }

    /**
     * The flag is kept per mode by appending the boolean to the key, giving
     * "all_finished_senttrue" and "all_finished_sentfalse".
     */
    public static boolean isAllFinishedSent(Context context, boolean preLevel) {
        return SharedPrefrenceHelper.getBooleanValue(context, "all_finished_sent" + preLevel, false);
    }

    /**
     * The parameter picks which of the two per-mode keys is set; the stored value is always true,
     * so this flag is never cleared here.
     */
    public static void setAllFinishedSent(Context context, boolean b) {
        SharedPrefrenceHelper.saveBooleanValue(context, "all_finished_sent" + b, true);
    }

    /**
     * Adds the "Bearer " prefix of HTTP bearer authorization on the way out, so the stored value
     * stays a raw token; null stays null when no session is stored.
     */
    public static String getSessionId(Context context) {
        String sessionId = SharedPrefrenceHelper.getStringValue(context, "session_id", null);
        if (sessionId != null) sessionId = "Bearer " + sessionId;
        return sessionId;
    }

    public static void setSessionId(Context context, String sessionId) {
        SharedPrefrenceHelper.saveStringValue(context, "session_id", sessionId);
    }

    public static void setIntro(Context context) {
        SharedPrefrenceHelper.saveBooleanValue(context, "intro", true);
    }

    public static boolean getIntro(Context context) {
        return SharedPrefrenceHelper.getBooleanValue(context, "intro", false);
    }

    public static void setUsername(Context context, String username) {
        SharedPrefrenceHelper.saveStringValue(context, "username", username);
    }

    public static String getUsername(Context context) {
        return SharedPrefrenceHelper.getStringValue(context, "username", null);
    }

    public static void setPassword(Context context, String password) {
        SharedPrefrenceHelper.saveStringValue(context, "password", password);
    }

    public static String getPassword(Context context) {
        return SharedPrefrenceHelper.getStringValue(context, "password", null);
    }

    /**
     * Writes the session, credentials and names together; userSignedUp delegates here, so both
     * flows leave the same stored state.
     */
    public static void userSignedIn(Context context, String sessionId, String firstName, String lastName, String username,
                                    String password) {
        setSessionId(context, sessionId);
        setUsername(context, username);
        setPassword(context, password);
        setUserDetails(context, firstName, lastName);
    }

    public static void userSignedUp(Context context, String sessionId, String firstName, String lastName, String username,
                                    String password) {
        userSignedIn(context, sessionId, firstName, lastName, username, password);
    }


    private static void setUserDetails(Context context, String firstName, String lastName) {
        SharedPrefrenceHelper.saveStringValue(context, "first_name", firstName);
        SharedPrefrenceHelper.saveStringValue(context, "last_name", lastName);
    }

    /**
     * Missing names fall back to empty strings, so with neither name stored the result is a single
     * space.
     */
    public static String getUserDetails(Context context) {
        String firstName = SharedPrefrenceHelper.getStringValue(context, "first_name", "");
        String lastName = SharedPrefrenceHelper.getStringValue(context, "last_name", "");
        return firstName + " " + lastName;
    }


    /**
     * A null username asks whether any GCM username is stored at all; otherwise it runs a
     * parameterized query for that exact name.
     */
    public static boolean isGCMUsername(String username) {
        boolean result;
        if (username == null) {
            List<GCMUsername> list = new Select().from(GCMUsername.class).execute();
            result = list.size() > 0;
        } else {
            result = new Select().from(GCMUsername.class).where("username = ?", username).exists();
        }
        return result;
    }

    public static void saveGCMUsername(GCMUsername gcmUsername) {
        gcmUsername.save();
    }

    public static void removeGCMUsers() {
        try {
            new Delete().from(GCMUsername.class).execute();
        } catch (Exception e) {
        }
    }

    public static boolean isRefreshTokenHandled(Context context) {
        return SharedPrefrenceHelper.getBooleanValue(context, "refresh_token_handled", false);
    }

    public static void setRefreshTokenHandled(Context context) {
        SharedPrefrenceHelper.saveBooleanValue(context, "refresh_token_handled", true);
    }

    /**
     * Name of the single private SharedPreferences file that backs every preference key in this
     * class, including the not-sent set.
     */
    public static final String SHARED_PREFRENCE_NAME = "ffdd";

    /**
     * Stores the set of pending item ids under "not_set_list"; commit writes synchronously before
     * returning.
     */
    private static void setNotSents(Context context, Set<String> set) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putStringSet("not_set_list", set);
        edit.commit();
    }

    /**
     * Read-modify-write with no locking: two concurrent callers can each read the old set, and the
     * later write drops the other's change.
     */
    public static void addNotSent(Context context, String str) {
        Set<String> notSentList = getNotSent(context);
        notSentList.add(str);
        setNotSents(context, notSentList);
    }

    public static void removeFromNotSent(Context context, String str) {
        Set<String> set = getNotSent(context);
        set.remove(str);
        setNotSents(context, set);
    }

    /**
     * Returns a new HashSet copy, so callers can add or remove entries without modifying the set
     * instance held by SharedPreferences; changes persist only through setNotSents.
     */
    public static Set<String> getNotSent(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
        Set<String> set = pref.getStringSet("not_set_list", new HashSet<String>());
        return new HashSet<>(set);
    }

    public static int getPrivateCount(Context context) {
        return SharedPrefrenceHelper.getIntegerValue(context, "private_count", 0);
    }
    public static int getPublicCount(Context context) {
        return SharedPrefrenceHelper.getIntegerValue(context, "public_count", 0);
    }
    public static int getQuizCount(Context context) {
        return SharedPrefrenceHelper.getIntegerValue(context, "quiz_count", 0);
    }
    public static int getFeedbackCount(Context context) {
        return SharedPrefrenceHelper.getIntegerValue(context, "feedback_count", 0);
    }



    public static void setPrivateCount(Context context, int value) {
        SharedPrefrenceHelper.saveIntegerValue(context, "private_count",value);
    }
    public static void setPublicCount(Context context, int value) {
        SharedPrefrenceHelper.saveIntegerValue(context, "public_count",value);
    }
    public static void setQuizCount(Context context, int value) {
        SharedPrefrenceHelper.saveIntegerValue(context, "quiz_count",value);
    }
    public static void setFeedbackCount(Context context, int value) {
        SharedPrefrenceHelper.saveIntegerValue(context, "feedback_count",value);
    }

    /**
     * Sum of the private, public, quiz and feedback counters, each 0 when never stored.
     */
    public static int allNotificationsCount(Context context) {
        int result = 0;
        int prc = DBManager.getPrivateCount(context);
        int puc = DBManager.getPublicCount(context);
        int qc = DBManager.getQuizCount(context);
        int fc = DBManager.getFeedbackCount(context);
        result = prc + puc + qc + fc;
        return result;
    }

    public static void newsGot(Context context, boolean newsGot) {
        SharedPrefrenceHelper.saveBooleanValue(context, "news_got", newsGot);
    }

    public static boolean isNewsGot(Context context){
        return SharedPrefrenceHelper.getBooleanValue(context, "news_got", false);
    }

    public static boolean isCacheEnabled(Context context){
        return SharedPrefrenceHelper.getBooleanValue(context, "is_cache_enabled", false);
    }

    public static void setCacheEnabled(Context context, boolean enabled){
        SharedPrefrenceHelper.saveBooleanValue(context, "is_cache_enabled", enabled);
    }

    /**
     * Thin typed wrapper over the one shared preference file; every save uses commit, so the value
     * is on disk when the call returns and a following read sees it.
     */
    public static class SharedPrefrenceHelper {

        public static void saveStringValue(Context context, String key, String value) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, value);
            edit.commit();
        }

        public static String getStringValue(Context context, String key, String defaultValue) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            return pref.getString(key, defaultValue);
        }


        public static void saveBooleanValue(Context context, String key, boolean value) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }

        public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            return pref.getBoolean(key, defaultValue);
        }


        public static void saveIntegerValue(Context context, String key, int value) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(key, value);
            edit.commit();
        }

        /**
         * getInt throws ClassCastException if the key was stored with a different type, so each
         * key must always be written through the same typed method.
         */
        public static int getIntegerValue(Context context, String key, int defaultValue) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            return pref.getInt(key, defaultValue);
        }
    }
}
