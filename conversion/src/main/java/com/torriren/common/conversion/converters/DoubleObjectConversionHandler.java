package com.torriren.common.conversion.converters;

import com.torriren.common.conversion.ConversionHandler;
import com.torriren.common.conversion.NumberParserTool;

import java.text.DecimalFormat;

/**
 * @see com.torriren.common.conversion.converters.DoubleConversionHandler
 */
public class DoubleObjectConversionHandler extends AbstractConversionHandler implements ConversionHandler {
    /**
     * Same eight-decimal format as the primitive double handler, one per thread as there.
     */
    private static final ThreadLocal<DecimalFormat> FORMATTER =
        ThreadLocal.withInitial(() -> new DecimalFormat("0.00000000"));

    @Override
    public Class getConversionClass() {
        return Double.class;
    }

    @Override
    protected String convertToString(Object obj) {
        // A null Double yields null, which StringBuilder.append writes as "null".
        String result = null;
        if (obj != null) {
            Double dblNo = (Double) obj;
            result = FORMATTER.get().format(dblNo.doubleValue());
        }
        return result;
    }

    @Override
    protected Object convertFromString(String str) {
        // Missing or "null" text gives NaN, not null.
        double value = Double.NaN;
        if (isStringConvertable(str)) {
            value = NumberParserTool.parseDouble(str);
        }
        return value;
    }
}
