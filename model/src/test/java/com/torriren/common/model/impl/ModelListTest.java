/*
 * Checks the filterable list base class through a concrete list of Person objects and a Recorder
 * listener. The tests cover ids and events on add and remove, changes forwarded from members and
 * replacing all items. They also cover following a filter and keeping insertion order.
 */
package com.torriren.common.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torriren.common.event.Event;
import com.torriren.common.event.Listener;
import com.torriren.common.model.event.OnListDataChangedEvent;
import com.torriren.common.model.event.OnListItemAddedEvent;
import com.torriren.common.model.event.OnListItemRemovedEvent;
import com.torriren.common.model.event.OnListOutOfDateEvent;
import com.torriren.common.model.event.OnModelDisposeEvent;
import com.torriren.common.model.event.OnPropertyChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ModelListTest {

    static final class PersonList extends AbstractFilterableList<Person, Person.AgeFilter> {
        @Override
        public String resolveIndexFor(String propertyName) {
            return null;
        }
    }

    /**
     * Keeps every event in arrival order; count matches by isInstance, so subclasses of the given
     * type count too.
     */
    static final class Recorder implements Listener {
        final List<Event> heard = new ArrayList<Event>();

        @Override
        public void onEvent(Event event) {
            heard.add(event);
        }

        int count(Class type) {
            int result = 0;
            for (Event event : heard) {
                if (type.isInstance(event)) {
                    result++;
                }
            }
            return result;
        }
    }

    private static Person person(String name, int age) {
        Person result = new Person();
        result.setName(name);
        result.setAge(age);
        return result;
    }

    @Test
    public void listKeepsIdsAndFiresEvents() {
        PersonList list = new PersonList();
        Recorder recorder = new Recorder();
        list.addListener(recorder);
        Person ann = person("Ann", 40);
        Person bob = person("Bob", 30);
        // Each add event carries the item's id: 0 and 1, then 0 again for the repeated item, which
        // is not added twice, so getItems still holds two.
        list.addItem(ann);
        list.addItem(bob);
        list.addItem(ann);
        assertEquals(Arrays.asList(0L, 1L, 0L), Arrays.asList(recorder.heard.get(0).getData(),
            recorder.heard.get(1).getData(), recorder.heard.get(2).getData()));
        assertSame(bob, list.getItem(1L));
        assertEquals(2, list.getItems().size());

        // After the removal getItem(0L) is null and the next new item gets id 2, so ids are not
        // reused; the removed item's changes reach the recorder no more, while a member's change
        // arrives as a data-changed event.
        list.removeItem(ann);
        assertNull(list.getItem(0L));
        assertSame(ann, recorder.heard.get(3).getData());
        assertTrue(recorder.heard.get(3) instanceof OnListItemRemovedEvent);
        list.addItem(person("Cy", 20));
        assertEquals(2L, recorder.heard.get(4).getData());

        ann.set("age", 41);
        assertFalse("a removed item is no longer heard", recorder.heard.size() > 5);
        bob.set("age", 31);
        assertTrue(recorder.heard.get(5) instanceof OnListDataChangedEvent);

        // setItems replaces the contents, numbering from 0 again, and fires a property change
        // named items; the dropped member is no longer listened to, so its change adds no event.
        list.setItems(Arrays.asList(ann));
        assertSame(ann, list.getItem(0L));
        assertEquals(1, list.getItems().size());
        Event last = recorder.heard.get(recorder.heard.size() - 1);
        assertEquals("items", ((OnPropertyChangeEvent) last).getData());
        int before = recorder.heard.size();
        bob.set("age", 32);
        assertEquals(before, recorder.heard.size());

        // Disposing fires a dispose event as the last event.
        list.dispose();
        assertTrue(recorder.heard.get(recorder.heard.size() - 1) instanceof OnModelDisposeEvent);
    }

    @Test
    public void filteredListFollowsItsFilter() {
        PersonList list = new PersonList();
        Person ann = person("Ann", 40);
        Person bob = person("Bob", 30);
        list.addItem(ann);
        list.addItem(bob);
        // The recorder is attached after the adds, so it hears only what the filter causes.
        Recorder recorder = new Recorder();
        list.addListener(recorder);

        Person.AgeFilter filter = new Person.AgeFilter(35);
        // Setting a filter empties the list, firing one removal per item and then an out-of-date
        // event; the test refills it with setItems.
        list.setFilter(filter);
        assertTrue(list.getItems().isEmpty());
        assertEquals(2, recorder.count(OnListItemRemovedEvent.class));
        assertTrue(recorder.heard.get(recorder.heard.size() - 1) instanceof OnListOutOfDateEvent);

        list.setItems(Arrays.asList(ann, bob));
        recorder.heard.clear();
        // Changing a property of the filter itself makes an out-of-date event the first event.
        filter.set("minAge", 25);
        assertEquals(OnListOutOfDateEvent.class, recorder.heard.get(0).getClass());

        recorder.heard.clear();
        // A member's change is wrapped: the list event's data is the member's own event, whose
        // source is the member.
        ann.set("name", "Anne");
        assertTrue(recorder.heard.get(0) instanceof OnListDataChangedEvent);
        assertSame(ann, ((OnListDataChangedEvent) recorder.heard.get(0)).getData().getSource());

        recorder.heard.clear();
        // With minAge at 25, changing this member's age to 20 removes it with a removal event,
        // leaving only the other member.
        bob.set("age", 20);
        assertEquals(OnListItemRemovedEvent.class, recorder.heard.get(0).getClass());
        assertEquals(Arrays.asList(ann), list.getItems());

        // After setFilter(null) the old filter is no longer listened to.
        list.setFilter(null);
        recorder.heard.clear();
        filter.set("minAge", 50);
        assertTrue("a filter no longer set is no longer heard", recorder.heard.isEmpty());
    }

    @Test
    public void itemsComeBackInTheOrderTheyWereAdded() {
        PersonList list = new PersonList();
        Person kept = person("Kept", 50);
        list.addItem(kept);
        // Fourteen add and remove rounds advance the id counter before the three final adds;
        // getItems must still return the items in the order they were added.
        for (int i = 1; i < 15; i++) {
            Person passing = person("P" + i, i);
            list.addItem(passing);
            list.removeItem(passing);
        }
        Person first = person("First", 1);
        Person second = person("Second", 2);
        Person third = person("Third", 3);
        list.addItem(first);
        list.addItem(second);
        list.addItem(third);
        assertEquals(Arrays.asList(kept, first, second, third), list.getItems());
    }
}
