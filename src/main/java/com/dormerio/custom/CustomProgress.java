/*
 * Draws a horizontal row of numbered step circles joined by a bar, marking each step from
 * statusArray with a green tick for SUCCESS, a red cross for any other value except NOTHING, or
 * its number for NOTHING. The current step is drawn as a plain filled circle with its number.
 * Nothing is drawn until set() supplies the array and current index. set() then scrolls an
 * enclosing HorizontalScrollView (the grandparent) to centre the current step, redraws, and
 * notifies the callback; moveNext, movePrevious and taps on a circle all go through it. onDraw
 * derives radius and spacing from the canvas size, and when the steps don't fit, onMeasure widens
 * the view on the next layout.
 */
package com.dormerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.dormerio.R;
import com.dormerio.util.Util;

public class CustomProgress extends View {

	/**
	 * Any status other than NOTHING and SUCCESS is drawn as a failure cross.
	 */
	public static int FAILED = -1;
	public static int NOTHING = 0;
	public static int SUCCESS = 1;
	
	/**
	 * Canvas width from the last onDraw, 0 before the first draw; set() uses it for the scroll
	 * position.
	 */
	int viewWidth ;
	
	public int total = 0;
	public int current = 0;
	Context myContext;

	/**
	 * Both are recomputed in each onDraw and read by onMeasure and onTouchEvent, so they reflect
	 * the last draw.
	 */
	int radius = 0;
	int space = 0;

	int[] statusArray;
	/**
	 * False until the first set() call; until then onDraw draws nothing.
	 */
	boolean set;
	
	OnProgressBarPositionChanged callback  ;
	
