package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Handler that can cope with values of a date type. Implements the class
 * by using the methods provided by the abstract class.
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
 * @see com.torriren.common.conversion.converters.AbstractConversionHandler
 * @see com.torriren.common.conversion.converters.BooleanConversionHandler
 * @see com.torriren.common.conversion.converters.DoubleConversionHandler
 * @see com.torriren.common.conversion.converters.FloatConversionHandler
 * @see com.torriren.common.conversion.converters.IntConversionHandler
 * @see com.torriren.common.conversion.converters.LongConversionHandler
 * @see com.torriren.common.conversion.converters.StringConversionHandler
 * @see com.torriren.common.conversion.converters.CalendarConversionHandler
 * @see com.torriren.common.conversion.converters.ListConversionHandler
 */
public final class DateConversionHandler extends AbstractConversionHandler implements ConversionHandler {
    /**
     * Day-month-year with dashes and a 24-hour clock.
     */
    private static final String DEFAULT_FORMAT = "dd-MM-yyyy HH:mm:ss";
    private static final Logger LOG = Logger.getLogger(DateConversionHandler.class);
    private String dateStringFormat;
    /**
     * One SimpleDateFormat per thread for this handler's pattern, because a single SimpleDateFormat
     * must not be used by several threads at once.
     */
    private final ThreadLocal<SimpleDateFormat> threadFormat = new ThreadLocal<SimpleDateFormat>();

    /**
     * Constructor assigns a default format
     */
    public DateConversionHandler() {
        this(DEFAULT_FORMAT);
    }

    /**
     * strFormat is a SimpleDateFormat pattern. It is not checked until the first format or parse.
     */
    public DateConversionHandler(String strFormat) {
        this.dateStringFormat = strFormat;
    }

    @Override
    public Class getConversionClass() {
        return Date.class;
    }

    /**
     * Created lazily the first time each thread needs it, then reused on that thread.
     */
    private DateFormat getDateFormat() {
        SimpleDateFormat dateFormat = threadFormat.get();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(dateStringFormat);
            threadFormat.set(dateFormat);
        }
        return dateFormat;
    }

    @Override
    protected String convertToString(Object obj) {
        // A null Date yields null. StringBuilder.append then writes it as "null" in getAsString.
        String result = null;
        if (obj != null) {
            result = getDateFormat().format((Date) obj);
        }
        return result;
    }

    @Override
    protected Object convertFromString(String str) {
        Object result = null;
        // Null, empty or "null" text gives null, which a Date field receives as null.
        if (isStringConvertable(str)) {
            try {
                result = getDateFormat().parse(str);
            } catch (ParseException ex) {
                LOG.error("Failed to parse date string " + str, ex);
                // The ParseException is logged but not attached as the cause.
                throw new IllegalArgumentException("Failed to parse date string " + str);
            }
        }
        return result;
    }
}
