/*
 * Converts date strings between the formats held in Constants: dateFromat turns DATE_FORMAT text
 * into STANDARD_FORMAT text, and the two trip methods split STANDARD_FORMAT text into a date part
 * and a time part.
 */
package com.zenlero.driver.helpers;

import com.zenlero.driver.constants.Constants;

import java.text.ParseException;
import java.util.Date;

public class TimeFromatHelper {

    public TimeFromatHelper() {

    }

    public static String dateFromat(String datestring) {
        Date date = null;
        String newdatestring = null;

        try {
            date = Constants.DATE_FORMAT.parse(datestring);
            newdatestring = Constants.STANDARD_FORMAT.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the input does not parse.
        return newdatestring;
    }

    public static String getParsedTripStartDate(String dateTime) {

        Date date = null;

        try {
            date = Constants.STANDARD_FORMAT.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Input that does not parse yields an empty string, not null.
        return date == null ? "" : Constants.MYRIDES_DATE_FORMAT.format(date);
    }

    public static String getParsedTripStartTime(String dateTime) {

        Date date = null;
        try {
            date = Constants.STANDARD_FORMAT.parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date == null ? "" : Constants.TIME_FORMAT.format(date);

    }

}
