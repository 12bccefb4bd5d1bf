/*
 * Holds plain fields that a field handler can reach directly and a method handler through getters
 * and setters: a name, an int age, a nested Person, a list of integers and a list of Line rows.
 * The two lists have getters but no setters and start empty, so path writes into them change the
 * live lists.
 */
package com.torriren.common.model.impl;

import com.torriren.common.model.ModelObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A model class of the tests' own, with fields and the getters and setters the method handler uses.
 */
public class Person extends AbstractModelObject {

    /**
     * A row whose code is fixed at construction and has no setter; only qty, which starts at 0,
     * can change.
     */
    public static class Line {
        private String code;
        private int qty;

        public Line(String lineCode) {
            code = lineCode;
        }

        public String getCode() {
            return code;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int value) {
            qty = value;
        }
    }

    private String name;
    private int age;
    private Person friend;
    /**
     * Never replaced; the getters return these same lists, so changes made through them show in
     * the fields.
     */
    private List<Integer> marks = new ArrayList<Integer>();
    private List<Line> lines = new ArrayList<Line>();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int value) {
        age = value;
    }

    public Person getFriend() {
        return friend;
    }

    public void setFriend(Person value) {
        friend = value;
    }

    public List<Integer> getMarks() {
        return marks;
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * Returns "code" for any property name; the tests rely on this to match a keyed index such as
     * lines['B'] against each row's code.
     */
    @Override
    public String resolveIndexFor(String propertyName) {
        return "code";
    }

    /**
     * Matches a non-null model whose age is at least minAge; the cast throws a ClassCastException
     * for a model that is not a Person.
     */
    static final class AgeFilter extends AbstractModelObject implements com.torriren.common.model.ModelFilter {
        private int minAge;

        AgeFilter(int min) {
            minAge = min;
        }

        @Override
        public boolean matches(ModelObject model) {
            return model != null && ((Person) model).getAge() >= minAge;
        }

        /**
         * Returns null for every property, so no index field is named for keyed paths.
         */
        @Override
        public String resolveIndexFor(String propertyName) {
            return null;
        }
    }
}
