package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handler that are supported by all conversion handler classes. Implements the class
 * by using the methods provided by each handler.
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
 * @see com.torriren.common.conversion.converters.BooleanConversionHandler
 * @see com.torriren.common.conversion.converters.DoubleConversionHandler
 * @see com.torriren.common.conversion.converters.FloatConversionHandler
 * @see com.torriren.common.conversion.converters.IntConversionHandler
 * @see com.torriren.common.conversion.converters.LongConversionHandler
 * @see com.torriren.common.conversion.converters.StringConversionHandler
 * @see com.torriren.common.conversion.converters.DateConversionHandler
 * @see com.torriren.common.conversion.converters.CalendarConversionHandler
 * @see com.torriren.common.conversion.converters.ListConversionHandler
 * @see com.torriren.common.conversion.converters.AbstractConversionHandler
 * @see com.torriren.common.conversion.converters.DoubleObjectConversionHandler
 * @see com.torriren.common.conversion.converters.FloatObjectConversionHandler
 * @see com.torriren.common.conversion.converters.IntObjectConversionHandler
 * @see com.torriren.common.conversion.converters.LongObjectConversionHandler
 */
public abstract class AbstractConversionHandler implements ConversionHandler {
    /**
     * Subclasses supply getConversionClass and convertFromString. The reflection paths and
     * comma-joined array text here are shared by all of them.
     */
    private static final Logger LOG = Logger.getLogger(AbstractConversionHandler.class);

    /**
     * Set up a field
     * @param fld
     * @param instance
     * @param value
     */
    @Override
    public void setFromString(Field fld, Object instance, String value) {
        try {
            // Array fields take comma-separated text and convert each piece on its own.
            Class cls = fld.getType();
            if (cls.isArray()) {
                // String.split drops trailing empty pieces, so "1,2," yields two items.
                String[] values = value.split(",");
                // Built with the field's component type, so long[] or Calendar[] fields take it.
                Object items = Array.newInstance(cls.getComponentType(), values.length);
                for (int idx = 0; idx < values.length; idx++) {
                    Array.set(items, idx, convertFromString(values[idx]));
                }
                fld.set(instance, items);
            } else {
                // No setAccessible here, so the field must be accessible. A boxed result is
                // unboxed by reflection for primitive fields.
                fld.set(instance, convertFromString(value));
            }
        } catch (Exception ex) {
            LOG.error("Failed to set field", ex);
            // Wraps any reflection or conversion failure, keeping the cause.
            throw new IllegalArgumentException("Parameters don't function in this combination", ex);
        }
    }

    @Override
    public void setFromString(Method mthd, Object instance, String value) {
        try {
            // The setter's first parameter type decides whether the text is split into items.
            Class cls = mthd.getParameterTypes()[0];
            if (cls.isArray()) {
                String[] values = value.split(",");
                // Held as one Object, so the array is passed as the single argument.
                Object items = Array.newInstance(cls.getComponentType(), values.length);
                for (int idx = 0; idx < values.length; idx++) {
                    Array.set(items, idx, convertFromString(values[idx]));
                }
                mthd.invoke(instance, items);
            } else {
                mthd.invoke(instance, convertFromString(value));
            }
        } catch (Exception ex) {
            LOG.error("Failed to set field", ex);
            // Wraps any invocation or conversion failure, keeping the cause.
            throw new IllegalArgumentException("Parameters don't function in this combination", ex);
        }
    }

    /**
     * Set up a value in a list
     * @param list
     * @param index
     * @param value
     */
    @Override
    public void setFromString(List list, int index, String value) {
        // Conversion exceptions pass through unwrapped here. The index must already exist, since
        // List.set does not grow the list.
        list.set(index, convertFromString(value));
    }

    /**
     * Retrieve field as a string
     * @param fld
     * @param instance
     * @return
     */
    @Override
    public String getAsString(Field fld, Object instance) {
        StringBuilder result = new StringBuilder();
        // Failures are logged, and whatever text was built so far is returned, so this method does
        // not throw.
        try {
            Class cls = fld.getType();
            if (cls.isArray()) {
                // Read through Array, so primitive arrays such as int[] are written too.
                Object items = fld.get(instance);
                // Items are joined with "," and no spaces, the same separator setFromString splits
                // on. Example: two items give "1,2".
                for (int idx = 0; idx < Array.getLength(items); idx++) {
                    if (idx > 0) {
                        result.append(",");
                    }
                    result.append(convertToString(Array.get(items, idx)));
                }
            } else {
                // A null field value is written as the text "null" by the default convertToString.
                result.append(convertToString(fld.get(instance)));
            }
        } catch (Exception ex) {
            LOG.error("Failed to get field as String", ex);
        }
        return result.toString();
    }

    /**
     * Extract a string using a getter
     * @param mthd
     * @param instance
     * @return
     */
    @Override
    public String getAsString(Method mthd, Object instance) {
        StringBuilder result = new StringBuilder();
        // Same rules as the field version, using the getter's return type.
        try {
            Class cls = mthd.getReturnType();
            if (cls.isArray()) {
                Object items = mthd.invoke(instance);
                for (int idx = 0; idx < Array.getLength(items); idx++) {
                    if (idx > 0) {
                        result.append(",");
                    }
                    result.append(convertToString(Array.get(items, idx)));
                }
            } else {
                result.append(convertToString(mthd.invoke(instance)));
            }
        } catch (Exception ex) {
            LOG.error("Failed to get field as String", ex);
        }
        return result.toString();
    }

    /**
     * Extract a string from a list
     * @param list
     * @param index
     * @return
     */
    @Override
    public String getAsString(List list, int index) {
        StringBuilder sb = new StringBuilder();
        // The index must be within the list, or List.get throws.
        sb.append(convertToString(list.get(index)));
        return sb.toString();
    }

    /**
     * Checks if a string can be converted
     * @param str
     */
    protected final boolean isStringConvertable(String str) {
        // The literal text "null" counts as no value, so a null written by convertToString reads
        // back as the handler's default.
        return str != null && !str.isEmpty() && !str.equals("null");
    }

    /**
     * Overrideable to help build strings.
     * @param obj
     * @return
     */
    protected String convertToString(Object obj) {
        // Writes "null" for a null value. isStringConvertable treats that text as absent on the
        // way back.
        return obj == null ? "null" : obj.toString();
    }

    /**
     * Abstract conversion method
     * @param str
     * @return
     */
    protected abstract Object convertFromString(String str);
}
