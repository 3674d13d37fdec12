/*
 * Parsing happens once, in the constructor, and fills the Jalali and time fields. The four public
 * methods only format those fields, and they fall back to the raw text while parsed is false.
 * parse recognises a Unix time or a dashed date, brings either to a Gregorian date in the device's
 * zone, and passes it to toJalali. toJalali counts days from a fixed Jalali new year with
 * gregorianDayNumber and walks the 33-year leap cycle to find the year, month and day.
 */
package app.util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a server timestamp into a Persian (Jalali) date and a time. It reads "2020-05-12",
 * "2020-05-12 14:30:05" and the ISO form "2020-05-12T14:30:05.000000Z" (a zone or offset is
 * turned into the device's local time), and a Unix time in seconds or milliseconds. For
 * "2020-05-12 14:30:05": getDate() is "1399/02/23", getTime() "14:30", format() "23 اردیبهشت 1399"
 * and getFormattedDate() "1399/02/23 14:30". Text it can't read comes back unchanged from every
 * method, and a null date gives "".
 */
public class DateFormatter {

    /**
     * Indexed by Jalali month minus one, so Farvardin is 0.
     */
    private static final String[] JALALI_MONTHS = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    // Year, month, day, then an optional time and an optional zone ("Z", "+03:30", "+0330").
    private static final Pattern SERVER_DATE = Pattern.compile(
            "^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})"
                    + "(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.\\d+)?)?)?"
                    + "\\s*(Z|[+-]\\d{2}:?\\d{2})?\\s*$");
    /**
     * Only 9 to 13 digits, so short numbers such as a bare year are never taken for a Unix time.
     */
    private static final Pattern UNIX_TIME = Pattern.compile("^\\s*(\\d{9,13})\\s*$");

    private final String serverDate;
    private final Context context;
    /**
     * Stays false on every early return in parse, which sends all methods to fallback.
     */
    private boolean parsed;
    private boolean hasTime;
    private int jalaliYear, jalaliMonth, jalaliDay;
    /**
     * Both stay 0 when the text has no time, which keeps them inside the range check in parse.
     */
    private int hour, minute;

    public DateFormatter(String serverDate, Context context) {
        this.serverDate = serverDate;
        this.context = context;
        parse();
    }

    /**
     * Day, month name and year, e.g. "23 اردیبهشت 1399".
     */
    public String format() {
        if (!parsed) {
            return fallback();
        }
        return jalaliDay + " " + JALALI_MONTHS[jalaliMonth - 1] + " " + jalaliYear;
    }

    /**
     * Year/month/day with two-digit month and day, e.g. "1399/02/23".
     */
    public String getDate() {
        if (!parsed) {
            return fallback();
        }
        return jalaliYear + "/" + twoDigits(jalaliMonth) + "/" + twoDigits(jalaliDay);
    }

    /**
     * Hours and minutes, e.g. "14:30"; "" when the server date has no time.
     */
    public String getTime() {
        if (!parsed) {
            return fallback();
        }
        return hasTime ? twoDigits(hour) + ":" + twoDigits(minute) : "";
    }

    /**
     * getDate() followed by getTime() when there is one, e.g. "1399/02/23 14:30".
     */
    public String getFormattedDate() {
        if (!parsed) {
            return fallback();
        }
        return hasTime ? getDate() + " " + getTime() : getDate();
    }

    private String fallback() {
        return serverDate == null ? "" : serverDate;
    }

    private void parse() {
        if (serverDate == null) {
            return;
        }
        int year, month, day;
        // The patterns exclude each other: a Unix time has no dashes, and a date always has them.
        Matcher unix = UNIX_TIME.matcher(serverDate);
        Matcher matcher = SERVER_DATE.matcher(serverDate);
        if (unix.matches()) {
            long millis = Long.parseLong(unix.group(1));
            // Nine or ten digits are seconds, more are milliseconds.
            if (unix.group(1).length() <= 10) {
                // For example, 1589286605 has ten digits and becomes 1589286605000 milliseconds.
                millis *= 1000L;
            }
            // Calendar.getInstance reads the instant in the device's default zone.
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(millis);
            year = local.get(Calendar.YEAR);
            month = local.get(Calendar.MONTH) + 1;
            day = local.get(Calendar.DAY_OF_MONTH);
            hour = local.get(Calendar.HOUR_OF_DAY);
            minute = local.get(Calendar.MINUTE);
            hasTime = true;
        } else if (matcher.matches()) {
            year = Integer.parseInt(matcher.group(1));
            month = Integer.parseInt(matcher.group(2));
            day = Integer.parseInt(matcher.group(3));
            hasTime = matcher.group(4) != null;
            if (hasTime) {
                hour = Integer.parseInt(matcher.group(4));
                minute = Integer.parseInt(matcher.group(5));
            }
            // Out-of-range fields end parsing with parsed false, so "2020-13-01" or "2020-05-12
            // 24:00" comes back unchanged.
            if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59) {
                return;
            }
            String zone = matcher.group(7);
            // A date without a time is never shifted, even with a zone, and a time without a zone
            // is shown as written.
            if (hasTime && zone != null) {
                // The wall time is read in the given zone and shown in the device's zone.
                String id = zone.equals("Z") ? "GMT" : "GMT" + zone;
                Calendar inZone = Calendar.getInstance(TimeZone.getTimeZone(id));
                // clear() removes the current time's milliseconds and other fields before the date
                // is set.
                inZone.clear();
                inZone.set(year, month - 1, day, hour, minute,
                        matcher.group(6) != null ? Integer.parseInt(matcher.group(6)) : 0);
                Calendar local = Calendar.getInstance();
                // The same instant read in the device's zone: for example, 14:30 Z shows as 18:00
                // on a device whose offset that day is +03:30, and the date can move by a day.
                local.setTimeInMillis(inZone.getTimeInMillis());
                year = local.get(Calendar.YEAR);
                month = local.get(Calendar.MONTH) + 1;
                day = local.get(Calendar.DAY_OF_MONTH);
                hour = local.get(Calendar.HOUR_OF_DAY);
                minute = local.get(Calendar.MINUTE);
            }
        } else {
            return;
        }
        int[] jalali = toJalali(year, month, day);
        jalaliYear = jalali[0];
        jalaliMonth = jalali[1];
        jalaliDay = jalali[2];
        parsed = true;
    }

    /**
     * Gregorian to Jalali by counting days from 1 Farvardin 1354 (21 March 1975), the first year
     * of a 33-year leap cycle: a cycle has 8 leap years, those whose remainder by 33 is 1, 5, 9,
     * 13, 17, 22, 26 or 30 (1399 and 1403 are leap years). This rule agrees with the calendar in
     * use for the years a server can send (about 1900 to 2100).
     */
    static int[] toJalali(int gy, int gm, int gd) {
        // Day 0 is 1 Farvardin 1354, so 21 March 1975 gives 1354/01/01.
        long days = gregorianDayNumber(gy, gm, gd) - gregorianDayNumber(1975, 3, 21);
        // A 33-year cycle has 33 * 365 + 8 days.
        long cycles = Math.floorDiv(days, 12053L);
        // floorDiv keeps dayInCycle between 0 and 12052 for earlier dates too: 20 March 1975 is
        // day -1, lands in the cycle starting at 1321 on day 12052, and the walk ends at
        // 1353/12/29.
        long dayInCycle = days - cycles * 12053L;
        int year = (int) (cycles * 33) + 1354;
        // Ends within the cycle's 33 years, since their lengths add up to 12053, which is more
        // than dayInCycle.
        for (int yearInCycle = 0; ; yearInCycle++) {
            int length = isJalaliLeapInCycle(yearInCycle) ? 366 : 365;
            if (dayInCycle < length) {
                break;
            }
            dayInCycle -= length;
            year++;
        }
        int dayOfYear = (int) dayInCycle;
        int month, day;
        // Six months of 31 days fill day numbers 0 to 185: 185 is 6/31 and 186 starts month 7.
        if (dayOfYear < 186) {
            // The first six months have 31 days.
            month = dayOfYear / 31 + 1;
            day = dayOfYear % 31 + 1;
        } else {
            // Then five of 30 days and Esfand of 29 or 30.
            month = (dayOfYear - 186) / 30 + 7;
            // In a leap year, day number 365 is 179 past 186, which gives month 12, day 30.
            day = (dayOfYear - 186) % 30 + 1;
        }
        return new int[]{year, month, day};
    }

    // Position 0 is the first year of a cycle (remainder 1 by 33).
    private static boolean isJalaliLeapInCycle(int yearInCycle) {
        switch (yearInCycle) {
            case 0: case 4: case 8: case 12: case 16: case 21: case 25: case 29:
                return true;
            default:
                return false;
        }
    }

    // Proleptic Gregorian: days from 1 January of year 1 (day 0).
    private static long gregorianDayNumber(int year, int month, int day) {
        long y = year - 1;
        // Counts the leap days of the whole years before this one, so 1 January of year 1 is 0.
        long days = y * 365 + y / 4 - y / 100 + y / 400;
        // First-day offsets of a common year's months.
        int[] monthStarts = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        days += monthStarts[month - 1];
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        // 29 February is passed only from March on.
        if (leap && month > 2) {
            days++;
        }
        return days + day - 1;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
