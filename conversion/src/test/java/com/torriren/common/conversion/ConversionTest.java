/*
 * Exercises the conversion library's text-to-value and value-to-text paths through ConverterTool,
 * NumberParserTool, DateParser and single handlers. Most tests use the one shared ConverterTool
 * instance. They address a value by a public field, by a setter and getter pair, or by a list
 * index plus an element class, then check both the stored value and the text written back. Numbers
 * accept grouping commas, a currency sign and multiplier suffixes, but the written text drops
 * them. Two tests run work on extra threads, store any failure in an array and assert on it after
 * joining, because JUnit only sees failures on the test thread.
 */
package com.torriren.common.conversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import com.torriren.common.conversion.converters.DateConversionHandler;
import com.torriren.common.conversion.converters.LongConversionHandler;

public class ConversionTest {

    /**
     * Shared by every test and every thread below, so the threaded tests also check that this one
     * instance can be used from several threads at once.
     */
    private static final ConverterTool TOOL = ConverterTool.getInstance();

    /**
     * Holds one public field per supported type, plus private fields reached only through getter
     * and setter pairs, so the Method-based calls have targets.
     */
    public static class Bean {
        public String text;
        public int count;
        public Integer boxedCount;
        public long size;
        public Long boxedSize;
        public float ratio;
        public Float boxedRatio;
        public double amount;
        public Double boxedAmount;
        public boolean flag;
        public Date day;
        public Calendar when;
        public List tags;
        public long[] sizes;
        private long total;
        private long[] counts;

        public long getTotal() {
            return total;
        }

        public void setTotal(long value) {
            total = value;
        }

        public long[] getCounts() {
            return counts;
        }

        public void setCounts(long[] values) {
            counts = values;
        }
    }

    /**
     * Sets the named public field from text, then checks the value read back and the text written.
     * The field name is the assertion message, so a failure names the type.
     */
    private static void roundTrip(Bean bean, String field, String text, Object value, String written)
            throws Exception {
        Field fld = Bean.class.getField(field);
        TOOL.setFromString(fld, bean, text);
        assertEquals(field, value, TOOL.get(fld, bean));
        assertEquals(field, written, TOOL.getAsString(fld, bean));
    }

    @Test
    public void fieldsOfEachTypeFromAndToText() throws Exception {
        Bean bean = new Bean();
        roundTrip(bean, "text", "hello", "hello", "hello");
        // Grouping commas and suffixes are accepted on input but never written back: "2k" stores
        // 2000, and "3b" stores 3000000000, which only fits a long.
        roundTrip(bean, "count", "1,234", 1234, "1234");
        roundTrip(bean, "boxedCount", "2k", 2000, "2000");
        roundTrip(bean, "size", "3b", 3000000000L, "3000000000");
        roundTrip(bean, "boxedSize", "12", 12L, "12");
        roundTrip(bean, "ratio", "0.5", 0.5f, "0.5");
        roundTrip(bean, "boxedRatio", "1.5", 1.5f, "1.5");
        // Doubles are written with eight decimals while floats are written in short form, so
        // "1.5M" reads as 1500000.0 and is written as 1500000.00000000.
        roundTrip(bean, "amount", "1.5M", 1500000.0, "1500000.00000000");
        roundTrip(bean, "boxedAmount", "2.25", 2.25, "2.25000000");
        // Case is ignored for true, and another word such as "yes" is expected to give false
        // rather than an error.
        roundTrip(bean, "flag", "TRUE", true, "true");
        roundTrip(bean, "flag", "yes", false, "false");

        // The expected moment is built in the default time zone, so parsing is expected to use
        // that zone too.
        Date day = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 15, 42).getTime();
        roundTrip(bean, "day", "17-12-2026 10:15:42", day, "17-12-2026 10:15:42");
        // The Calendar field reads and writes a slash-separated pattern, unlike the dash-separated
        // one of the Date field, and it is compared by its time.
        Field when = Bean.class.getField("when");
        TOOL.setFromString(when, bean, "17/12/2026 10:15:42");
        assertEquals(day, bean.when.getTime());
        assertEquals("17/12/2026 10:15:42", TOOL.getAsString(when, bean));

