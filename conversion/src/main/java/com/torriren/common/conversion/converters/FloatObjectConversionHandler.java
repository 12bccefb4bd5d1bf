/*
 * Converts strings to Float values for fields, setters and lists typed Float, parsing through
 * NumberParserTool and inheriting the reflection plumbing from AbstractConversionHandler.
 */
package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;
import com.torriren.common.conversion.NumberParserTool;

/**
 * @see com.torriren.common.conversion.converters.FloatConversionHandler
 */
public class FloatObjectConversionHandler extends AbstractConversionHandler implements ConversionHandler {

    @Override
    public Class getConversionClass() {
        return Float.class;
    }

    @Override
    protected Object convertFromString(String str) {
        // Null, empty or "null" input yields NaN, not a null reference.
        float value = Float.NaN;
        if (isStringConvertable(str)) {
            // Suffixes scale the value, e.g. "1.5k" gives 1500.0.
            value = NumberParserTool.parseFloat(str);
        }
        return value;
    }
}
