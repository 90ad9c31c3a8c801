/*
 * Gson fills the package-private result, and getResult is its only outside reader.
 */
package com.dormerio.response;

/**
 * The sign-up reply: the new session token in result.
 */
public class SignupResponseModel {

    String result;

    public String getResult() {
        return result;
    }
}
