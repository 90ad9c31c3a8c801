/*
 * Server reply that Gson fills, where success, result and error are all plain strings.
 */
package com.dormerio.response;

public class ForgotPasswordModel {
    public String success;
    public String result;
    public String error;
}
