/*
 * Shows one quiz question per ViewPager page, with answer choices as text or, for voice quizzes,
 * as icons that play a clip through a shared MediaPlayer. The mode set at construction drives each
 * page. In review mode choices are colored by correctness and the submit button is hidden. In the
 * other modes, tapping a choice marks it on the Question, and submit either advances the pager or
 * finishes the quiz. Finishing saves a FinishedQuiz, sends it when sync is possible, and fills the
 * page's result box with buttons that open other activities and finish the host. setMediaPlayer
 * must be called before any page change or tap that plays sound, since stop and play use the
 * player without checking it.
 */
package com.dormerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerio.MainActivity;
import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.RecordVoiceActivity;
import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.EvaluationResult;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Servers;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Util;

public class QuizAdapter extends PagerAdapter
{

	Context context;
	Quiz quiz;
	// 0: prelevel exam, 1: lesson evaluation exam, 2: reviewing a finished quiz
	int mode;
	Level level;
	Course course;
	MediaPlayer mediaPlayer;
	ViewPager pager;
	Handler handler;

	public QuizAdapter(Context context, Quiz quiz, ViewPager pager, int mode)
	{
		this.pager = pager;
		this.quiz = quiz;
		this.context = context;
		this.mode = mode;
		// Any page selection stops playback, so a clip from one question does not keep playing
		// over the next.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				stop();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		handler = new Handler();
	}

	/**
	 * Mode 0 needs this constructor, because onFinished and openQuiz read level in that mode.
	 */
	public QuizAdapter(Context context, Quiz quiz, ViewPager pager, int mode,
			Level level)
	{
		this(context, quiz, pager, mode);
		this.level = level;

	}

	/**
	 * Mode 1 needs this constructor, because course is read when a lesson exam finishes.
	 */
	public QuizAdapter(Context contex, Quiz quiz, ViewPager pager, int mode,
			Course course)
	{
		this(contex, quiz, pager, mode);
		this.course = course;

	}

