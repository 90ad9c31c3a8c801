/*
 * Shows a ProgressDialog whose content is replaced by a custom loading layout with an animated
 * logo, an optional title, a progress bar and a message line. showLoading must run first, because
 * it creates the dialog and stores loadingView and the context that the other methods use.
 * updateProgress and the message form of hideLoading post to the UI thread through that context
 * cast to Activity, so background threads can call them. The message form swaps the logo for the
 * text, waits, runs the given Runnable and then dismisses.
 */
package com.dormerio.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerio.R;
import com.dormerio.util.Util;

public class CustomLoading {
	
	/**
	 * Set only at the end of showLoading; the later methods cast it to Activity.
	 */
	Context context ;
	View loadingView ;
	ProgressDialog dialog ;

	
	
	public void showLoading(Context context)
	{
		// A null title hides the title view.
		showLoading(context,null);
	}
	
	public void showLoading(Context con , String title)
	{
		
		
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    dialog = new ProgressDialog(con);
	    // Shown first so that the custom content set next is not replaced by the ProgressDialog's
	    // own layout on first show.
	    dialog.show();
	    
		loadingView = inflater.inflate(R.layout.loading_view, null);
		dialog.setContentView(loadingView);
		Animation loadingAnimation = AnimationUtils
				.loadAnimation(con, R.anim.loading_animation);
		loadingView.findViewById(R.id.logo).startAnimation(loadingAnimation);
		loadingView.findViewById(R.id.logoBox).setVisibility(View.VISIBLE);
		((TextView)loadingView.findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(con));
		
		TextView titleTextView = ((TextView)loadingView.findViewById(R.id.title));
		if(title!=null)
		{
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setTypeface(Util.getPrimaryTypeFace(con));
			titleTextView.setText(title);
		}else
		{
			titleTextView.setVisibility(View.GONE);
			
		}
	    
		context = con ;
	}
	
	public void hideLoading()
	{
		try{
			
			// Any exception is swallowed, including a null dialog when showLoading was never
			// called.
			dialog.dismiss();
		
			}catch(Exception e)
			{
				
			}
	}
	
	public void updateProgress(final int percent)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				// The value is a percentage on a 0 to 100 scale.
				progressBar.setProgress(percent);
				progressBar.setMax(100);
			}
		});
	}
	
	public void updateProgress(final long current , final long total)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try{

				ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				// Both values are divided by 1000 before the int cast so that large long counts
				// fit in an int. For example, 2,500,000 of 10,000,000 becomes 2500 of 10000, which
				// is 25%.
				progressBar.setMax( (int)(total/1000.0));
				progressBar.setProgress((int)(current/1000.0));
				
				}catch(Exception e)
				{
					
				}
			}
		});
	}
	
	public void hideLoading(String message)
	{
		// By default the message stays for 2000 ms, then the dialog is dismissed and nothing else
		// runs.
		hideLoading(message,2000, new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
	}
	
	public void hideLoading(final String message, final int miliSeconds , final Runnable runAfterLoading)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				loadingView.findViewById(R.id.text).setVisibility(View.VISIBLE);
				((TextView)loadingView.findViewById(R.id.text)).setText(message);
				loadingView.findViewById(R.id.logoBox).setVisibility(View.GONE);
				loadingView.findViewById(R.id.progressBar).setVisibility(View.GONE);
	
				// Created on the UI thread inside runOnUiThread, so the delayed Runnable also runs
				// there.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The caller's Runnable runs before the dialog is dismissed.
						runAfterLoading.run();
						hideLoading();						
					}
				}, miliSeconds);
			}
		});
	}
	
}