        // The List field splits comma-separated text into string elements and writes the list in
        // its toString form.
        roundTrip(bean, "tags", "a,b", Arrays.asList("a", "b"), "[a, b]");

        TOOL.set(Bean.class.getField("text"), bean, "set");
        assertEquals("set", bean.text);
        // set takes an already typed value: a String for an int field is refused with
        // IllegalArgumentException, and the field keeps 1234 from the earlier round trip.
        try {
            TOOL.set(Bean.class.getField("count"), bean, "not a number");
            fail("a value of the wrong type is refused");
        } catch (IllegalArgumentException expected) {
            assertEquals(1234, bean.count);
        }
    }

    @Test
    public void settersGettersAndListElements() throws Exception {
        Bean bean = new Bean();
        // Text goes in through the one-argument setter and values come out of the no-argument
        // getter; "4h" multiplies by 100, giving 400.
        Method setter = Bean.class.getMethod("setTotal", long.class);
        Method getter = Bean.class.getMethod("getTotal");
        TOOL.setFromString(setter, bean, "4h");
        assertEquals(400L, TOOL.get(getter, bean));
        assertEquals("400", TOOL.getAsString(getter, bean));
        TOOL.set(setter, bean, 5L);
        assertEquals(5L, bean.getTotal());

        // List access needs the index to exist already, so the list is filled with two nulls
        // first; the element class picks the parser.
        List<Object> list = new ArrayList<Object>(Arrays.asList((Object) null, null));
        TOOL.setFromString(list, Integer.class, 1, "1,000");
        assertEquals(1000, list.get(1));
        assertEquals("1000", TOOL.getAsString(list, Integer.class, 1));
        // Text for a Character element is expected to leave the slot null without throwing.
        TOOL.setFromString(list, Character.class, 0, "x");
        assertNull(list.get(0));
    }

    @Test
    public void dirtyNumbers() {
        // Suffix multipliers seen here: k is 1000, M is 1000000, b is 1000000000 and h is 100.
        assertEquals(1234.5, NumberParserTool.parseDouble("1,234.5"), 0.0);
        assertEquals(2500.0, NumberParserTool.parseDouble("2.5k"), 0.0);
        assertEquals(1500000.0, NumberParserTool.parseDouble("1.5M"), 0.0);
        assertEquals(3000000000L, NumberParserTool.parseLong("3b"));
        assertEquals(200, NumberParserTool.parseInt("2h"));
        // A leading currency sign and space are skipped; text with no digits at all raises
        // NumberFormatException.
        assertEquals(12.5f, NumberParserTool.parseFloat("$ 12.5"), 0.0f);
        try {
            NumberParserTool.parseInt("abc");
            fail("text without digits");
        } catch (NumberFormatException expected) {
            // refused
        }
    }

    @Test
    public void datesBothWays() {
        Date day = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 15, 42).getTime();
        // The standard format puts a T between date and time and parses back to the same Date.
        String text = DateParser.convertToString(day, DateParser.STANDARD_DATE_TIME_FORMAT);
        assertEquals("2026-12-17T10:15:42", text);
        assertEquals(day, DateParser.convertFromString(text, DateParser.STANDARD_DATE_TIME_FORMAT));
        // A value that is not a Date is written as null rather than raising an error.
        assertNull(DateParser.convertToString("not a date", DateParser.STANDARD_DATE_TIME_FORMAT));
        try {
            DateParser.convertFromString("17 December", DateParser.STANDARD_DATE_TIME_FORMAT);
            fail("text that does not fit the format");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    /**
     * Parses text into slot 0 of a one-element list through the given handler and expects the same
     * text back, so the handler must use one pattern in both directions.
     */
    private static void ownPattern(ConversionHandler handler, String text, Date day) {
        List<Object> list = new ArrayList<Object>(Arrays.asList((Object) null));
        handler.setFromString(list, 0, text);
        assertEquals(day, list.get(0));
        assertEquals(text, handler.getAsString(list, 0));
    }

    /**
     * Two handlers with different patterns are used in opposite orders on two threads, to check
     * that each keeps its own pattern whichever one ran first on a thread.
     */
    @Test
    public void eachDateHandlerKeepsItsOwnPattern() throws Exception {
        final ConversionHandler standard = new DateConversionHandler();
        final ConversionHandler custom = new DateConversionHandler("yyyy-MM-dd");
        final Date day = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
        final Date moment = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTime();
        // A failure on the worker thread would not fail the test by itself, so it is stored here
        // and asserted after join.
        final Throwable[] failure = new Throwable[1];
        Thread customFirst = new Thread() {
            @Override
            public void run() {
                try {
                    ownPattern(custom, "2024-03-05", day);
                    ownPattern(standard, "05-03-2024 14:07:09", moment);
                } catch (Throwable ex) {
                    failure[0] = ex;
                }
            }
        };
        customFirst.start();
        customFirst.join();
        ownPattern(standard, "05-03-2024 14:07:09", moment);
        ownPattern(custom, "2024-03-05", day);
        assertNull(failure[0]);
    }

    @Test
    public void primitiveArraysFromAndToText() throws Exception {
        Bean bean = new Bean();
        ConversionHandler longs = new LongConversionHandler();
        Field sizes = Bean.class.getField("sizes");
        // A handler for long also fills a long[] field from comma-separated text, parsing each
        // element like a single long, and writes the elements joined by plain commas.
        longs.setFromString(sizes, bean, "1,2k,3");
        assertArrayEquals(new long[] {1, 2000, 3}, bean.sizes);
        // get returns the stored array itself, not a copy.
        assertSame(bean.sizes, TOOL.get(sizes, bean));
        assertEquals("1,2000,3", longs.getAsString(sizes, bean));

        // The setter takes long[], so its Method is looked up with that parameter type.
        longs.setFromString(Bean.class.getMethod("setCounts", long[].class), bean, "4,5");
        Method getter = Bean.class.getMethod("getCounts");
        assertArrayEquals(new long[] {4, 5}, (long[]) TOOL.get(getter, bean));
        assertEquals("4,5", longs.getAsString(getter, bean));
    }

    /**
     * A null Calendar or Double, whether from a field or a list slot, is written as the four
     * letters null rather than raising an error.
     */
    @Test
    public void missingCalendarAndDoubleAreWrittenAsNull() throws Exception {
        Bean bean = new Bean();
        assertEquals("null", TOOL.getAsString(Bean.class.getField("when"), bean));
        assertEquals("null", TOOL.getAsString(Bean.class.getField("boxedAmount"), bean));
        List<Object> list = new ArrayList<Object>(Arrays.asList((Object) null));
        assertEquals("null", TOOL.getAsString(list, Calendar.class, 0));
    }

    /**
     * Four threads each round-trip their own Calendar through the shared Field and tool, checking
     * that the text stays the same after it is parsed again.
     */
    @Test
    public void calendarsAreWrittenRightOnSeveralThreads() throws Exception {
        final Field when = Bean.class.getField("when");
        final Throwable[] failure = new Throwable[1];
        Thread[] threads = new Thread[4];
        for (int idx = 0; idx < threads.length; idx++) {
            final int seed = idx;
            threads[idx] = new Thread() {
                @Override
                public void run() {
                    Bean bean = new Bean();
                    bean.when = Calendar.getInstance();
                    try {
                        // Each loop stops early once any thread has recorded a failure.
                        for (int round = 0; round < 20000 && failure[0] == null; round++) {
                            // Each thread covers its own span of days: the time is (seed * 20000 +
                            // round) days in milliseconds. For example, thread 1 at round 5 sets
                            // day 20005, so no two threads share a value.
                            bean.when.setTimeInMillis((seed * 20000L + round) * 86400000L);
                            String text = TOOL.getAsString(when, bean);
                            TOOL.setFromString(when, bean, text);
                            assertEquals(text, TOOL.getAsString(when, bean));
                        }
                    } catch (Throwable ex) {
                        failure[0] = ex;
                    }
                }
            };
            threads[idx].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertNull(failure[0]);
    }
}
