/*
 * Resolves a property path on a model to a DataAccessor by reading declared fields through
 * reflection. getDataAccessor parses the path, finds the named field on the parent object's class
 * or a superclass, and picks a route by the field's type: a nested ModelObject gets a
 * ModelAccessor for the rest of the path, a List gets an index or id lookup, and any other field
 * either recurses into its value or ends in a FieldAccessor. Each recursion passes a child object
 * back into getDataAccessor with the sub-property name as the new path.
 */
package com.torriren.common.model.impl;

import com.torriren.common.conversion.ConverterTool;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.impl.dataaccessor.DataAccessor;
import com.torriren.common.model.impl.dataaccessor.FieldAccessor;
import com.torriren.common.model.impl.dataaccessor.ListAccessor;
import com.torriren.common.model.impl.dataaccessor.ModelAccessor;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * This handler uses reflection on the Fields of the class.
 * </p>
 * <p>
 * It will access private and public fields and if the
 * fields are private it will call setAccessible to true.
 * </p>
 * <p>
 * It will look for members on the super class if it cant find the member
 * on the lowlevel class.
 * </p>
 * <p>
 * If the field is a collection type then the type specifier
 * must be explicitly specified on the field.
 * </p>
 * <p>
 * If a list is encountered in the path then the propertyID
 * should be used to access into the list.
 * </p>
 *
 */
public abstract class AbstractFieldReflectionModelHandler extends AbstractReflectionModelHandler {

    private static final Logger LOG = Logger
            .getLogger(AbstractFieldReflectionModelHandler.class);
    private static final ConverterTool CONVERTER = ConverterTool.getInstance();

    /**
     * Any exception during lookup is logged and the result stays null, so callers get null rather
     * than an exception for a path that cannot be resolved.
     */
    @Override
    protected final DataAccessor getDataAccessor(
            ModelObject model, Object parentObject, String propertyName) {
        DataAccessor dataAccessor = null;
        PropertyHolder propertyHolder = parsePropertyName(model, propertyName);
        try {
            Field fld;
            fld = getField(parentObject.getClass(), propertyHolder.getPropertyName());
            // Private fields are made accessible before they are read, here for the field itself
            // and later for id fields in list lookups.
            fld.setAccessible(true);

            LOG.debug("Type =" + fld.getType().getName());
            // A ModelObject field is handed to that model only when more path follows; with no
            // sub-property it falls through to a FieldAccessor on the field itself.
            if (ModelObject.class.isAssignableFrom(fld.getType())
                    && propertyHolder.getSubPropertyName() != null) {
                dataAccessor = getModelAccessor(fld, parentObject, propertyHolder);
            } else if (List.class.isAssignableFrom(fld.getType())) {
                dataAccessor = getListAccessor(model, fld, parentObject, propertyHolder);
            } else {
                dataAccessor = getFieldAccessor(model, fld, parentObject, propertyHolder);
            }
        } catch (Exception ex) {
            LOG.error("Failed to get " + propertyName, ex);
        }
        return dataAccessor;
    }

    /**
     * Wraps searchField, turning its null result into a NoSuchFieldException whose message names
     * the field and the class searched.
     */
    private Field getField(Class clazz, String propertyName)
            throws NoSuchFieldException {
        LOG.debug("Looking for " + propertyName);
        Field result = searchField(clazz, propertyName);
        if (result == null) {
            final String msg = "Field '" + propertyName + "' " + clazz;
            throw new NoSuchFieldException(msg);
        }
        return result;
    }

    /**
     * getDeclaredField sees only one class's own fields, so a miss retries on the superclass; once
     * the chain runs past Object the class is null and the search ends with null.
     */
    private Field searchField(Class clazz, String propertyName) {
        Field result = null;
        if (clazz != null) {
            try {
                result = clazz.getDeclaredField(propertyName);
            } catch (Exception ex) {
                result =  searchField(clazz.getSuperclass(), propertyName);
            }
        }
        return result;
    }

    private DataAccessor getModelAccessor(Field fld, Object parentObject,
            PropertyHolder propertyHolder) throws Exception {
        ModelObject modelObj = (ModelObject) fld.get(parentObject);
        return new ModelAccessor(modelObj, propertyHolder.getSubPropertyName());
    }

    /**
     * With no index string the list field is treated as a plain field. A non-negative index is
     * used as given; an index of -1 or less means the index string is matched against the id field
     * named by getPropertyId on each element, and the first equal element's position is used.
     */
    private DataAccessor getListAccessor(ModelObject model, Field fld,
            Object parentObject, PropertyHolder propertyHolder)
            throws Exception {
        DataAccessor dataAccessor = null;
        List list = (List) fld.get(parentObject);
        if (propertyHolder.getIndexString() == null) {
            dataAccessor = getFieldAccessor(model, fld, parentObject, propertyHolder);
        } else {
            int index = -1;
            if (propertyHolder.getIndex() <= -1) {
                final String idxFieldName = propertyHolder.getPropertyId();
                LOG.debug("using field name:[" + idxFieldName + "]");
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    LOG.debug("Examining " + obj);

                    Field subField = searchField(obj.getClass(), idxFieldName);
                    subField.setAccessible(true);
                    // The id field is cast to String and compared with compareTo, so elements must
                    // hold a non-null String in that field.
                    String id = (String) subField.get(obj);
                    if (id.compareTo(propertyHolder.getIndexString()) == 0) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = propertyHolder.getIndex();
            }
            // Without a sub-property the accessor addresses the list slot itself, with the type
            // taken from getListType on the field; otherwise the chosen element becomes the parent
            // for the remaining path.
            if (propertyHolder.getSubPropertyName() == null) {
                Class listType = getListType(fld);
                dataAccessor = new ListAccessor(list, index, listType);
            } else {
                Object childObject = list.get(index);
                dataAccessor = getDataAccessor(model, childObject, propertyHolder
                        .getSubPropertyName());
            }
        }
        return dataAccessor;
    }

    /**
     * When more path follows, the field's value is read through the converter and the lookup
     * recurses into it; for the last segment a FieldAccessor binds the field to its owning object.
     */
    private DataAccessor getFieldAccessor(ModelObject model, Field fld,
            Object parentObject, PropertyHolder propertyHolder) {
        DataAccessor dataAccessor;
        if (propertyHolder.getSubPropertyName() != null) {
            Object childObject = CONVERTER.get(fld, parentObject);
            dataAccessor = getDataAccessor(model, childObject, propertyHolder
                    .getSubPropertyName());
        } else {
            dataAccessor = new FieldAccessor(parentObject, fld);
        }
        return dataAccessor;
    }

}
