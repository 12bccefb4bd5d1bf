package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;
import com.torriren.common.conversion.NumberParserTool;

import java.text.DecimalFormat;

/**
 * Handler that can cope with values of a double type. Implements the class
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
 * @see com.torriren.common.conversion.converters.FloatConversionHandler
 * @see com.torriren.common.conversion.converters.BooleanConversionHandler
 * @see com.torriren.common.conversion.converters.IntConversionHandler
 * @see com.torriren.common.conversion.converters.LongConversionHandler
 * @see com.torriren.common.conversion.converters.StringConversionHandler
 * @see com.torriren.common.conversion.converters.DateConversionHandler
 * @see com.torriren.common.conversion.converters.CalendarConversionHandler
 * @see com.torriren.common.conversion.converters.ListConversionHandler
 */
public final class DoubleConversionHandler extends AbstractConversionHandler implements ConversionHandler {
    /**
     * Always eight decimal places, e.g. 1.5 gives "1.50000000". The decimal separator follows the
     * default locale. One per thread, because a DecimalFormat must not be used by several threads
     * at once.
     */
    private static final ThreadLocal<DecimalFormat> FORMATTER =
        ThreadLocal.withInitial(() -> new DecimalFormat("0.00000000"));

    @Override
    public Class getConversionClass() {
        // Primitive double only. Double fields use DoubleObjectConversionHandler.
        return double.class;
    }

    @Override
    protected String convertToString(Object obj) {
        // Reflection delivers the primitive value boxed as a Double.
        Double dblNo = (Double) obj;
        return FORMATTER.get().format(dblNo.doubleValue());
    }

    @Override
    protected Object convertFromString(String str) {
        // Missing or "null" text gives NaN rather than 0, so an absent value stays distinguishable
        // from zero.
        double value = Double.NaN;
        if (isStringConvertable(str)) {
            // Accepts separators and suffixes, e.g. "1,500" gives 1500.0 and "2k" gives 2000.0.
            value = NumberParserTool.parseDouble(str);
        }
        return value;
    }

}
