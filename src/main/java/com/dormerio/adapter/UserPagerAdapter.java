/*
 * Builds a two-page pager with a login page at position 0 and a signup page at any other position,
 * wiring each page's buttons to the OnSumbitPressed callback given at construction.
 * instantiateItem inflates a layout, applies the primary typeface, and attaches click listeners
 * that read the fields only when tapped. It then adds the view to the container and returns that
 * view as the page key; destroyItem removes it and isViewFromObject matches by identity. Both
 * submit buttons animate and go ahead only when Util.checkNetwork returns true, and the signup
 * submit also validates its fields locally before calling back.
 */
package com.dormerio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerio.R;
import com.dormerio.callback.OnSumbitPressed;
import com.dormerio.util.Util;

public class UserPagerAdapter extends PagerAdapter {

	/**
	 * Receives every submit from both pages, called straight from click listeners on the UI
	 * thread.
	 */
	OnSumbitPressed callback;
	/**
	 * Used for inflation, typefaces, the network check, toasts and the AlertDialog built on the
	 * signup page.
	 */
	Context context;


	public UserPagerAdapter(Context context , OnSumbitPressed callback) {
		this.context = context;
		this.callback = callback;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;

		// Any position other than 0 gets the signup page, and with getCount fixed at 2 that means
		// only position 1.
		if (position == 0) {
			// Inflated with no parent; the page is attached to the container only at the end of
			// this method.
			v = inflater.inflate(R.layout.page_login, null);

			final EditText usernameEditText = (EditText) v
					.findViewById(R.id.username);
			final EditText passwordEditText = (EditText) v
					.findViewById(R.id.password);
			TextView submit = (TextView) v.findViewById(R.id.submit);

			TextView forgotItem = (TextView) v
					.findViewById(R.id.forgotItem);
			// Only ever made visible by forgotItem's click and never hidden again here.
			final View forgotBox = v.findViewById(R.id.forgotBox);
			TextView submitForgot = (TextView) v
					.findViewById(R.id.submitForgot);
			final EditText forgotNumber = (EditText) v
					.findViewById(R.id.phoneNumberForgot);

			forgotItem.setTypeface(Util.getPrimaryTypeFace(context));
			submitForgot.setTypeface(Util.getPrimaryTypeFace(context));
			forgotNumber.setTypeface(Util.getPrimaryTypeFace(context));

			usernameEditText.setTypeface(Util.getPrimaryTypeFace(context));
			passwordEditText.setTypeface(Util.getPrimaryTypeFace(context));
			submit.setTypeface(Util.getPrimaryTypeFace(context));


			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v1) {
					// The animation runs before the network check, so every tap gets feedback even
					// when nothing is sent.
					Util.animateView(v1);
					if (Util.checkNetwork(context)) {
						// Read at tap time so the latest text is sent; unlike signup, no empty or
						// format checks happen before the callback.
						String username = usernameEditText.getText().toString();
						String password = passwordEditText.getText().toString();
						callback.onLoginSubmitPressed(username, password);
						
					}
				}
			});

			forgotItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					forgotBox.setVisibility(View.VISIBLE);

				}
			});

			submitForgot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number goes out exactly as typed, with no network check or validation,
					// unlike the login submit.
					callback.onForgotPasswordPressed(forgotNumber.getText()
							.toString());

				}
			});

		} else {
			v = inflater.inflate(R.layout.page_signup, null);

			final EditText firstNameEditText = (EditText) v
					.findViewById(R.id.firstName);
			final EditText lastNameEditText = (EditText) v
					.findViewById(R.id.lastName);
			final EditText usernameEditText = (EditText) v
					.findViewById(R.id.username);
			final EditText passwordEditText = (EditText) v
					.findViewById(R.id.password);
			TextView submit = (TextView) v.findViewById(R.id.submit);

			final RadioButton male = (RadioButton) v.findViewById(R.id.male);
			final RadioButton female = (RadioButton) v
					.findViewById(R.id.female);
			final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

			TextView checkBoxText = (TextView) v
					.findViewById(R.id.checkBoxText);
			TextView body = (TextView) v.findViewById(R.id.body);
			
			// Cast to TextView only for the typeface and kept as a View for the click listener
			// below.
			View question = v.findViewById(R.id.question);
			((TextView)question).setTypeface(Util.getPrimaryTypeFace(context));
			
			View textBox = v.findViewById(R.id.textBox);
			textBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new dialog is built on each tap of textBox, with no state kept between
					// taps.
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogeView = inflater.inflate(R.layout.dialoge_signup, null);
					((TextView)dialogeView.findViewById(R.id.dialogeTextView)).setTypeface(Util.getPrimaryTypeFace(context));
					
					// show() comes before setContentView because AlertDialog installs its own
					// layout when first shown, which would replace content set earlier.
					dialog.show();
					dialog.setContentView(dialogeView);
					
					// Tapping anywhere on the dialog content dismisses it.
					dialogeView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			

			firstNameEditText.setTypeface(Util.getPrimaryTypeFace(context));
			lastNameEditText.setTypeface(Util.getPrimaryTypeFace(context));
			checkBoxText.setTypeface(Util.getPrimaryTypeFace(context));
			body.setTypeface(Util.getPrimaryTypeFace(context));
			male.setTypeface(Util.getPrimaryTypeFace(context));
			female.setTypeface(Util.getPrimaryTypeFace(context));
			usernameEditText.setTypeface(Util.getPrimaryTypeFace(context));
			passwordEditText.setTypeface(Util.getPrimaryTypeFace(context));
			submit.setTypeface(Util.getPrimaryTypeFace(context));

			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v1) {
					Util.animateView(v1);
					if (Util.checkNetwork(context)) {
						String firstName = firstNameEditText.getText()
								.toString();
						String lastName = lastNameEditText.getText()
								.toString();
						String username = usernameEditText.getText().toString();
						String password = passwordEditText.getText().toString();

						// Checks run in a fixed order, and only the first failure is toasted: both
						// names non-empty, then username and password non-empty, then a password
						// of at least 6 characters, then the checkbox ticked, then
						// Util.isValidPhoneNumber(username). For example, filled names with
						// username "abc" and password "12345" stop at the length check, so the
						// phone format is never tested.
						if (!firstName.equals("") && !lastName.equals("")) {
							if (!username.equals("") && !password.equals("")) {
								if (password != null && password.length() >= 6) {
									if (!checkBox.isChecked()) {
										Toast.makeText(context,
												"قوانین و ضوابط را تایید نکرده‌اید",Toast.LENGTH_SHORT)
												.show();
									} else if (!Util
											.isValidPhoneNumber(username)) {
										Toast.makeText(context,
												"شماره تلفن نامعتبر است",Toast.LENGTH_SHORT)
												.show();
									} else {
										// Gender is "male" only when the male radio is checked;
										// anything else, including neither being checked, sends
										// "female".
										callback.onSignupSubmitPressed(firstName, lastName, username, password, male.isChecked()?"male":"female");
									}
								} else {
									Toast.makeText(context,
											"کلمه عبور باید حداقل 6 کاراکتر باشد",Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(context,
										"تلفن همراه و رمز عبور الزامی است",Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(context, "نام و نام خانوادگی الزامی است",Toast.LENGTH_SHORT)
									.show();
						}

					}
				}
			});
			
			// Only shows a toast; no state changes.
			question.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "قرائت‌های ارسالی بانوان تنها توسط کارشناسان خانم ارزیابی می‌شود",Toast.LENGTH_SHORT)
					.show();
				}
			});

		}

		// The view itself is the key object, which isViewFromObject compares by identity and
		// destroyItem casts back to View.
		container.addView(v);
		return v;
	}

	@Override
	public int getCount() {
		// Must match the two branches of instantiateItem.
		return 2;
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
