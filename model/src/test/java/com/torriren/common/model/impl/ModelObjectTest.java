/*
 * Exercises reading and writing model properties by path, once through each reflection handler,
 * and checks the handler's ignore lists and that bad input leaves the model alone. The shared
 * helper builds a Person with a friend and two lines and attaches two loggers and a Changes
 * listener. It then writes and reads plain, string-converted, nested, position-indexed and
 * key-indexed paths, plus one batch write. Each handler test feeds the helper a different handler.
 * The final assert on the recorded names pins which writes raise a change event, in what order and
 * under what name.
 */
package com.torriren.common.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.ModelHandler;
import com.torriren.common.model.PropertyAccessedLogger;
import com.torriren.common.model.PropertyChangeLogger;
import com.torriren.common.model.event.OnPropertyAccessedEvent;
import com.torriren.common.model.event.OnPropertyChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ModelObjectTest {

    /**
     * Records the data of each OnPropertyChangeEvent in the order it arrives and ignores every
     * other event, so tests can compare the whole sequence of changed paths at once.
     */
    static final class Changes implements Listener {
        final List<Object> names = new ArrayList<Object>();

        @Override
        public void onEvent(Event event) {
            if (event instanceof OnPropertyChangeEvent) {
                names.add(event.getData());
            }
        }
    }

    /**
     * The handler is set first so every later path call goes through it; the friend and the two
     * lines are added through plain setters and list calls before any listener is attached, so
     * they raise no events.
     */
    private static void propertiesByPath(ModelHandler handler) {
        Person person = new Person();
        person.setModelHandler(handler);
        Person friend = new Person();
        person.setFriend(friend);
        person.getLines().add(new Person.Line("A"));
        person.getLines().add(new Person.Line("B"));
        PropertyChangeLogger changes = new PropertyChangeLogger();
        PropertyAccessedLogger accesses = new PropertyAccessedLogger();
        person.addListener(changes);
        person.addListener(accesses);
        Changes heard = new Changes();
        person.addListener(heard);

        person.set("name", "Ann");
        assertEquals("Ann", person.get("name"));
        // The test expects the logger to hand back the last change once and then return null, so
        // reading the last event clears it.
        OnPropertyChangeEvent change = (OnPropertyChangeEvent) changes.getLastEvent();
        assertEquals("name", change.getData());
        assertEquals(person, change.getSource());
        assertNull(changes.getLastEvent());
        assertEquals("name", ((OnPropertyAccessedEvent) accesses.getLastEvent()).getData());

        // The string "41" is converted to the int type of age, and getAsString converts it back.
        person.setFromString("age", "41");
        assertEquals(41, person.get("age"));
        assertEquals("41", person.getAsString("age"));

        // The dotted path walks into the friend, which is the same object as the local friend, so
        // its name changes too.
        person.setFromString("friend.name", "Bob");
        assertEquals("Bob", friend.getName());
        assertEquals("Bob", person.getAsString("friend.name"));

        // Index "[#2]" is a position; writing position 2 of an empty list pads positions 0 and 1
        // with null, giving [null, null, 7].
        person.setFromString("marks[#2]", "7");
        assertEquals(Arrays.asList(null, null, 7), person.getMarks());
        person.set("marks[#0]", 3);
        assertEquals(3, person.get("marks[#0]"));
        assertEquals("7", person.getAsString("marks[#2]"));

        // The quoted index selects the line whose code is B, because Person names "code" as its
        // index field, so only the second line's qty becomes 5.
        person.setFromString("lines['B'].qty", "5");
        assertEquals(0, person.getLines().get(0).getQty());
        assertEquals(5, person.getLines().get(1).getQty());
        assertEquals(5, person.get("lines['B'].qty"));

        // Names and values pair up by position; the single change event for this batch carries the
        // names joined by a comma, "name,age".
        person.set(new String[] {"name", "age"}, new Object[] {"Cy", 9});
        assertEquals("Cy", person.getName());
        assertEquals(9, person.getAge());
        // One entry per successful write, in order, with the batch counted once.
        assertEquals(Arrays.asList("name", "age", "friend.name", "marks[#2]", "marks[#0]",
            "lines['B'].qty", "name,age"), heard.names);
    }

    @Test
    public void propertiesByPathThroughFields() {
        propertiesByPath(new FieldReflectionModelHandler());
    }

    @Test
    public void propertiesByPathThroughMethods() {
        propertiesByPath(new MethodReflectionModelHandler());
    }

    /**
     * Age is ignored for every class, while name is ignored only for Person, keyed by class name;
     * neither single, string nor batch writes change them. AgeFilter's minAge is in neither set,
     * so it stays writable.
     */
    @Test
    public void ignoredFieldsAreLeftAlone() {
        FieldReflectionModelHandler handler = new FieldReflectionModelHandler();
        handler.setIgnoreFields(new HashSet<String>(Collections.singleton("age")));
        handler.setIgnoreClassFields(Collections.singletonMap(Person.class.getName(),
            (java.util.Set<String>) new HashSet<String>(Collections.singleton("name"))));
        Person person = new Person();
        person.setModelHandler(handler);
        person.set("age", 5);
        person.setFromString("name", "Ann");
        person.setFromString(new String[] {"age", "name"}, new String[] {"6", "Bob"});
        assertEquals(0, person.getAge());
        assertNull(person.getName());

        // Built with 1 and then set to 4, so reading 4 back proves the write went through.
        Person.AgeFilter other = new Person.AgeFilter(1);
        other.setModelHandler(handler);
        other.set("minAge", 4);
        assertEquals(4, other.get("minAge"));
    }

    /**
     * An unknown path, the unparsable "abc" for the int age, and a batch with one name but two
     * values all leave the fields at their defaults and raise no change event; no handler is set
     * explicitly here.
     */
    @Test
    public void unknownPathsAndFailedConversionsChangeNothing() {
        Person person = new Person();
        Changes heard = new Changes();
        person.addListener(heard);
        person.set("nothing", "x");
        person.setFromString("age", "abc");
        person.set(new String[] {"name"}, new Object[] {"Ann", "extra"});
        assertEquals(0, person.getAge());
        assertNull(person.getName());
        assertTrue(person.getMarks().isEmpty());
        assertTrue(heard.names.isEmpty());
    }
}
