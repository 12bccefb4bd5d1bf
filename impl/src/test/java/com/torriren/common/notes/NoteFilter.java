/*
 * Model filter that accepts only Note objects whose text contains the word; the word is a model
 * property, so set("word", ...) changes it and a list using this filter refills, as
 * ModelServiceTest shows.
 */
package com.torriren.common.notes;

import com.torriren.common.model.ModelFilter;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.impl.AbstractModelObject;

/**
 * Matches the notes whose text holds a word.
 */
public class NoteFilter extends AbstractModelObject implements ModelFilter {

    private String word;

    public NoteFilter(String filterWord) {
        word = filterWord;
    }

    @Override
    public boolean matches(ModelObject model) {
        return model instanceof Note && ((Note) model).getText().contains(word);
    }

    @Override
    public String resolveIndexFor(String propertyName) {
        return null;
    }

    @Override
    public String toString() {
        return "NoteFilter " + word;
    }
}
