/*
 * Contract for a type-specific converter that moves values between its type and strings via a
 * reflected field, an accessor method or a list index.
 */
package com.torriren.common.conversion;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The basic conversion functions that are supported by all conversion classes
 */
public interface ConversionHandler {
    /**
     * ConverterTool keys handlers by this class, so it must equal the declared field, parameter or
     * return type exactly.
     */
    Class getConversionClass();
    void setFromString(Field fld, Object instance, String value);
    void setFromString(Method mthd, Object instance, String value);
    String getAsString(Field fld, Object instance);
    String getAsString(Method mthd, Object instance);
    void setFromString(List list, int index, String value);
    String getAsString(List list, int index);
}
