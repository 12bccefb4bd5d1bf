package com.torriren.common.model.impl.dataaccessor;

/**
 * Interface DataAccessor
 * Access data via a ModelObject, a field, getter/setter methods or a list
 * index. DataAccessor 'know' how to set/retrieve data.
 *
 */
public interface DataAccessor {
  /**
   * Writes through to the underlying data; nothing is cached by accessors.
   */
  void set(Object propertyValue);


  void setFromString(String propertyValue);


  Object get();


  String getAsString();
}