	public CustomProgress(Context context) {
		super(context);
		myContext = context;
	}

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;

	}

	public void setCallback(OnProgressBarPositionChanged callback)
	{
		this.callback = callback ;
	}
	
	public void set(int[] statusArray, int mCurrent) {
		set = true;
		this.statusArray = statusArray;
		current = mCurrent;
		// total is always the length of the array passed to set().
		total = statusArray.length;
		
		// -1 means: continue after the last leading successful step
		if(current == -1)
		{
			current = calculateCurrent();
		}

		try
		{
			
			// The centre formula divides by total-1, so with fewer than two steps set() returns
			// here, before invalidate and the callback.
			if(total<2)
			{
				return;
			}
			// The scroll view is looked for two levels up; any other layout, or a missing parent
			// whose exception is caught, skips scrolling.
			ViewParent view = getParent().getParent();
			if(view instanceof HorizontalScrollView)
			{
				
				// Step centres run linearly from padding+radius to padding+viewWidth-radius. For
				// example, with viewWidth 1000, radius 50, total 5, current 2 and padding 16, the
				// centre is 450+16+50=516, and a 720-px screen scrolls to 516-360=156.
				int center = (int)((viewWidth-2*radius)*(current/((double)total-1)))+getResources().getDimensionPixelOffset(R.dimen.general_padding)+radius;
				int marginRight = center-Util.getScreenWidth(getContext())/2;
				
				
				((HorizontalScrollView)view).scrollTo(marginRight, 0);
			}
			
		}catch(Exception e)
		{
			
		}
		

		
		invalidate();
		
		if(callback!=null)
			callback.onChanged(total, mCurrent);
	}

	/**
	 * Returns the index just after the run of leading SUCCESS entries, capped at total-1. For
	 * example {1,1,0,1} gives 2, an all-SUCCESS array of length 3 gives 2, and a first entry that
	 * is not SUCCESS gives 0.
	 */
	private int calculateCurrent()
	{
		int foundCurrent = -1 ;
		for (int i = 0; i < statusArray.length; i++) {
			int status = statusArray[i];
			if (status == CustomProgress.SUCCESS) {
				foundCurrent = i ;
			} else {
				break;
			}
		}
		if(foundCurrent<total-1)
			foundCurrent++ ;
		return foundCurrent ;
	}
	public void moveNext() {

		// Stays within the last index; set() re-scrolls, redraws and notifies.
		if (current < total - 1) {
			current++;
			set(statusArray, current);

		}
	}

	public void movePrevious() {

		if (current > 0) {
			current--;
			set(statusArray, current);

		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// Captured before the set check so that set() has a width even before any data arrives.
		viewWidth = canvas.getWidth();
		if (!set) {
			return;
		}

		try{
			
		int w = canvas.getWidth();
		int h = canvas.getHeight();

		radius = h / 2;

        if(total<2)
        {
        	space = 0;
        }else
        {
            // The width left after all diameters is shared among total-1 gaps. For example, w
            // 1000, h 100 and total 5 give radius 50 and space (1000-500)/4=125, so the centres
            // fall at 225i+50, which is 50 to 950.
            space = (w - 2 * radius * total) / (total - 1);
        }

		// not enough room: widen the view through onMeasure
		if (space < 0) {
			// A negative space makes onMeasure ask for radius*4*total width; drawing then resumes
			// after the relayout.
			requestLayout();
			invalidate();

			return;
		}

		int textSize = radius;

		Paint textP = new Paint();
		textP.setColor(getResources().getColor(R.color.progress_text_color));
		textP.setTextSize(textSize);
		textP.setTextAlign(Paint.Align.CENTER);
		textP.setTypeface(Util.getPrimaryTypeFace(myContext));
		textP.setFlags(Paint.ANTI_ALIAS_FLAG);

		Paint paintI = new Paint();
		paintI.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintI.setColor(getResources().getColor(R.color.gray_dark));

		for (int i = 0; i < total; i++) {
			// The centre of circle i is radius+i*(2*radius+space), and the same expression is used
			// in every draw and in touch hit-testing.
			canvas.drawCircle(space * i + radius * (1 + 2 * i), radius, radius,
					paintI);
		}

		int hRect = h / 6;
		// The connecting bar is h/6 tall and spans the first to last centre, over the background
		// circles and under the step overlays.
		Rect rect = new Rect(radius, h / 2 - hRect / 2, w - radius, h / 2
				+ hRect / 2);
		canvas.drawRect(rect, paintI);

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.gray));

		for (int i = 0; i < total; i++) {
			int state = statusArray[i];

			if (i == current) {
				canvas.drawCircle(space * i + radius * (1 + 2 * i), radius,
						radius * 5 / 6, paint);
				// Step numbers are 1-based, and the textSize/4 baseline offset roughly centres the
				// digits vertically.
				canvas.drawText(i + 1 + "", space * i + radius * (1 + 2 * i),
						radius + textSize / 4, textP);
			} else if (state != NOTHING) {
				canvas.drawCircle(space * i + radius * (1 + 2 * i), radius,
						radius * 5 / 6, paint);

				Path path = new Path();
				Paint paintTick = new Paint();
				paintTick.setColor(getResources().getColor(
						android.R.color.white));
				paintTick.setStrokeWidth(radius / 6);
				paintTick.setFlags(Paint.ANTI_ALIAS_FLAG);

				if (state == SUCCESS) {
					paintI.setColor(getResources().getColor(R.color.green));
					canvas.drawCircle(space * i + radius * (1 + 2 * i), radius,
							radius * 4 / 6, paintI);

					paintTick.setStyle(Paint.Style.STROKE);

					// The tick's short arm runs from a point left of centre at radius/3 to a point
					// below it; the long arm goes to a point at -35° and radius/2, which is up and
					// right because screen y points down.
					int r = (int) (radius / 3.0);
					int rH = (int) (radius / 2.0);

					int x1 = (int) (r * Math.cos(Math.PI/2))
							+ space * i + radius * (1 + 2 * i);
					int y1 = (int) (r * Math.sin(Math.PI/2)) + radius;

					int x2 = (int) (r * Math.cos(Math.PI)) + space * i
							+ radius * (1 + 2 * i);
					int y2 = (int) (r * Math.sin(Math.PI)) + radius;

					int x3 = (int) (rH * Math.cos(Math.toRadians(-35)))
							+ space * i + radius * (1 + 2 * i);
					int y3 = (int) (rH * Math.sin(Math.toRadians(-35))) + radius;

					path = new Path();
					path.moveTo(x2, y2);
					path.lineTo(x1, y1);
					path.lineTo(x3, y3);
					canvas.drawPath(path, paintTick);

				} else {
					paintI.setColor(getResources().getColor(R.color.red));
					canvas.drawCircle(space * i + radius * (1 + 2 * i), radius,
							radius * 4 / 6, paintI);

					int rH = (int) (radius / 2.0);

					// The cross is made of two diagonals through the centre at radius/2, at
					// -45°/135° and 45°/225°.
					int x1 = (int) (rH * Math.cos(-Math.PI/4))
							+ space * i + radius * (1 + 2 * i);
					int y1 = (int) (rH * Math.sin(-Math.PI/4)) + radius;

					int x2 = (int) (rH * Math.cos((3 * Math.PI) / 4))
							+ space * i + radius * (1 + 2 * i);
					int y2 = (int) (rH * Math.sin((3 * Math.PI) / 4)) + radius;

					canvas.drawLine(x1, y1, x2, y2, paintTick);

					int x3 = (int) (rH * Math.cos(Math.PI/4)) + space
							* i + radius * (1 + 2 * i);
					int y3 = (int) (rH * Math.sin(Math.PI/4)) + radius;

					int x4 = (int) (rH * Math.cos((5 * Math.PI) / 4))
							+ space * i + radius * (1 + 2 * i);
					int y4 = (int) (rH * Math.sin((5 * Math.PI) / 4)) + radius;

					path.moveTo(x1, y1);
					path.lineTo(x2, y2);
					path.close();
					path.moveTo(x3, y3);
					path.lineTo(x4, y4);
					path.close();
					canvas.drawLine(x3, y3, x4, y4, paintTick);
				}

			} else {
				canvas.drawText(i + 1 + "", space * i + radius * (1 + 2 * i),
						radius + textSize / 4, textP);
			}

		}
		
		}catch(Exception e)
		{
			
		}
		

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredH = MeasureSpec.getSize(heightMeasureSpec);
		
		// space comes from the previous draw, so the first measure (space 0) takes the screen
		// width minus two paddings. After an overflow, radius 50 with total 12 gives 2400 px.
		if (space < 0) {
			int desiredW = radius * 4 * total;

			setMeasuredDimension(desiredW, desiredH);
		} else {
			int desiredW = Util.getScreenWidth(getContext())-(getResources().getDimensionPixelOffset(R.dimen.general_padding)*2);

			setMeasuredDimension(desiredW, desiredH);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
		int x = (int) event.getX();
		int y = (int) event.getY();

			for (int i = 0; i < total; i++) {
				
				// Only x is tested: a release within radius of a circle's centre x selects that
				// step, whatever the y.
				if (Math.abs(x-(space * i + radius * (1 + 2 * i))) < radius) {
					current = i ;
					set(statusArray, i);
					return true ;
				}
			}
			Log.d("touch custom progress", x + "," + y);
		}

		// Every event is consumed, including ACTION_DOWN, which is needed for the later ACTION_UP
		// to reach this view.
		return true;
	}
	
	
	/**
	 * Called from set() with the step count and the index as passed to set().
	 */
	public interface OnProgressBarPositionChanged
	{
		public void onChanged(int total , int current);
	}

}
