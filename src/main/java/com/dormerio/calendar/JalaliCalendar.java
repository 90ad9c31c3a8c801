/*
 * Counts days from a fixed origin up to the Gregorian date. It then splits that count into Jalali
 * 33-year cycles, four-year blocks and single years, and splits the rest into a month and a day.
 */
package com.dormerio.calendar;

/**
 * Converts Gregorian dates to the Jalali (Persian solar) calendar. Months count from 0 in both.
 */
public class JalaliCalendar {

    /**
     * Immutable; the same type carries both the Gregorian input and the Jalali result.
     */
    public static class YearMonthDate {
        private final int year;
        private final int month;
        private final int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }

    // days before each Gregorian month in a common year
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        int gy = gregorian.getYear();
        int gm = gregorian.getMonth();
        // a year counts its leap day from March on
        int leapYear = gm > 1 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gregorian.getDate() + DAYS_BEFORE_MONTH[gm];
        // 12053 days make 33 Jalali years, 1461 days four
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first year of a four-year block has 366 days, so offsets 0 to 365 stay in it. For
        // example, offset 366 becomes day 0 of the next year, and offset 1460 adds three years and
        // leaves day 364.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // six months of 31 days, then months of 30
        int jm = days < 186 ? (int) (days / 31) : (int) (6 + (days - 186) / 30);
        int jd = days < 186 ? (int) (days % 31) + 1 : (int) ((days - 186) % 30) + 1;
        return new YearMonthDate((int) jy, jm, jd);
    }
}
