package com.torriren.common.model.impl.dataaccessor;

import com.torriren.common.conversion.ConverterTool;

import java.util.List;

/**
 * Access data via an index of a list; negative indexes are ignored
 */
public final class ListAccessor implements DataAccessor {
  private static final ConverterTool CONVERTER = ConverterTool.getInstance();

  private List list;
  private int index;
  /**
   * Element type handed to the converter when turning list values to and from strings.
   */
  private final Class type;

  /**
   *
   * @param lst
   *          List
   * @param ix
   *          int
   * @param listType
   *          Class
   */
  public ListAccessor(final List lst, final int ix, final Class listType) {
    list = lst;
    index = ix;
    type = listType;
  }

  /**
   * set
   *
   * @param propertyValue Object
   */
  public void set(final Object propertyValue) {
    // A negative index makes set a no-op. Otherwise the list is first padded with nulls, e.g. size
    // 2 and index 4 adds three nulls, so list.set stays in range.
    if (index > -1) {
      while (list.size() < index + 1) {
        list.add(null);
      }
      list.set(index, propertyValue);
    }
  }

  /**
   * setFromString
   *
   * @param propertyValue String
   */
  public void setFromString(final String propertyValue) {
    // Same padding as set, so the converter writes into an existing slot.
    if (index > -1) {
      while (list.size() < index + 1) {
        list.add(null);
      }
      CONVERTER.setFromString(list, type, index, propertyValue);
    }
  }

  /**
   * get
   *
   * @return Object
   */
  public Object get() {
    Object result;
    // get does not pad: an index at or past the end throws from List.get.
    if (index > -1) {
      result = list.get(index);
    } else {
      result = null;
    }
    return result;
  }

  /**
   * getAsString
   *
   * @return String
   */
  public String getAsString() {
    String result = null;
    // A negative index yields null.
    if (index > -1) {
      result = CONVERTER.getAsString(list, type, index);
    }
    return result;
  }

  public Class getType() {
    return type;
  }

}
