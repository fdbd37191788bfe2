package br.gov.ce.seduc.professoronline.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; dates are shown and typed as dd/MM/yyyy.
 */
public final class DataUtils {
    public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

    private static final String FORMATO_DATA = "dd/MM/yyyy";

    private DataUtils() {
    }

    /**
     * Empty text for a null date.
     */
    public static String formatDate(Date date) {
        return date != null ? new SimpleDateFormat(FORMATO_DATA, LOCALE_PT_BR).format(date) : "";
    }

    /**
     * Null for null, empty or invalid text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(FORMATO_DATA, LOCALE_PT_BR);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The same day at midnight; null for null.
     */
    public static Date clearTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
