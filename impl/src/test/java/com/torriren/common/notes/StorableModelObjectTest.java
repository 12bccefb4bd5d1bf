/*
 * Checks the property access, key and dispose behavior a Note gets from its storable base class.
 */
package com.torriren.common.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.PropertyChangeLogger;
import com.torriren.common.model.event.OnModelDisposeEvent;
import com.torriren.common.object.KeyBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StorableModelObjectTest {

    @Test
    public void propertiesKeyAndDispose() throws Exception {
        Note note = new Note();
        PropertyChangeLogger changes = new PropertyChangeLogger();
        note.addListener(changes);
        // setFromString converts each string to its property's type, so stars becomes 4 and reads
        // back as "4"; the logger's last event carries both names joined as text,stars, one event
        // for the whole call.
        note.setFromString(new String[] {"text", "stars"}, new String[] {"milk", "4"});
        assertEquals("milk", note.get("text"));
        assertEquals("4", note.getAsString("stars"));
        assertEquals("text,stars", changes.getLastEvent().getData());
        note.set("stars", 5);
        assertEquals(5, note.get("stars"));

        // A new note's key is its row id, 0 until set; setting id to 12 makes the key match {12L},
        // compared as text through keyToString.
        assertArrayEquals(new Object[] {0L}, note.getKey());
        note.set("id", 12L);
        assertEquals(KeyBuilder.keyToString(new Object[] {12L}), KeyBuilder.keyToString(note.getKey()));

        final List<Event> heard = new ArrayList<Event>();
        // Added only now, so the dispose event is the first it hears.
        note.addListener(new Listener() {
            @Override
            public void onEvent(Event event) {
                heard.add(event);
            }
        });
        note.dispose();
        assertTrue(heard.get(0) instanceof OnModelDisposeEvent);
        assertSame(note, heard.get(0).getSource());
    }
}
