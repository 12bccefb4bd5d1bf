package com.torriren.common.conversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Utility methods to parse dates from strings and converting dates to strings.
 * Date parsing is typically TAKEN seriously in terms of date format. Parser
 * utility should be aware of the format.
 * @see com.torriren.common.conversion.ConversionHandler#setFromString(java.lang.reflect.Field, java.lang.Object, java.lang.String)
 * @see com.torriren.common.conversion.ConversionHandler#setFromString(java.lang.reflect.Method, java.lang.Object, java.lang.String)
 * @see com.torriren.common.conversion.ConversionHandler#setFromString(java.util.List, int, java.lang.String)
 * @see com.torriren.common.conversion.ConversionHandler#getAsString(java.lang.reflect.Field, java.lang.Object)
 * @see com.torriren.common.conversion.ConversionHandler#getAsString(java.lang.reflect.Method, java.lang.Object)
 * @see com.torriren.common.conversion.ConversionHandler#getAsString(java.util.List, int)
 * @see com.torriren.common.conversion.ConverterTool#set(java.lang.reflect.Field, java.lang.Object, java.lang.Object)
 * @see com.torriren.common.conversion.ConverterTool#set(java.lang.reflect.Method, java.lang.Object, java.lang.Object)
 * @see com.torriren.common.conversion.ConverterTool#get(java.lang.reflect.Field, java.lang.Object)
 * @see com.torriren.common.conversion.ConverterTool#get(java.lang.reflect.Method, java.lang.Object)
 * @see com.torriren.common.conversion.ConverterTool#setFromString(java.lang.reflect.Field, java.lang.Object, java.lang.String)
 * @see com.torriren.common.conversion.ConverterTool#setFromString(java.lang.reflect.Method, java.lang.Object, java.lang.String)
 * @see com.torriren.common.conversion.ConverterTool#setFromString(java.util.List, java.lang.Class, int, java.lang.String)
 * @see com.torriren.common.conversion.ConverterTool#getAsString(java.lang.reflect.Field, java.lang.Object)
 * @see com.torriren.common.conversion.ConverterTool#getAsString(java.lang.reflect.Method, java.lang.Object)
 * @see com.torriren.common.conversion.ConverterTool#getAsString(java.util.List, java.lang.Class, int)
 * @see com.torriren.common.conversion.ConverterTool#registerConversionHandler(com.torriren.common.conversion.ConversionHandler)
 * @see com.torriren.common.conversion.NumberParserTool#parseDouble(java.lang.String)
 * @see com.torriren.common.conversion.NumberParserTool#parseFloat(java.lang.String)
 * @see com.torriren.common.conversion.NumberParserTool#parseInt(java.lang.String)
 * @see com.torriren.common.conversion.NumberParserTool#parseLong(java.lang.String)
 * @see com.torriren.common.conversion.DateParser#convertToString(java.lang.Object, java.lang.String)
 * @see com.torriren.common.conversion.DateParser#convertFromString(java.lang.String, java.lang.String)
 */
public final class DateParser {
    /**
     * The quoted T is a literal letter between the date and time parts, and HH is a 24-hour clock.
     */
    public static final String STANDARD_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final Logger LOG = Logger.getLogger(DateParser.class);

    private DateParser() {
        //No instance
    }

    /**
     * Converts a date to a string using a date object for this operation.
     * <p/>
     * @param obj    Date object; anything else gives null
     * @param format SimpleDateFormat date-time string format
     * @return String
     */
    public static String convertToString(Object obj, String format) {
        // A new formatter on each call, since SimpleDateFormat is not safe to share between
        // threads and these static methods may run concurrently.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String result = null;
        // Null, or any object that is not a Date, yields null rather than an exception.
        if (obj != null) {
            if (obj instanceof Date) {
                try {
                    result = dateFormat.format((Date) obj);
                } catch (Exception ex) {
                    LOG.error("Failed to convert date to string", ex);
                }
            }
        }
        return result;
    }

    /**
     * This method will parse a Date string using the SimpleDateFormat format. Always make sure that
     * the type of date or time tries to match that specified in the format.
     * <p/>
     * @param str
     * @param format
     * @return Date
     */
    public static Object convertFromString(String str, String format) {
        Object result = null;
        // Created fresh per call for the same thread-safety reason as in convertToString.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Null or empty text yields null rather than an exception.
        if (str != null && !str.isEmpty()) {
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over into
                // the next unit. It also parses from the start without requiring the whole string
                // to be used.
                result = dateFormat.parse(str);
            } catch (ParseException ex) {
                LOG.error("Failed to parse date string " + str, ex);
                // The ParseException is logged but not attached as the cause.
                throw new IllegalArgumentException("Failed to parse date string " + str);
            }
        }
        return result;
    }

}
