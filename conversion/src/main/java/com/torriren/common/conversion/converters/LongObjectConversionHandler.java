/*
 * Converts strings to Long values for fields, setters and lists typed Long, relying on
 * AbstractConversionHandler for reflection and list access.
 */
package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;
import com.torriren.common.conversion.NumberParserTool;

/**
 * @see com.torriren.common.conversion.converters.LongConversionHandler
 */
public class LongObjectConversionHandler extends AbstractConversionHandler implements ConversionHandler {

    @Override
    public Class getConversionClass() {
        return Long.class;
    }

    @Override
    protected Object convertFromString(String str) {
        long value = 0;
        if (isStringConvertable(str)) {
            // Suffixes multiply, e.g. "3M" gives 3000000; unconvertible input stays 0.
            value = NumberParserTool.parseLong(str);
        }
        return value;
    }
}
