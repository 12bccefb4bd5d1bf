/*
 * Converts strings to Integer values for fields, setters and lists typed Integer, reusing the
 * reflection and list plumbing of AbstractConversionHandler.
 */
package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;
import com.torriren.common.conversion.NumberParserTool;

/**
 * @see com.torriren.common.conversion.converters.IntConversionHandler
 */
public class IntObjectConversionHandler extends AbstractConversionHandler implements ConversionHandler {

    @Override
    public Class getConversionClass() {
        return Integer.class;
    }

    @Override
    protected Object convertFromString(String str) {
        int value = 0;
        if (isStringConvertable(str)) {
            // The parsed double is truncated, so "2.9" becomes 2; unconvertible input stays 0.
            value = NumberParserTool.parseInt(str);
        }
        return value;
    }
}
