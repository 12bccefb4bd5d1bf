/*
 * A storable test record keyed by its name alone, as a one-part array. A copy keeps only the name,
 * not the row id or record state.
 */
package com.torriren.common.eis;

import com.torriren.common.eis.model.impl.AbstractStorable;
import com.torriren.common.object.KeyBuilder;

/**
 * A storable of the tests' own, keyed by its name.
 */
public class Item extends AbstractStorable implements Named {

    private String name;

    public Item() {
    }

    public Item(String itemName) {
        name = itemName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object[] getKey() {
        return KeyBuilder.buildKey(new Object[] {name});
    }

    @Override
    public Object getCopy() {
        return new Item(name);
    }
}

/**
 * Lets a DAO be registered under an interface rather than under Item itself.
 */
interface Named {
    String getName();
}
