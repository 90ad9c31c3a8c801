/*
 * Loads all four lists from DBManager in the constructor, then builds a ListView for a page when
 * the pager asks for it. Pages 0 and 1 reuse PublicMessageAdapter. Pages 2 and 3 use inline
 * ArrayAdapters that build every row with getRow. Page 2 also opens a tapped quiz for review in
 * QuizActivity.
 */
package com.dormerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.News;
import com.dormerio.structure.quiz.EvaluationResult;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.Util;

import java.util.List;

/**
 * The four pages of MessagesActvity, in its tab order: 0 private messages, 1 public news,
 * 2 results of the lesson exams, 3 assessments of the sent recordings. Each page is a list.
 * The lists are read once, when the adapter is made.
 */
public class MessagePagerAdapter extends PagerAdapter {

	Context context;
	List<News> privateMessages;
	List<News> news;
	List<FinishedQuiz> finishedQuizes;
	List<LevelResponse> levelResponses;

	public MessagePagerAdapter(Context context) {
		this.context = context;
		privateMessages = DBManager.getPrivateMessages(context);
		news = DBManager.getNews(context);
		finishedQuizes = DBManager.getAllPostCourseFinishedQuizes();
		levelResponses = DBManager.getAllLevelResponses();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new ListView on every call. destroyItem removes it, and isViewFromObject matches it by
		// identity.
		ListView list = new ListView(context);
		if (position == 0) {
			list.setAdapter(new PublicMessageAdapter(context, privateMessages));
		} else if (position == 1) {
			list.setAdapter(new PublicMessageAdapter(context, news));
		} else if (position == 2) {
			// The resource id 0 is never inflated, because getView is overridden and builds each
			// row itself.
			list.setAdapter(new ArrayAdapter<FinishedQuiz>(context, 0, finishedQuizes) {
				@Override
				public View getView(int i, View convertView, ViewGroup parent) {
					FinishedQuiz finishedQuiz = getItem(i);
					// Each row is scored as it is drawn, by evaluating the stored quiz again. For
					// example, 7 correct of 10 fills the score text with 7 and 10, and isSuccess
					// picks passed or failed.
					EvaluationResult result = Quiz.evaluateQuiz(finishedQuiz.getQuiz(), false);
					return getRow(result.isSuccess() ? R.string.quiz_result_passed : R.string.quiz_result_failed,
							finishedQuiz.getDate(),
							context.getString(R.string.quiz_result_score, result.getCorrect(), result.getTotal()));
				}
			});
			// A tap opens the finished quiz for review, as QuizAdapter's review button does.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Intent intent = new Intent(context, QuizActivity.class);
					// Position i indexes finishedQuizes directly, since the list adapter holds
					// that same list.
					intent.putExtra("finished_quiz_id", finishedQuizes.get(i).getId());
					context.startActivity(intent);
				}
			});
		} else {
			list.setAdapter(new ArrayAdapter<LevelResponse>(context, 0, levelResponses) {
				@Override
				public View getView(int i, View convertView, ViewGroup parent) {
					LevelResponse response = getItem(i);
					// A level missing from the store gives an empty title instead of a crash.
					Level level = DBManager.getLevel(response.getLevelId());
					String status = response.getSubmissionStatus();
					// An unknown or null status shows as still checking.
					int statusText = LevelResponse.SUCCESSFUL.equals(status) ? R.string.feedback_successful
							: LevelResponse.ERROR.equals(status) ? R.string.feedback_error : R.string.feedback_checking;
					return getRow(statusText, level == null ? "" : level.getTitle(), response.getIssue());
				}
			});
		}
		container.addView(list);
		return list;
	}

	/**
	 * A row of item_public_message without its picture.
	 */
	private View getRow(int title, String date, String content) {
		// Inflated with no parent, once for each row.
		View v = LayoutInflater.from(context).inflate(R.layout.item_public_message, null);
		// The picture is hidden because exam results and assessments have none.
		v.findViewById(R.id.image).setVisibility(View.GONE);
		TextView titleView = (TextView) v.findViewById(R.id.title);
		TextView dateView = (TextView) v.findViewById(R.id.date);
		TextView contentView = (TextView) v.findViewById(R.id.content);
		titleView.setTypeface(Util.getPrimaryTypeFace(context));
		dateView.setTypeface(Util.getPrimaryTypeFace(context));
		contentView.setTypeface(Util.getPrimaryTypeFace(context));
		titleView.setText(title);
		dateView.setText(date);
		contentView.setText(content);
		return v;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
