/*
 * Reports whether the formatter can parse the whole text, turning a DateTimeParseException into
 * false; trailing unparsed characters also count as invalid.
 */
package com.drarorel.maas.utils;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class DateUtil {

    public static boolean isValidFormat(DateTimeFormatter formatter, String text) {
        try {
            formatter.parse(text);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
