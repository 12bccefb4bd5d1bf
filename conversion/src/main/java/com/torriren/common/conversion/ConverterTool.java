package com.torriren.common.conversion;

import com.torriren.common.conversion.converters.BooleanConversionHandler;
import com.torriren.common.conversion.converters.CalendarConversionHandler;
import com.torriren.common.conversion.converters.DateConversionHandler;
import com.torriren.common.conversion.converters.DoubleConversionHandler;
import com.torriren.common.conversion.converters.DoubleObjectConversionHandler;
import com.torriren.common.conversion.converters.FloatConversionHandler;
import com.torriren.common.conversion.converters.FloatObjectConversionHandler;
import com.torriren.common.conversion.converters.IntConversionHandler;
import com.torriren.common.conversion.converters.IntObjectConversionHandler;
import com.torriren.common.conversion.converters.ListConversionHandler;
import com.torriren.common.conversion.converters.LongConversionHandler;
import com.torriren.common.conversion.converters.LongObjectConversionHandler;
import com.torriren.common.conversion.converters.StringConversionHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Responsible to change number, boolean and string to a field and the reverse.
 * Special consideration is given to date and time in terms of it's format type.
 * @see ConversionHandler
 * @see com.torriren.common.conversion.converters.AbstractConversionHandler
 * @see BooleanConversionHandler
 * @see DoubleConversionHandler
 * @see FloatConversionHandler
 * @see IntConversionHandler
 * @see LongConversionHandler
 * @see StringConversionHandler
 * @see DateConversionHandler
 * @see CalendarConversionHandler
 * @see ConverterTool
 * @see ListConversionHandler
 * @see NumberParserTool
 * @see DateParser
 * @see ConversionHandler#setFromString(java.lang.reflect.Field, java.lang.Object, java.lang.String) 
 * @see ConversionHandler#setFromString(java.lang.reflect.Method, java.lang.Object, java.lang.String) 
 * @see ConversionHandler#setFromString(java.util.List, int, java.lang.String) 
 * @see ConversionHandler#setFromString(java.util.List, int, java.lang.String) 
 * @see ConversionHandler#getAsString(java.lang.reflect.Field, java.lang.Object) 
 * @see ConversionHandler#getAsString(java.lang.reflect.Method, java.lang.Object) 
 * @see ConversionHandler#getAsString(java.util.List, int) 
 * @see ConversionHandler#getAsString(java.util.List, int)
 * @see ConverterTool#set(java.lang.reflect.Field, java.lang.Object, java.lang.Object) 
 * @see ConverterTool#set(java.lang.reflect.Method, java.lang.Object, java.lang.Object) 
 * @see ConverterTool#get(java.lang.reflect.Field, java.lang.Object) 
 * @see ConverterTool#get(java.lang.reflect.Method, java.lang.Object) 
 * @see ConverterTool#setFromString(java.lang.reflect.Field, java.lang.Object, java.lang.String) 
 * @see ConverterTool#setFromString(java.lang.reflect.Method, java.lang.Object, java.lang.String) 
 * @see ConverterTool#setFromString(java.util.List, java.lang.Class, int, java.lang.String) 
 * @see ConverterTool#getAsString(java.lang.reflect.Field, java.lang.Object) 
 * @see ConverterTool#getAsString(java.lang.reflect.Method, java.lang.Object) 
 * @see ConverterTool#getAsString(java.util.List, java.lang.Class, int) 
 * @see ConverterTool#registerConversionHandler(com.torriren.common.conversion.ConversionHandler) 
 * @see NumberParserTool#parseDouble(java.lang.String) 
 * @see NumberParserTool#parseFloat(java.lang.String) 
 * @see NumberParserTool#parseInt(java.lang.String) 
 * @see NumberParserTool#parseLong(java.lang.String) 
 * @see DateParser#convertToString(java.lang.Object, java.lang.String) 
 * @see DateParser#convertFromString(java.lang.String, java.lang.String) 
 */
public final class ConverterTool {
    private static final Logger LOG = Logger.getLogger(ConverterTool.class);
    /**
     * Built during class initialisation, so every default handler is registered before getInstance
     * can return the instance.
     */
    private static final ConverterTool INSTANCE = makeInstance();
    /**
     * Lookups use the exact class with no subtype or boxing match. A field declared as ArrayList
     * does not reach the List handler, and int and Integer are separate keys.
     */
    private Map<Class, ConversionHandler> handlers;

    /**
     * Private constructor, called from {@link #makeInstance()}
     */
    private ConverterTool() {
        handlers = new HashMap<Class, ConversionHandler>();
    }

    /**
     * Getter for singleton instance
     * @return the singleton
     */
    public static ConverterTool getInstance() {
        return INSTANCE;
    }

    /**
     * Register a certain type of conversion handler
     * @param handler
     */
    public void registerConversionHandler(ConversionHandler handler) {
        // A second handler for the same class replaces the first one.
        handlers.put(handler.getConversionClass(), handler);
    }

    /**
     * Set a value to a specified field.
     * @param fld
     * @param instance
     * @param value
     */
    public void set(Field fld, Object instance, Object value) {
        try {
            // Lets private fields be written as well.
            fld.setAccessible(true);
            fld.set(instance, value);
        } catch (Exception ex) {
            LOG.error("Can't set data", ex);
            // Any failure, a type mismatch included, surfaces as IllegalArgumentException. The
            // cause is only logged.
            throw new IllegalArgumentException("Can't set " + value + " in object");
        }
    }

