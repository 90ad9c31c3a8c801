/*
 * Checks Util helpers on fixed inputs: an eleven-digit phone number passes, while ten digits or a
 * letter fail. 125 seconds formats as "02:05" and 0 as an empty string, and HTML tags and the
 * newline are dropped.
 */
package com.dormerio.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void phoneCheckTimeFormatAndHtmlToText() {
        assertTrue(Util.isValidPhoneNumber("09121234567"));
        assertFalse(Util.isValidPhoneNumber("0912123456"));
        assertFalse(Util.isValidPhoneNumber("0912123456a"));
        assertEquals("", Util.getTimeFormat(0));
        assertEquals("02:05", Util.getTimeFormat(125));
        assertEquals("سلامدنیا", Util.convertHtmlToString("<p>سلام</p>\n<b>دنیا</b>"));
    }
}
