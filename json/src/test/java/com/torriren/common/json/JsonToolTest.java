/*
 * Checks JsonTool in both directions: toJson writes one name and value pair for each kind of
 * value, and parse reads a document built from those pairs back into maps and lists.
 */
package com.torriren.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonToolTest {

    @Test
    public void writesEachKindOfValue() {
        // The milliseconds are set so the test shows the written form drops them; a Calendar and
        // its Date give the same text, day before month and year, then hours, minutes and seconds.
        Calendar when = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 15, 42);
        when.set(Calendar.MILLISECOND, 123);
        // The boolean marks the first pair: true writes no separator, false puts a comma before
        // the name. Strings are quoted with quotes and backslashes escaped, object and array text
        // such as {"a":1} or [1,2] goes in unquoted, and a null string becomes null.
        assertEquals("\"name\":\"Ann\"", JsonTool.toJson("name", "Ann", true));
        assertEquals("\"say\":\"a \\\"b\\\" \\\\ c\"", JsonTool.toJson("say", "a \"b\" \\ c", true));
        assertEquals(",\"inner\":{\"a\":1}", JsonTool.toJson("inner", "{\"a\":1}", false));
        assertEquals("\"list\":[1,2]", JsonTool.toJson("list", "[1,2]", true));
        assertEquals("\"none\":null", JsonTool.toJson("none", (String) null, true));
        // Whole numbers and booleans are written bare, while a double is quoted with two decimals,
        // so 2.5 gives "2.50".
        assertEquals("\"big\":12345678901", JsonTool.toJson("big", 12345678901L, true));
        assertEquals("\"count\":7", JsonTool.toJson("count", 7, true));
        assertEquals("\"price\":\"2.50\"", JsonTool.toJson("price", 2.5, true));
        assertEquals("\"ok\":true", JsonTool.toJson("ok", Boolean.TRUE, true));
        assertEquals("\"ok\":false", JsonTool.toJson("ok", Boolean.FALSE, true));
        assertEquals("\"when\":\"17/12/2026 10:15:42\"", JsonTool.toJson("when", when, true));
        assertEquals("\"day\":\"17/12/2026 10:15:42\"", JsonTool.toJson("day", when.getTime(), true));
    }

    @Test
    public void parsesWhatItWrites() {
        String item = "{" + JsonTool.toJson("qty", 2, true) + JsonTool.toJson("sku", "a,b", false) + "}";
        String json = "{" + JsonTool.toJson("name", "Ann", true)
            + JsonTool.toJson("age", 41, false)
            + JsonTool.toJson("address", "{" + JsonTool.toJson("city", "Oslo", true) + "}", false)
            + JsonTool.toJson("lines", "[" + item + ",{\"qty\":3}]", false)
            + JsonTool.toJson("tags", "[\"x\",\"y\"]", false)
            + JsonTool.toJson("gone", (String) null, false) + "}";

        // parse returns each scalar as a string, so 41 comes back as "41". Nested objects become
        // maps, arrays of objects become lists of maps, and plain array values become maps under
        // the key value. A comma inside a quoted string stays in it, and a null member is left
        // out.
        Map<String, Object> parsed = JsonTool.parse(json);
        assertEquals("Ann", parsed.get("name"));
        assertEquals("41", parsed.get("age"));
        assertEquals("Oslo", ((Map) parsed.get("address")).get("city"));
        List<Map<String, Object>> lines = (List<Map<String, Object>>) parsed.get("lines");
        assertEquals(2, lines.size());
        assertEquals("2", lines.get(0).get("qty"));
        assertEquals("a,b", lines.get(0).get("sku"));
        assertEquals("3", lines.get(1).get("qty"));
        List<Map<String, Object>> tags = (List<Map<String, Object>>) parsed.get("tags");
        assertEquals("x", tags.get(0).get("value"));
        assertEquals("y", tags.get(1).get("value"));
        assertFalse(parsed.containsKey("gone"));
    }
}
