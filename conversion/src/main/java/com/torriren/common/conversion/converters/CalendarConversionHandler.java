package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Handler that can cope with values of a calendar type. Implements the class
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
 * @see com.torriren.common.conversion.converters.DateConversionHandler
 * @see com.torriren.common.conversion.converters.ListConversionHandler
 */
public final class CalendarConversionHandler extends AbstractConversionHandler implements ConversionHandler {
    private static final Logger LOG = Logger.getLogger(CalendarConversionHandler.class);
    /**
     * One formatter per handler instance and thread, used for both reading and writing, because a
     * single SimpleDateFormat must not be used by several threads at once.
     */
    private ThreadLocal<SimpleDateFormat> dateFormat;

    /**
     * Constructor assigns a default format
     */
    public CalendarConversionHandler() {
        // Day first, slash-separated, 24-hour clock. Reads and writes use the same pattern, so
        // written text parses back.
        this.dateFormat =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"));
    }

    @Override
    public Class getConversionClass() {
        return Calendar.class;
    }

    @Override
    protected String convertToString(Object obj) {
        // A null Calendar yields null, which StringBuilder.append writes as "null", as for a Date.
        String result = null;
        if (obj != null) {
            Calendar cal = (Calendar) obj;
            result = dateFormat.get().format(cal.getTime());
        }
        return result;
    }

    @Override
    protected Object convertFromString(String str) {
        Object result = null;
        // Null, empty or "null" text gives a null Calendar.
        if (isStringConvertable(str)) {
            try {
                // Calendar.getInstance uses the default time zone and locale. Only the parsed
                // instant is copied into it.
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateFormat.get().parse(str));
                result = cal;
            } catch (Exception ex) {
                LOG.error("Failed to parse date string " + str, ex);
                // Any parse failure becomes IllegalArgumentException. The cause is logged but not
                // attached.
                throw new IllegalArgumentException("Failed to parse date string " + str);
            }
        }
        return result;
    }
}
