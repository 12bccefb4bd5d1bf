/*
 * Identifies a fruit by its name alone, so two fruits with the same name have equal keys; getCopy
 * builds a new Fruit that keeps only the name.
 */
package com.torriren.common.eis.xml;

import com.torriren.common.eis.model.impl.AbstractStorable;
import com.torriren.common.object.KeyBuilder;

/**
 * A storable of the tests' own, keyed by its name.
 */
public class Fruit extends AbstractStorable {

    private String name;

    public Fruit() {
    }

    public Fruit(String fruitName) {
        name = fruitName;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object[] getKey() {
        return KeyBuilder.buildKey(new Object[] {name});
    }

    @Override
    public Object getCopy() {
        return new Fruit(name);
    }
}
