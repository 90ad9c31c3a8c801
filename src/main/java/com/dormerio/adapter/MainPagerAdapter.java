/*
 * Builds its two pages in instantiateItem and keeps the shown course and level in fields that the
 * click handler reads. Each page's CustomProgress reports a tapped step through a callback that
 * stores the index and redraws the page. update rebuilds both bars from DBManager statuses, and
 * runs again each time a page is made. All buttons go through one onClick, which starts
 * QuizActivity, VideoActivity or RecordVoiceActivity with the extras those screens read. The point
 * getters need the level page to have been built.
 */
package com.dormerio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.RecordVoiceActivity;
import com.dormerio.VideoActivity;
import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * MainActivity's two pages: item 0 the courses (lesson videos and exam), item 1 the levels (level
 * video, sample voice, record, feedback). Each page picks its course or level on a CustomProgress;
 * an index of -1 lets CustomProgress pick the step after the passed ones.
 */
public class MainPagerAdapter extends PagerAdapter implements View.OnClickListener
{

	Activity context;
	List<Course> courses;
	List<Level> levels;
	/**
	 * Step requested for the course bar; -1 lets the bar choose. The bar callback overwrites it
	 * with whatever value it reports.
	 */
	int courseIndex;
	int levelIndex;
	ViewPager pager;
	/**
	 * Null until instantiateItem builds the page, and update skips a page while its field is null.
	 */
	View coursePage;
	View levelPage;
	/**
	 * The course and level now shown. Each stays null until first shown, and onClick checks for
	 * that before use.
	 */
	Course course;
	Level level;
	/**
	 * Plays only the level's sample voice; it is reset before each play.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	public MainPagerAdapter(Activity context, List<Course> courses, List<Level> levels, int courseIndex, int levelIndex)
	{
		this.context = context;
		// A missing list is taken as empty.
		this.courses = courses == null ? new LinkedList<Course>() : courses;
		this.levels = levels == null ? new LinkedList<Level>() : levels;
		this.courseIndex = courseIndex;
		this.levelIndex = levelIndex;
	}

	public void setPager(ViewPager pager)
	{
		this.pager = pager;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Position 0 is the course page; any other position is the level page.
		View v = context.getLayoutInflater().inflate(position == 0 ? R.layout.page_courses : R.layout.page_levels, container, false);
		int[] ids = position == 0 ? new int[]{R.id.courseName, R.id.courseExam}
				: new int[]{R.id.levelName, R.id.levelVideo, R.id.levelSample, R.id.levelRecord, R.id.levelFeedback};
		for (int i = 0; i < ids.length; i++)
		{
			((TextView) v.findViewById(ids[i])).setTypeface(Util.getPrimaryTypeFace(context));
			// the first of each page is the title, the rest are buttons
			if (i > 0)
				v.findViewById(ids[i]).setOnClickListener(this);
		}
		final CustomProgress bar = (CustomProgress) v.findViewById(position == 0 ? R.id.courseProgress : R.id.levelProgress);
		// current is -1 when CustomProgress chose the step itself, so an update can choose again.
		if (position == 0)
		{
			coursePage = v;
			bar.setCallback(new CustomProgress.OnProgressBarPositionChanged()
			{
				@Override
				public void onChanged(int total, int current)
				{
					courseIndex = current;
					// Shows bar.current, the step the bar actually selected, while the stored
					// index keeps the reported value for the next update.
					showCourse(bar.current);
				}
			});
		}
		else
		{
			levelPage = v;
			bar.setCallback(new CustomProgress.OnProgressBarPositionChanged()
			{
				@Override
				public void onChanged(int total, int current)
				{
					levelIndex = current;
					showLevel(bar.current);
				}
			});
		}
		container.addView(v);
		// Refreshes both pages, so the page made first is redrawn again once the second exists.
		update();
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	/**
	 * Redraws both step bars with the statuses now in the store.
	 */
	public void update()
	{
		if (coursePage != null)
		{
			// One status per course, in list order. bar.set then settles current from these
			// statuses and courseIndex.
			int[] statuses = new int[courses.size()];
			for (int i = 0; i < statuses.length; i++)
				statuses[i] = DBManager.getCourseStatus(courses.get(i));
			CustomProgress bar = (CustomProgress) coursePage.findViewById(R.id.courseProgress);
			bar.set(statuses, courseIndex);
			showCourse(bar.current);
		}
		if (levelPage != null)
		{
			int[] statuses = new int[levels.size()];
			for (int i = 0; i < statuses.length; i++)
			{
				// getLevelStatus gives 1 passed, -1 failed, 2 nothing
				int status = DBManager.getLevelStatus(levels.get(i));
				// Only 2 is translated, to the bar's NOTHING value; 1 and -1 pass through
				// unchanged.
				statuses[i] = status == 2 ? CustomProgress.NOTHING : status;
			}
			CustomProgress bar = (CustomProgress) levelPage.findViewById(R.id.levelProgress);
			bar.set(statuses, levelIndex);
			showLevel(bar.current);
		}
	}

