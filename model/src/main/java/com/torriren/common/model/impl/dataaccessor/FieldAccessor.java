package com.torriren.common.model.impl.dataaccessor;

import com.torriren.common.conversion.ConverterTool;

import java.lang.reflect.Field;

/**
 * Access data via a field of the parent object
 */
public final class FieldAccessor implements DataAccessor {
  /**
   * One converter instance is shared by every FieldAccessor; all reads and writes on the field go
   * through it.
   */
  private static final ConverterTool CONVERTER = ConverterTool.getInstance();

  private Object parentObject;
  private Field childField;

  /**
   *
   * @param parentObj Object
   * @param childFld Field
   */
  public FieldAccessor(final Object parentObj, final Field childFld) {
    // Neither argument is checked here, so a null parent or a field of another class only shows up
    // when the converter is used.
    parentObject = parentObj;
    childField = childFld;
  }

  /**
   * set
   *
   * @param propertyValue Object
   */
  public void set(final Object propertyValue) {

    CONVERTER.set(childField, parentObject, propertyValue);

  }

  /**
   * setFromString
   *
   * @param propertyValue String
   */
  public void setFromString(final String propertyValue) {

    CONVERTER.setFromString(childField, parentObject, propertyValue);

  }

  /**
   * get
   *
   * @return Object
   */
  public Object get() {

    return CONVERTER.get(childField, parentObject);

  }

  /**
   * getAsString
   *
   * @return String
   */
  public String getAsString() {

    return CONVERTER.getAsString(childField, parentObject);

  }

}
