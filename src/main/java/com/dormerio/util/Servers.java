/*
 * Each method returns the system property if it is set, otherwise its built-in default, and
 * nothing is cached, so a property set between calls takes effect on the next call.
 */
package com.dormerio.util;

/**
 * The addresses of the servers the app fetches from, read in one place. Each can be overridden
 * by a Java system property (haamim.api, haamim.appHost, haamim.devices), read at every call, so
 * a run or a test can point the app at another server, e.g. http://127.0.0.1:PORT.
 */
public class Servers {

    public static String api() {
        return System.getProperty("haamim.api", "https://api.example");
    }

    public static String appHost() {
        return System.getProperty("haamim.appHost", "https://app-host.example");
    }

    public static String devices() {
        return System.getProperty("haamim.devices", "https://devices.example");
    }
}