	private void showCourse(int index)
	{
		// An empty list, or a bar with no step chosen, leaves the page as it was.
		if (index < 0 || index >= courses.size())
			return;
		course = courses.get(index);
		((TextView) coursePage.findViewById(R.id.courseName)).setText(course.getTitle());
		LinearLayout videos = (LinearLayout) coursePage.findViewById(R.id.courseVideos);
		// Removes the previous course's buttons before adding this course's.
		videos.removeAllViews();
		String[] urls = course.getVideoArray();
		// A null video array gives no buttons. Labels count from 1, so the third address reads as
		// lesson video 3.
		for (int i = 0; urls != null && i < urls.length; i++)
		{
			TextView button = (TextView) context.getLayoutInflater().inflate(R.layout.item_main_video, videos, false);
			button.setTypeface(Util.getPrimaryTypeFace(context));
			button.setText(context.getString(R.string.main_lesson_video, i + 1));
			// The address in the tag is how onClick tells a video button from the fixed buttons.
			button.setTag(urls[i]);
			button.setOnClickListener(this);
			videos.addView(button);
		}
	}

	private void showLevel(int index)
	{
		if (index < 0 || index >= levels.size())
			return;
		level = levels.get(index);
		((TextView) levelPage.findViewById(R.id.levelName)).setText(level.getTitle());
	}

	@Override
	public void onClick(View view)
	{
		Util.animateView(view);
		int id = view.getId();
		// The tag is checked first, because only the course video buttons carry a String tag.
		if (view.getTag() instanceof String)
		{
			openVideo((String) view.getTag());
		}
		else if (id == R.id.courseExam && course != null)
		{
			// Lesson exam: mode 1, with the course's exam id and course id, under the names
			// QuizActivity reads.
			Intent intent = new Intent(context, QuizActivity.class);
			intent.putExtra("mode", 1);
			intent.putExtra("quiz_id", course.getExamId());
			intent.putExtra("course_id", course.getTheId());
			context.startActivity(intent);
		}
		else if (level == null)
		{
			// Every remaining button belongs to the level page and needs a level. A course exam
			// tap with no course shown also ends here.
			return;
		}
		else if (id == R.id.levelVideo)
		{
			openVideo(level.getVideo());
		}
		else if (id == R.id.levelSample)
		{
			playSample();
		}
		else if (id == R.id.levelRecord)
		{
			Intent intent;
			// When canSendAudio allows it, the button opens the recorder. Otherwise it opens the
			// level's pre-level exam in mode 0. Both screens get level_id.
			if (DBManager.canSendAudio(context, level))
			{
				intent = new Intent(context, RecordVoiceActivity.class);
			}
			else
			{
				intent = new Intent(context, QuizActivity.class);
				intent.putExtra("mode", 0);
				intent.putExtra("quiz_id", level.getExamId());
			}
			intent.putExtra("level_id", level.getTheId());
			context.startActivity(intent);
		}
		else if (id == R.id.levelFeedback)
		{
			showFeedback();
		}
	}

	private void openVideo(String url)
	{
		Intent intent = new Intent(context, VideoActivity.class);
		// VideoActivity reads only url; mode 1 just marks the extra as a video address.
		intent.putExtra("mode", 1);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private void playSample()
	{
		try
		{
			// reset lets a new tap replace a sample that is still loading or playing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(FileCacheMap.getLocalAddress(level.getSampleVoice()));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
				}
			});
			// prepareAsync returns at once and onPrepared starts playback, so the UI does not wait
			// for the file. Only errors raised during setup become the toast.
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			Toast.makeText(context, R.string.main_play_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void showFeedback()
	{
		// Feedback is looked up through the level's last sent recording; with none sent, there is
		// nothing to show.
		Recorded sent = DBManager.getSentFile(level.getTheId());
		if (sent == null)
		{
			Toast.makeText(context, R.string.main_no_feedback, Toast.LENGTH_SHORT).show();
			return;
		}
		LevelResponse response = DBManager.getLevelResponseOfSentFile(sent);
		String status = response.getSubmissionStatus();
		// Known statuses pick their message. Any other status, null included, reads as still
		// checking, because the constant's equals(null) is false.
		String message = context.getString(LevelResponse.SUCCESSFUL.equals(status) ? R.string.main_feedback_successful
				: LevelResponse.ERROR.equals(status) ? R.string.main_feedback_error : R.string.main_feedback_checking);
		// A non-empty issue text is added on its own line.
		if (response.getIssue() != null && response.getIssue().length() > 0)
			message += "\n" + response.getIssue();
		new AlertDialog.Builder(context).setTitle(level.getTitle()).setMessage(message)
				.setPositiveButton(R.string.main_ok, null).show();
	}

	public Point getLevelsVideoPoint()
	{
		return getPoint(R.id.levelVideo);
	}

	public Point getSampleVoicePoint()
	{
		return getPoint(R.id.levelSample);
	}

	public Point getRecordVoicePoint()
	{
		return getPoint(R.id.levelRecord);
	}

	public Point getFeedbackVoicePoint()
	{
		return getPoint(R.id.levelFeedback);
	}

	/**
	 * The centre of a level page button in window coordinates, as ShowcaseView's targets use.
	 */
	private Point getPoint(int id)
	{
		View view = levelPage.findViewById(id);
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// For example, a 200x100 button at (40, 600) gives (140, 650).
		return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
	}
}
