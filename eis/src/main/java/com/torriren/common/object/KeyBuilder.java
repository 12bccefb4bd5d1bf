package com.torriren.common.object;

/**
 * Builds keys, the arrays of values that name one record, and their text form.
 */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    /**
     * Returns the key made of the given parts, as a copy, so later changes to the array do not
     * change the key.
     */
    public static Object[] buildKey(final Object[] parts) {
        Object[] result = null;
        if (parts != null) {
            result = parts.clone();
        }
        return result;
    }

    /**
     * Returns the text of a key: keys whose parts have equal text give equal text, and other keys
     * different text.
     * Each part is written in quotes, with the quotes and backslashes in it escaped, so that parts
     * cannot run into each other; a null key gives "null".
     */
    public static String keyToString(final Object[] key) {
        String result = "null";
        if (key != null) {
            final StringBuilder text = new StringBuilder("[");
            for (int idx = 0; idx < key.length; idx++) {
                if (idx > 0) {
                    text.append(",");
                }
                if (key[idx] == null) {
                    text.append("null");
                } else {
                    text.append('"');
                    text.append(key[idx].toString().replace("\\", "\\\\").replace("\"", "\\\""));
                    text.append('"');
                }
            }
            text.append("]");
            result = text.toString();
        }
        return result;
    }
}
