/*
 * Test entity keyed by its title: getKey wraps the title through KeyBuilder, matching the key
 * field the test DAO names, and getCopy builds a new Book from title and pages.
 */
package com.torriren.common.hibernate;

import com.torriren.common.eis.model.impl.AbstractStorable;
import com.torriren.common.object.KeyBuilder;

/**
 * A storable of the tests' own, keyed by its title and mapped in Book.hbm.xml.
 */
public class Book extends AbstractStorable implements Titled {

    private String title;
    private int pages;

    public Book() {
    }

    public Book(String bookTitle) {
        title = bookTitle;
    }

    public Book(String bookTitle, int bookPages) {
        title = bookTitle;
        pages = bookPages;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Object[] getKey() {
        return KeyBuilder.buildKey(new Object[] {title});
    }

    @Override
    public Object getCopy() {
        return new Book(title, pages);
    }
}

/**
 * Lets a DAO be built for an interface that Book implements.
 */
interface Titled {
    String getTitle();
}