    /**
     * Invoke a setter using a specified method.
     * @param mthd
     * @param instance
     * @param value
     */
    public void set(Method mthd, Object instance, Object value) {
        try {
            // No setAccessible here, so the setter must be reachable from this class.
            mthd.invoke(instance, value);
        } catch (Exception ex) {
            LOG.error("Can't set data", ex);
            throw new IllegalArgumentException("Can't set " + value + " in object");
        }
    }

    /**
     * Set value in a string representation with a specific field.
     * @param fld
     * @param instance
     * @param value
     */
    public void setFromString(Field fld, Object instance, String value) {
        // The field's declared type must have a registered handler.
        getHandler(fld).setFromString(fld, instance, value);
    }

    /**
     * Set value in a string representation with a specific method.
     * @param mthd
     * @param instance
     * @param value
     */
    public void setFromString(Method mthd, Object instance, String value) {
        // The handler is picked by the setter's first parameter type, so the method needs at least
        // one parameter.
        getSetterHandler(mthd).setFromString(mthd, instance, value);
    }

    /**
     * Set value in a string representation with a specific list.
     * @param list
     * @param type
     * @param index
     * @param value
     */
    public void setFromString(List list, Class type, int index, String value) {
        // The type is matched exactly, as in the other lookups.
        ConversionHandler handler = handlers.get(type);
        if (handler == null) {
            // An unknown type is only logged. The list is left unchanged and nothing is thrown.
            LOG.error("No handler configured to support changing to " + type.getName());
        } else {
            handler.setFromString(list, index, value);
        }
    }

    /**
     * Get a value from a specific field
     * @param fld
     * @param instance
     * @return the field value, or null if it can't be read
     */
    public Object get(Field fld, Object instance) {
        // Null is returned both when the field holds null and when reading fails, so callers can't
        // tell the two apart.
        Object result = null;
        try {
            result = fld.get(instance);
        } catch (Exception ex) {
            // Failures are logged and swallowed, so this method does not throw.
            LOG.error("Can't get data", ex);
        }
        return result;
    }

    /**
     * Get a value using a getter
     * @param mthd
     * @param instance
     * @return the getter result, or null if it can't be invoked
     */
    public Object get(Method mthd, Object instance) {
        Object result = null;
        try {
            result = mthd.invoke(instance);
        } catch (Exception ex) {
            // Invocation failures are logged and swallowed, so this method does not throw.
            LOG.error("Can't get data", ex);
        }
        return result;
    }

    /**
     * Get a value from a field as a string
     * @param fld
     * @param instance
     * @return
     */
    public String getAsString(Field fld, Object instance) {
        // The handler is chosen by the field's declared type.
        return getHandler(fld).getAsString(fld, instance);
    }

    /**
     * Get a value from a method as a string
     * @param mthd
     * @param instance
     * @return
     */
    public String getAsString(Method mthd, Object instance) {
        // The handler is chosen by the getter's return type.
        return getGetterHandler(mthd).getAsString(mthd, instance);
    }

    /**
     * Get a value from a list as a string
     * @param list
     * @param type
     * @param index
     * @return
     */
    public String getAsString(List list, Class type, int index) {
        // The type must be registered here. Unlike setFromString, this path has no logged
        // fallback.
        ConversionHandler handler = handlers.get(type);
        return handler.getAsString(list, index);
    }

    /**
     * Interpret a Field and retrieve the handler matching the field type.
     * @param fld
     * @return
     */
    private ConversionHandler getHandler(Field fld) {
        return handlers.get(fld.getType());
    }

    /**
     * Interpret a method and retrieve the handler. This considers the return type
     * to retrieve the matching handler
     * @param mthd
     * @return
     */
    private ConversionHandler getGetterHandler(Method mthd) {
        return handlers.get(mthd.getReturnType());
    }

    /**
     * Interpret a method and retrieve the handler. This considers the input parameter type
     * to retrieve the matching handler
     * @param mthd
     * @return
     */
    private ConversionHandler getSetterHandler(Method mthd) {
        // Index 0 is the value parameter of a one-argument setter.
        return handlers.get(mthd.getParameterTypes()[0]);
    }

    /**
     * Make the instance of this conversion tool.
     * @return
     */
    private static ConverterTool makeInstance() {
        // Each handler below has its own key class, so the registration order has no effect.
        ConverterTool toolInstance = new ConverterTool();
        toolInstance.registerConversionHandler(new StringConversionHandler());
        toolInstance.registerConversionHandler(new DoubleConversionHandler());
        toolInstance.registerConversionHandler(new DoubleObjectConversionHandler());
        toolInstance.registerConversionHandler(new FloatConversionHandler());
        toolInstance.registerConversionHandler(new FloatObjectConversionHandler());
        toolInstance.registerConversionHandler(new IntConversionHandler());
        toolInstance.registerConversionHandler(new IntObjectConversionHandler());
        toolInstance.registerConversionHandler(new LongConversionHandler());
        toolInstance.registerConversionHandler(new LongObjectConversionHandler());
        toolInstance.registerConversionHandler(new BooleanConversionHandler());
        toolInstance.registerConversionHandler(new CalendarConversionHandler());
        toolInstance.registerConversionHandler(new DateConversionHandler());
        toolInstance.registerConversionHandler(new ListConversionHandler());
        return toolInstance;
    }
}