	public void setMediaPlayer(MediaPlayer mediaPlayer)
	{
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * The page-change listener stays registered on the pager given to the constructor; only the
	 * pager used for advancing is replaced.
	 */
	public void setPager(ViewPager pager)
	{
		this.pager = pager;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The object is the page view returned by instantiateItem, so removing it detaches the
		// whole page.
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return quiz.getQuestions().length;
	}

	private void stop()
	{

		// Reset after stop returns the player to its idle state, where play can give it a new
		// source.
		mediaPlayer.stop();
		mediaPlayer.reset();

	}

	private void play(String url)
	{
		// Playback is tried only when the network is up or the cache is enabled; otherwise the tap
		// makes no sound.
		if (Util.checkNetwork(context, false)
				|| DBManager.isCacheEnabled(context))
		{

			try
			{
				// setDataSource is only legal on an idle player, so reset comes first even if the
				// player is already idle.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				// Preparation is asynchronous, and the listener starts the clip once it is ready.
				// Any exception is swallowed, so a bad source simply plays nothing.
				mediaPlayer.prepareAsync();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{
							@Override
							public void onPrepared(MediaPlayer mp)
							{
								mp.start();
							}
						});
			}
			catch (Exception e)
			{
				/*
				 * nothing
				 */
			}

		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		final Question question = quiz.getQuestions()[position];

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View convertView = layoutInflater
				.inflate(R.layout.quiz_question_box, null);

		TextView text = (TextView) convertView.findViewById(R.id.question);
		text.setTypeface(Util.getArabicBoldTypeFace(context));

		text.setText(question.getTitle());

		TextView set = (TextView) convertView.findViewById(R.id.set);
		set.setTypeface(Util.getPrimaryTypeFace(context));

		// Only the last page relabels the submit button, marking it as the final submission.
		if (position == getCount() - 1)
		{
			set.setText("ثبت نهایی");
		}

		final LinearLayout choices = (LinearLayout) convertView
				.findViewById(R.id.choices);

		Answer[] answers = question.getAnswers();
		// Each answer gets its own inflated row, added to choices with a 2-pixel bottom margin.
		for (int i = 0; i < answers.length; i++)
		{
			final Answer answer = answers[i];
			View v = layoutInflater.inflate(R.layout.box_quiz_choice, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 2);

			// In voice quizzes the answer text is not shown; it is used below as the file name of
			// the clip to play.
			if (quiz.getTheType().equals(Quiz.VOICE))
			{
				v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			}
			else
			{
				v.findViewById(R.id.text).setVisibility(View.VISIBLE);
				TextView t = (TextView) v.findViewById(R.id.text);
				t.setTypeface(Util.getPrimaryTypeFace(context));
				t.setText(answer.getAnswer());
			}

			v.setTag(position);

			// Review colors: chosen and correct is green, chosen but wrong is red, and unchosen
			// correct is green. For example, if the user picked B and A was right, B turns red and
			// A turns green, while other rows keep their default.
			if (mode == 2)
			{
				if (answer.isCorrect() && answer.isUserChosen())
					v.setBackgroundColor(context.getResources()
							.getColor(R.color.green));
				else if (answer.isUserChosen())
					v.setBackgroundColor(
							context.getResources().getColor(R.color.red));
				else if (answer.isCorrect())
					v.setBackgroundColor(
							context.getResources().getColor(R.color.green));

				if (quiz.getTheType().equals(Quiz.VOICE))
				{

					v.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Util.animateView(v);
							play(FileCacheMap
									.getLocalAddress(
											Servers.appHost() + "/app/answer_voice/"
													+ answer.getAnswer()));
						}
					});
				}

			}
			else
			{
				// resetAllUserChosens clears the earlier choice before marking this one, so at
				// most one answer per question is chosen. Every row is then whitened and the
				// tapped row grayed to match.
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Util.animateView(v);
						question.resetAllUserChosens();
						answer.setUserChose(true);
						for (int i = 0; i < choices.getChildCount(); i++)
						{
							View view = choices.getChildAt(i);
							view.setBackgroundColor(Color.WHITE);
						}
						v.setBackgroundColor(
								context.getResources().getColor(R.color.gray));
						if (quiz.getTheType().equals(Quiz.VOICE))
						{
							play(FileCacheMap.getLocalAddress(
									Servers.appHost() + "/app/answer_voice/"
											+ answer.getAnswer()));
						}
					}
				});

			}

			choices.addView(v, params);
		}
		// Mode 2 hides submit, mode 1 takes the lesson-exam path, and any other mode takes the
		// per-question path.
		if (mode == 2)
			convertView.findViewById(R.id.set).setVisibility(View.GONE);
		else if (mode == 1)
		{

			convertView.findViewById(R.id.set)
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							stop();
							// Submitting without a choice only shows a toast, and the page stays
							// where it is.
							if (question.userHasChosen() == false)
								Toast.makeText(context,
										"لطفا گزینه مورد نظر را انتخاب کنید",
										Toast.LENGTH_SHORT).show();
							else
							{
								// Lesson exams grade nothing until the last page, where the whole
								// quiz is evaluated with the flag false.
								if (position < getCount() - 1)
								{
									pager.setCurrentItem(position + 1);
								}
								else
								{
									onFinished(Quiz
											.evaluateQuiz(quiz,
													false)
											.isSuccess(), convertView);
								}
							}

						}
					});
		}
		else
		{

			convertView.findViewById(R.id.set)
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							stop();
							if (question.userHasChosen() == false)
								Toast.makeText(context,
										"لطفا گزینه مورد نظر را انتخاب کنید",
										Toast.LENGTH_SHORT).show();
							else
							{
								// Each answer is checked on submit, so the first wrong answer ends
								// the quiz at once as a failure. Only when every page passes does
								// the last page evaluate the whole quiz with the flag true.
								if (Quiz.checkQuestion(question))
								{
									if (position < getCount() - 1)
									{
										pager.setCurrentItem(position + 1);
									}
									else
									{
										onFinished(Quiz.evaluateQuiz(quiz, true)
												.isSuccess(), convertView);
									}
								}
								else
								{
									onFinished(false, convertView);
								}
							}

						}
					});
		}

		container.addView(convertView);
		return convertView;
	}

	private void onFinished(boolean success, View v)
	{

		// The status is set before the FinishedQuiz is built from this quiz.
		quiz.setStatus(success ? Quiz.PASSED : Quiz.FAILED);
		final FinishedQuiz finishedQuiz = new FinishedQuiz(quiz,
				mode == 0);
		// The matching constructor must have set level for mode 0 or course otherwise, or this
		// dereferences null.
		finishedQuiz.correspondId = (mode == 0)
				? level.getTheId() : course.getTheId();
		final String sessionId = DBManager.getSessionId(context);

		// The result is saved locally first, whether or not it can be sent.
		finishedQuiz.setDate(Util.getCurrentDate());
		DBManager.saveFinishedQuiz(context, finishedQuiz);

		final String requestString = SyncHelper
				.convertFinishedQuizToString(finishedQuiz);
		// If the send fails, the same request string is stored through addNotSent. A successful
		// send changes nothing locally.
		if (SyncHelper.isSyncAble(context))
		{
			NetworkManager.sendExamResult(context, sessionId, requestString,
					new NetworkManager.OnExamResultSending()
					{

						@Override
						public void onSucces(long revId)
						{
							// do nothing
						}

						@Override
						public void onError()
						{
							DBManager.addNotSent(context, requestString);
						}

					});
		}

		// The result box replaces the submit button on the page that finished, which is not always
		// the last page.
		v.findViewById(R.id.resultBox).setVisibility(View.VISIBLE);

		((ImageView) v.findViewById(R.id.resultImage))
				.setImageResource(success ? R.drawable.az_tik
						: R.drawable.az_zarbdar);

		v.findViewById(R.id.resultCurtain)
				.setBackgroundColor(context.getResources().getColor(
						success ? R.color.green : R.color.red));

		v.findViewById(R.id.buttonsBox).setVisibility(View.VISIBLE);
		v.findViewById(R.id.set).setVisibility(View.GONE);

		TextView header = (TextView) v.findViewById(R.id.resultTitle);
		TextView b1 = (TextView) v.findViewById(R.id.button1);
		TextView b2 = (TextView) v.findViewById(R.id.button2);
		TextView b3 = (TextView) v.findViewById(R.id.button3);

		header.setTypeface(Util.getPrimaryTypeFace(context));
		b1.setTypeface(Util.getPrimaryTypeFace(context));
		b2.setTypeface(Util.getPrimaryTypeFace(context));
		b3.setTypeface(Util.getPrimaryTypeFace(context));

		// The quiz is evaluated again here to get counts for the score text. For example, 7 right
		// out of 10 appends a new line with 7 and 10.
		EvaluationResult evaluation = Quiz.evaluateQuiz(quiz,
				mode == 0);

		if (mode == 1)
		{
			Util.log(context,
					success ? "user passed lesson exam" : "user failed lesson exam",
					null);
			String s = "\nنمره شما " + evaluation.getCorrect() + " از "
					+ evaluation.getTotal();

			if (success)
			{
				header.setText("تبریک حالا جلسه بعد را ببینید یا خود را تعیین سطح کنید"
						+ s);
				b1.setText("جلسه بعدی");
				b2.setText("تعیین سطح");
				// The next course is looked up when the result is shown. A null result makes its
				// button show a toast instead of navigating.
				final Course next = DBManager.getNextCourse(course);
				b1.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{

						if (next == null)
							Toast.makeText(context, "وجود ندارد",
									Toast.LENGTH_SHORT).show();
						else
							openCourse(next.getTheId());

					}
				});

				b2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,
								MainActivity.class);
						// Level id 0 is passed to MainActivity for the level-test choice.
						intent.putExtra("level_id", 0);
						context.startActivity(intent);

					}
				});
			}
			else
			{
				header.setText(
						"متاسفم جلسه آموزشی را مجدد ببینید" + s);
				b2.setText("مشاهده دوباره جلسه");
				b1.setText("آزمون مجدد");

				b2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						openCourse(course.getTheId());

					}
				});

				b1.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						// The retake reopens the same quiz id in mode 1, with this course attached
						// by openQuiz.
						openQuiz(1,
								finishedQuiz.getQuiz().getTheId());

					}
				});
			}

			b3.setVisibility(View.VISIBLE);
			// Only lesson exams show the third button. It opens QuizActivity with the saved
			// record's id to review the answers, then finishes the host.
			b3.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					Intent intent = new Intent(context, QuizActivity.class);
					intent.putExtra("finished_quiz_id", finishedQuiz.getId());
					context.startActivity(intent);
					((Activity) context).finish();
				}
			});

		}
		else if (mode == 0)
		{
			Util.log(context, success ? "user passed prelevel exam" :"user failed prelevel exam", null);
			if (success)
			{
				header.setText("آفرین اکنون میتوانید صدای خود را ضبط کنید");
				b1.setText("شرکت در دوره آموزشی");
				b2.setText("ورود به بخش ضبط صدا");
				// If the level's course is not found, openCourse receives 0.
				final Course levelCourse = DBManager.getCourse(level.getCourseId());
				b1.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						openCourse(
								levelCourse == null ? 0 : levelCourse.getTheId());
					}
				});

				b2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						Intent i = new Intent(context,
								RecordVoiceActivity.class);
						i.putExtra("level_id", level.getTheId());
						context.startActivity(i);
						((Activity) context).finish();
					}
				});

			}
			else
			{
				header.setText("متاسفم لازم است ابتدا در دوره آموزشی شرکت کنید");
				b1.setText("شرکت در دوره آموزشی");
				b2.setText("آزمون مجدد");
				final Course levelCourse = DBManager.getCourse(level.getCourseId());
				b1.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						openCourse(levelCourse == null ? 0 : levelCourse.getTheId());

					}
				});

				b2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						openQuiz(0,
								finishedQuiz.getQuiz().getTheId());

					}
				});
			}
		}

	}

	/**
	 * The parameter mode shadows the field. Mode 1 attaches the course id and any other value
	 * attaches the level id, so the matching field must be set. The context must be an Activity
	 * for the final cast.
	 */
	private void openQuiz(int mode, int quiz_id)
	{

		Intent intent = new Intent(context, QuizActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("quiz_id", quiz_id);
		if (mode == 1)
		{
			intent.putExtra("course_id", course.getTheId());
		}
		else
		{
			intent.putExtra("level_id", level.getTheId());
		}
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * Opens MainActivity on the given course and finishes the host, so the context must be an
	 * Activity.
	 */
	private void openCourse(int courseId)
	{

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("course_id", courseId);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are keyed by the view itself, because instantiateItem returns the page view as its
		// key.
		return view == object;
	}
}
