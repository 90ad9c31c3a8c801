/*
 * One Gson instance, built when the class loads, shared by every caller that parses server JSON.
 */
package com.dormerio.util;

import com.google.gson.Gson;

public class Tools {

    private static final Gson gson = new Gson();

    // reads server JSON into the models; their fields are named as the server names them
    public static Gson getGson() {
        return gson;
    }
}
