package com.torriren.common.notes;

import com.torriren.common.model.FilterableModelList;

/**
 * The list of notes, named as the model service expects: its class is impl.NoteListImpl.
 */
public interface NoteList extends FilterableModelList<Note, NoteFilter> {
}
