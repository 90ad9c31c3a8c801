/*
 * Callback that the sign-in, sign-up and forgotten-password forms call with the values the user
 * entered.
 */
package com.dormerio.callback;

public interface OnSumbitPressed {

    void onLoginSubmitPressed(String number, String password);

    void onSignupSubmitPressed(String name, String lastName, String number, String password, String sex);

    void onForgotPasswordPressed(String number);
}
