package com.mimevel.view.pickview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Item lists for the picker wheels. The callers use the month list as hours ("00".."23") and the
 * 31-day list as minutes or seconds ("00".."59"), and parse the picked text as an int, so the
 * lists hold plain two-digit numbers.
 */
public class DatePackerUtil {

    /**
     * Years from 1900 to the current year, e.g. "1990".
     */
    public static List<String> getBirthYearList() {
        // The upper bound comes from the device clock, so the list gains a year each new year and
        // ends early if the clock is wrong.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> list = new ArrayList<>();
        for (int year = 1900; year <= currentYear; year++) {
            list.add(String.valueOf(year));
        }
        return list;
    }

    /**
     * "00".."23" (24 items).
     */
    public static List<String> getBirthMonthList() {
        return numbers(24);
    }

    /**
     * "00".."59" (60 items).
     */
    public static List<String> getBirthDay31List() {
        return numbers(60);
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Locale.US keeps the digits ASCII, so callers can parse the picked text with
            // Integer.parseInt.
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }
}
