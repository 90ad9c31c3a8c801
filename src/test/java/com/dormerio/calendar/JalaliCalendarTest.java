/*
 * Converts Gregorian dates with JalaliCalendar.gregorianToJalali around the end of a Jalali leap
 * year and a Gregorian leap day, formatting the result as year/month/day with months counted from
 * 0.
 */
package com.dormerio.calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JalaliCalendarTest {

    // months count from 0 in both calendars
    private static String jalali(int year, int month, int day) {
        JalaliCalendar.YearMonthDate d = new JalaliCalendar().gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month, day));
        return d.getYear() + "/" + d.getMonth() + "/" + d.getDate();
    }

    @Test
    public void convertsGregorianDates() {
        // Gregorian month 11 is December; the result's month 8 is the ninth Jalali month.
        assertEquals("1405/8/25", jalali(2026, 11, 16));
        // the leap year 1403 ends on its 30th of Esfand; 1404 starts the next day
        assertEquals("1403/11/30", jalali(2025, 2, 20));
        assertEquals("1404/0/1", jalali(2025, 2, 21));
        // a Gregorian leap day, before the new Jalali year
        assertEquals("1402/11/10", jalali(2024, 1, 29));
    }
}
