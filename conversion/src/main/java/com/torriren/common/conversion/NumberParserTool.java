package com.torriren.common.conversion;

import org.apache.log4j.Logger;

/**
 * All the heavy lifting when it comes to "dirty" string values when interpreting
 * numeric values like ints, floats, doubles etc.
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
 */
public final class NumberParserTool {
    private static final Logger LOG = Logger.getLogger(NumberParserTool.class);
    /**
     * Suffix multipliers: 100, 1,000, 1,000,000, and 1,000 × 1,000,000 = 1,000,000,000. The last
     * still fits an int, whose maximum is 2,147,483,647.
     */
    private static final int HUNDRED = 100;
    private static final int THOUSAND = HUNDRED * 10;
    private static final int MILLION = THOUSAND * THOUSAND;
    private static final int BILLION = THOUSAND * MILLION;
    /**
     * Treated as a thousands separator and dropped, while '.' is kept as the decimal point.
     */
    private static final char SEP = ',';

    private NumberParserTool() {
        //No instances
    }

    /**
     * Parse a double string
     * @param str
     * @return
     */
    public static double parseDouble(String str) {
        // Collects only the characters Double.parseDouble will see. Example: "1,234.5" becomes
        // "1234.5".
        StringBuilder digits = new StringBuilder();
        int multiplier = 1;
        for (int idx = 0; idx < str.length(); idx++) {
            // The ',' and '.' cases fall through into the digit case unless the character is SEP.
            switch (str.charAt(idx)) {
                case ',':
                case '.':
                    // thousands separators are skipped, the decimal point is kept
                    if (str.charAt(idx) == SEP) {
                        break;
                    }
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    digits.append(str.charAt(idx));
                    break;
                // A suffix sets the multiplier and ends the loop, so any text after it is ignored.
                // Example: "2.5k" gives 2.5 × 1,000 = 2,500. 'T' also means thousand.
                case 'k':
                case 'K':
                case 't':
                case 'T':
                    multiplier = THOUSAND;
                    idx = str.length();
                    break;
                case 'M':
                case 'm':
                    // Example: "1.5M" or "1.5m" gives 1.5 × 1,000,000 = 1,500,000.
                    multiplier = MILLION;
                    idx = str.length();
                    break;
                case 'b':
                case 'B':
                    multiplier = BILLION;
                    idx = str.length();
                    break;
                case 'h':
                case 'H':
                    multiplier = HUNDRED;
                    idx = str.length();
                    break;
                // Any other character, spaces and '-' included, is dropped, and the loop carries
                // on.
                default:
                    LOG.error("Ignoring illegal characters.");
            }
        }
        // Throws NumberFormatException when no digits were collected, e.g. "abc" or "k", or when
        // two points remain, e.g. "1.2.3".
        double result = Double.parseDouble(digits.toString());
        // The multiplier is applied after parsing, so the digits before the suffix keep their
        // fraction.
        result *= multiplier;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Converted " + str + " to " + Double.toString(result));
        }
        return result;
    }

    /**
     * Parse a float string
     * @param str
     * @return
     */
    public static float parseFloat(String str) {
        // Parsed as a double, then narrowed to float precision.
        return (float) parseDouble(str);
    }

    /**
     * Parse an integer string
     * @param str
     * @return
     */
    public static int parseInt(String str) {
        // Narrowing truncates toward zero and saturates. "7.9" gives 7, and "3b" gives
        // 3,000,000,000, which clamps to 2,147,483,647.
        return (int) parseDouble(str);
    }

    /**
     * Parse a long integer string
     * @param str
     * @return
     */
    public static long parseLong(String str) {
        // Truncates toward zero like parseInt. "3b" gives 3,000,000,000, which fits a long.
        return (long) parseDouble(str);
    }

}
