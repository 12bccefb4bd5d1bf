package com.torriren.common.model.impl.dataaccessor;

import com.torriren.common.model.ModelObject;

/**
 *
 * Class ModelAccessor
 *
 * Access data via ModelObject
 *
 */
public final class ModelAccessor implements DataAccessor {

  private ModelObject modelObject;
  private String propertyName;

  /**
   * Data accessor for children under the management of a ModelObject.
   *
   * @param modelObj
   *          ModelObject
   * @param propName
   *          String
   */
  public ModelAccessor(final ModelObject modelObj, final String propName) {
    // Only the name is kept, so each call looks the property up on the model object again and sees
    // its current value.
    modelObject = modelObj;
    propertyName = propName;
  }

  /**
   * set
   *
   * @param propertyValue Object
   */
  public void set(final Object propertyValue) {

    // All four operations delegate to the model by property name. The model handles string
    // conversion.
    modelObject.set(propertyName, propertyValue);

  }

  /**
   * setFromString
   *
   * @param propertyValue String
   */
  public void setFromString(final String propertyValue) {

    modelObject.setFromString(propertyName, propertyValue);

  }

  /**
   * get
   *
   * @return Object
   */
  public Object get() {

    return modelObject.get(propertyName);

  }

  /**
   * getAsString
   *
   * @return String
   */
  public String getAsString() {

    return modelObject.getAsString(propertyName);

  }

}
