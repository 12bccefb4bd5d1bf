package com.torriren.common.model.impl.dataaccessor;

import com.torriren.common.conversion.ConverterTool;

import java.lang.reflect.Method;

/**
 *
 * Class MethodAccessor
 *
 * Access data via getter and setter methods
 *
 */
public final class MethodAccessor implements DataAccessor {

  /**
   * One converter instance is shared by every MethodAccessor.
   */
  private static final ConverterTool CONVERTER = ConverterTool.getInstance();

  private Object parentObject;
  private Method getterMethod;
  private Method setterMethod;

  /**
   * Data accessor for childs
   *
   * @param parentObj
   *          Object
   * @param childGetterMethod
   *          Method
   * @param childSetterMethod
   *          Method
   */
  public MethodAccessor(final Object parentObj,
                        final Method childGetterMethod,
                        final Method childSetterMethod) {

    // The set methods use only the setter and the get methods only the getter. Neither method is
    // checked against parentObj or against the other.
    parentObject = parentObj;
    getterMethod = childGetterMethod;
    setterMethod = childSetterMethod;
  }

  /**
   * set
   *
   * @param propertyValue Object
   */
  public void set(final Object propertyValue) {

    CONVERTER.set(setterMethod, parentObject, propertyValue);

  }

  /**
   * setFromString
   *
   * @param propertyValue String
   */
  public void setFromString(final String propertyValue) {

    CONVERTER.setFromString(setterMethod, parentObject, propertyValue);

  }

  /**
   * get
   *
   * @return Object
   */
  public Object get() {

    return CONVERTER.get(getterMethod, parentObject);

  }

  /**
   * getAsString
   *
   * @return String
   */
  public String getAsString() {

    return CONVERTER.getAsString(getterMethod, parentObject);

  }

}
