/*
 * Test model with text and stars, stored through the Note DAO; resolveIndexFor gives no index,
 * getCopy builds a new Note from the text alone, and getText is what the filter reads.
 */
package com.torriren.common.notes;

import com.torriren.common.eis.model.impl.AbstractStorableModelObject;

/**
 * A storable model class of the tests' own.
 */
public class Note extends AbstractStorableModelObject {

    private String text;
    private int stars;

    public Note() {
    }

    public Note(String noteText) {
        text = noteText;
    }

    public String getText() {
        return text;
    }

    @Override
    public String resolveIndexFor(String propertyName) {
        return null;
    }

    @Override
    public Object getCopy() {
        return new Note(text);
    }

    @Override
    public String toString() {
        return "Note " + text;
    }
}
