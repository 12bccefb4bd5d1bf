/*
 * Concrete filterable list of notes implementing NoteList; it reports no index for any property
 * name.
 */
package com.torriren.common.notes.impl;

import com.torriren.common.model.impl.AbstractFilterableList;
import com.torriren.common.notes.Note;
import com.torriren.common.notes.NoteFilter;
import com.torriren.common.notes.NoteList;

public class NoteListImpl extends AbstractFilterableList<Note, NoteFilter> implements NoteList {

    @Override
    public String resolveIndexFor(String propertyName) {
        return null;
    }
}
