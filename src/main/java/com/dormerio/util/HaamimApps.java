/*
 * Plain static fields, not constants, where only talavat holds text and the others read as null.
 */
package com.dormerio.util;

/**
 * Which of the Haamim apps this build is: the field of this app holds "talavat", the rest are null.
 */
public class HaamimApps {
    public static String namaz = null;
    public static String rookhani = null;
    public static String tajvid = null;
    public static String talavat = "talavat";
    public static String telavatziba = null;
}
