package com.torriren.common.hibernate;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Interface defining the behaviour required for performing HibernateTemplate
 * save functions.
 */
public interface HibernateSaveHandler
{
   /**
    * Interface to method to save a new object of the specifed class.
    *
    * @param obj the object to save
    * @param hibernateTemplate the hibernate template used to perform the save
    * @return true of the save was successful false otherwise
    */
   boolean saveNew(Object obj, HibernateTemplate hibernateTemplate);

   /**
    * Interface to method of performing a hibernate save for an updated object.
    *
    * @param obj object to be saved.
    * @param hibernateTemplate the hibernate template used to perform the save
    * @return true of the save was successful false otherwise
    */
   boolean saveUpdated(Object obj, HibernateTemplate hibernateTemplate);
}
