package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;

/**
 * Handler that can cope with values of a boolean type. Implements the class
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
 * @see com.torriren.common.conversion.converters.DoubleConversionHandler
 * @see com.torriren.common.conversion.converters.FloatConversionHandler
 * @see com.torriren.common.conversion.converters.IntConversionHandler
 * @see com.torriren.common.conversion.converters.LongConversionHandler
 * @see com.torriren.common.conversion.converters.StringConversionHandler
 * @see com.torriren.common.conversion.converters.DateConversionHandler
 * @see com.torriren.common.conversion.converters.CalendarConversionHandler
 * @see com.torriren.common.conversion.converters.ListConversionHandler
 */
public final class BooleanConversionHandler extends AbstractConversionHandler implements ConversionHandler {

    /**
     * Registered for the primitive boolean only. A Boolean-typed field finds no handler.
     */
    @Override
    public Class getConversionClass() {
        return boolean.class;
    }

    @Override
    protected Object convertFromString(String str) {
        // Null, empty or "null" text gives false.
        boolean value = false;
        if (isStringConvertable(str)) {
            // Only "true", in any letter case, gives true. Any other text, e.g. "yes" or "1",
            // gives false.
            value = Boolean.parseBoolean(str);
        }
        // Returned boxed. Reflection unboxes it for primitive fields.
        return value;
    }
}
