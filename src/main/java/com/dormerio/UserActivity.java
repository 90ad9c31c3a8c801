/*
 * Runs a two-tab sign-in and sign-up screen. Forms inside the ViewPager pages report their
 * submissions through an OnSumbitPressed callback. Each callback shows the loading overlay, calls
 * the matching NetworkManager request, and calls hideLoading when that request answers, passing a
 * message when there is one. Tab clicks and page swipes both go through setPage, which keeps the
 * highlighted tab and the pager position in step. After a successful login or signup, onLogin uses
 * the "mode" extra to decide where to go next.
 */
package com.dormerio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dormerio.adapter.UserPagerAdapter;
import com.dormerio.callback.OnSumbitPressed;
import com.dormerio.custom.CustomLoading;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class UserActivity extends AppCompatActivity {
    /**
     * These tab view ids also serve as page keys. setPage maps LOGIN to pager item 0 and any other
     * id to item 1.
     */
    final int LOGIN = R.id.login;
    final int SIGNUP = R.id.signup;
    CustomLoading customLoading;
    int mode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customLoading = new CustomLoading();
        setContentView(R.layout.activity_user);
        // The extra defaults to -1 when it is absent. Any value other than 23 or 21 makes onLogin
        // start MainActivity.
        mode = getIntent().getIntExtra("mode",-1);
        new ToolBar().grab(this, findViewById(R.id.toolbar))
                .setDrawer( ((DrawerLayout) findViewById(R.id.drawer_layout)) )
                .setTitle("عضویت / ورود")
                .setSecondary();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // All three handlers follow the same order: showLoading first, then the request, then
        // hideLoading in both the success and the error branch.
        UserPagerAdapter adapter = new UserPagerAdapter(UserActivity.this , new OnSumbitPressed() {
            @Override public void onLoginSubmitPressed(String number, String password) {
                customLoading.showLoading(UserActivity.this);
                NetworkManager.signIn(UserActivity.this, number, password, new NetworkManager.OnSignin() {
                    @Override public void onSuccess(String response) {
                        // onLogin may call finish() before hideLoading runs. The calls after it
                        // still execute in this callback.
                        onLogin();
                        customLoading.hideLoading();
                        Util.log(UserActivity.this, "user signed in", null);
                    }

                    @Override public void onError(String error) {
                        customLoading.hideLoading(error);
                    }
                });
            }

            @Override public void onSignupSubmitPressed(String name, String lastName, String number, String password, String sex) {
                customLoading.showLoading(UserActivity.this);
                NetworkManager.signUp(UserActivity.this, name,lastName, number,password,sex , new NetworkManager.OnSignup() {
                    @Override public void onSuccess(String response) {
                        onSignup();
                        customLoading.hideLoading();
                    }

                    @Override public void onError(String error) {
                        customLoading.hideLoading(error);
                    }
                });
            }

            @Override public void onForgotPasswordPressed(String number) {
                customLoading.showLoading(UserActivity.this);
                NetworkManager.forgotPassword(UserActivity.this, number, new NetworkManager.OnForgotPassword() {
                    @Override public void onSuccess(String message) {
                        // Falls back to a fixed notice when the forgot-password request succeeds
                        // with a null message.
                        message = message == null ? "رمز عبور از طریق پیامک ارسال خواهد شد" : message;
                        customLoading.hideLoading(message);
                    }

                    @Override public void onError(String error) {
                        customLoading.hideLoading(error);
                    }
                });
            }
        });
        viewPager.setAdapter(adapter);

        // Highlights the login tab and shows page 0 before the page listener is attached.
        setPage(LOGIN);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override public void onPageSelected(int position) {
                // Position 0 maps to LOGIN and every other position maps to SIGNUP.
                setPage( position == 0 ? LOGIN : SIGNUP );
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The clicked view's id is passed directly as the page key. This works because the
                // listener is attached only to the two views whose ids are LOGIN and SIGNUP.
                setPage( v.getId() );
            }
        };
        TextView login = (TextView) findViewById(R.id.login);
        TextView signup = (TextView) findViewById(R.id.signup);
        login.setOnClickListener(listener);
        signup.setOnClickListener(listener);
        login.setTypeface(Util.getPrimaryTypeFace(UserActivity.this));
        signup.setTypeface(Util.getPrimaryTypeFace(UserActivity.this));
    }

    /**
     * Both tabs are reset to the default colour before the chosen one is painted active, so
     * exactly one tab stays highlighted.
     */
    private void setPage(int currentPage) {
            findViewById(LOGIN).setBackgroundColor(getResources().getColor(R.color.tab_default));
            findViewById(SIGNUP).setBackgroundColor(getResources().getColor(R.color.tab_default));
            findViewById(currentPage).setBackgroundColor(getResources().getColor(R.color.tab_active));
            ((ViewPager) findViewById(R.id.pager)).setCurrentItem(currentPage == LOGIN ? 0 : 1);
    }

    private void onSignup() {
        // A successful signup is handled exactly like a login.
        onLogin();
    }
    private void onLogin() {
        // mode 23: opened for a result
        if(mode == 23) {
            // Reports RESULT_OK to the caller before closing.
            setResult(RESULT_OK);
            finish();
        }
        else if(mode == 21) {
            // Closes without setting a result.
            finish();
        } else {
            Intent main = new Intent(UserActivity.this, MainActivity.class);
            // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
            // activities above it instead of stacking a new copy.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            finish();
        }
    }
}
