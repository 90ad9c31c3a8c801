/*
 * Gson fills the package-private result and error fields by reflection, so other packages read
 * them only through the getters, while user is public.
 */
package com.dormerio.response;

/**
 * The sign-in reply: the session token in result, or an error; user holds the account's names.
 */
public class LoginResponseModel {

    public static class User {
        public String first_name;
        public String last_name;
    }

    String result;
    String error;
    public User user;

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
