/*
 * Resolves a property path on a model to a DataAccessor through getter and setter methods found by
 * reflection. getDataAccessor parses the path, finds a get- or is-prefixed getter and a matching
 * setter on the parent's class or its superclasses, calls the getter to learn the value's runtime
 * type, and picks a route: a nested ModelObject goes to a ModelAccessor, a List to an index or id
 * lookup, and any other value is either recursed into or wrapped in a MethodAccessor. A missing
 * setter is allowed, while a missing getter raises an exception that is logged, leaving the result
 * null.
 */
package com.torriren.common.model.impl;

import com.torriren.common.conversion.ConverterTool;
import com.torriren.common.model.ModelObject;
import com.torriren.common.model.impl.dataaccessor.DataAccessor;
import com.torriren.common.model.impl.dataaccessor.ListAccessor;
import com.torriren.common.model.impl.dataaccessor.MethodAccessor;
import com.torriren.common.model.impl.dataaccessor.ModelAccessor;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 *     This handler looks for getter and setter methods on
 *     the model classes and uses reflection to access
 *     the values of model objects.
 * </p>
 * <p>
 *     This uses method calls to retrieve the values on
 *     the model objects. It does not require an
 *     annotation.
 * </p>
 *
 *
 */
public abstract class AbstractMethodReflectionModelHandler extends AbstractReflectionModelHandler  {

    private static final ConverterTool CONVERTER = ConverterTool.getInstance();

    private static final Logger LOG = Logger.getLogger(AbstractMethodReflectionModelHandler.class);

    /**
     * Prefixes joined to the capitalised property name; for "name" they give getName, isName and
     * setName.
     */
    private static final String GET = "get";
    private static final String IS = "is";
    private static final String SET = "set";

    protected AbstractMethodReflectionModelHandler() {
    }

    /**{@inheritDoc}*/
    @Override
    protected final DataAccessor getDataAccessor(ModelObject model, Object parentObject,
                                                 String propertyName) {
        // Errors anywhere in the lookup, including a missing getter, are caught and logged, so a
        // path that cannot be resolved yields null.
        DataAccessor dataAccessor = null;
        PropertyHolder propertyHolder = parsePropertyName(model, propertyName);
        try {
            MethodHolder methodHolder  = getMethodHolder(parentObject.getClass(), propertyHolder.getPropertyName());
            Method method = methodHolder.getGetter();
            Class type;

            // The getter runs here only to choose the type: the runtime class of the value when it
            // is non-null, otherwise the declared return type. So a getter declared as Object that
            // returns a List is handled as a list, and the getter may run again inside the chosen
            // branch.
            final Object getObject = CONVERTER.get(method, parentObject);
            if (getObject == null) {
                type =  method.getReturnType();
            } else {
                type = getObject.getClass();
            }
            LOG.debug("Type =" + type.getName());
            // A ModelObject value is handed to that model only when more path follows; otherwise
            // it ends in a MethodAccessor.
            if (ModelObject.class.isAssignableFrom(type) && propertyHolder.getSubPropertyName() != null) {
                dataAccessor = getModelAccessor(methodHolder.getGetter(), parentObject, propertyHolder);
            } else if (List.class.isAssignableFrom(type)) {
                dataAccessor = getListAccessor(model, methodHolder.getGetter(), methodHolder.getSetter(), parentObject, propertyHolder);
            } else {
                dataAccessor = getMethodAccessor(model, methodHolder.getGetter(), methodHolder.getSetter(),  parentObject, propertyHolder);
            }
        } catch (Exception ex) {
            LOG.error("Failed to get " + propertyName, ex);
        }
        return dataAccessor;
    }

    private DataAccessor getModelAccessor(Method mthd, Object parentObject,
                                          PropertyHolder propertyHolder)
            throws Exception {
        ModelObject modelObj = (ModelObject) mthd.invoke(parentObject);
        return new ModelAccessor(modelObj, propertyHolder.getSubPropertyName());
    }

    /**
     * Uses the same indexing rules as the field handler: no index string means the list is a plain
     * property, and an index of -1 or less starts a search in which each element's getter for the
     * id property is called and its String result compared with equals.
     */
    private DataAccessor getListAccessor(ModelObject model, Method getterMethod, 
                                         Method setterMethod, Object parentObject, PropertyHolder propertyHolder)
            throws Exception {
        DataAccessor dataAccessor = null;
        List list = (List) getterMethod.invoke(parentObject);
        if (propertyHolder.getIndexString() == null) {
            dataAccessor = getMethodAccessor(model, getterMethod, setterMethod, parentObject, propertyHolder);
        } else {
            int index = -1;
            if (propertyHolder.getIndex() <= -1) {
                final String idxFieldName = propertyHolder.getPropertyId();
                LOG.debug("using field name:[" + idxFieldName + "]");
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    LOG.debug("Examining " + obj);

                    // No parameter types are passed, so only a no-argument method named get plus
                    // the capitalised id name can match; is-prefixed getters are not tried for
                    // ids.
                    final Method subMethod = resolveMethod(idxFieldName, GET, obj.getClass());
                    final String id = (String) subMethod.invoke(obj);
                    if (id.equals(propertyHolder.getIndexString())) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = propertyHolder.getIndex();
            }
            if (propertyHolder.getSubPropertyName() == null) {
                // Without a sub-property the accessor addresses the list slot, with the type taken
                // from getListType on the getter; otherwise the element becomes the parent for the
                // rest of the path.
                Class listType = getListType(getterMethod);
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
     * When more path follows, the getter's value is read through the converter and the lookup
     * recurses into it; for the last segment the MethodAccessor holds both methods, and the setter
     * may be null.
     */
    private DataAccessor getMethodAccessor(ModelObject model, Method getterMethod, 
                                           Method setterMethod, Object parentObject, PropertyHolder propertyHolder) {
        DataAccessor dataAccessor;
        if (propertyHolder.getSubPropertyName() != null) {
            Object childObject = CONVERTER.get(getterMethod, parentObject);
            dataAccessor = getDataAccessor(model, childObject, propertyHolder
                    .getSubPropertyName());
        } else {
            dataAccessor = new MethodAccessor(parentObject, getterMethod, setterMethod);
        }
        return dataAccessor;
    }

    /**
     * Turns a failed lookup into a MethodReflectionModelHandlerException, which getDataAccessor
     * catches and logs.
     */
    private MethodHolder getMethodHolder(final Class clazz, final String propertyName) throws MethodReflectionModelHandlerException {
        LOG.debug("Looking for " + propertyName);
        final MethodHolder result = resolveMethods(clazz, propertyName);
        if (result == null) {
            throw new MethodReflectionModelHandlerException("The methods for " + propertyName + " cannot be found");
        }
        return result;
    }

    /**
     * get is tried before is, so a class with both getActive and isActive uses getActive. The
     * setter must take exactly the getter's return type: for a getter returning int, a
     * setName(Integer) is not found and the holder keeps a null setter.
     */
    private MethodHolder resolveMethods(Class clazz, String propertyName) {
        Method getterMethod = resolveMethod(propertyName, GET, clazz);
        if (getterMethod == null) {
            getterMethod = resolveMethod(propertyName, IS, clazz);
        }

        MethodHolder holder = null;
        if (getterMethod != null) {
            final Method setterMethod = resolveMethod(propertyName, SET, clazz, getterMethod.getReturnType());
            if (setterMethod == null) {
                LOG.debug("Unable to find set method for property " + propertyName);
            }
            holder = new MethodHolder(getterMethod, setterMethod);
        }
        return holder;
    }

    /**
     * Only the first character is upper-cased, so "firstName" with "set" gives setFirstName; the
     * property name must be non-empty for the first-character access.
     */
    private Method resolveMethod(String propertyName, String prefix, Class clazz, Class... clazzParams) {
        final StringBuilder sb = new StringBuilder(prefix);
        final char[] c = propertyName.toCharArray();
        c[0] = Character.toUpperCase(c[0]);
        sb.append(c);
        final String methodName = sb.toString();

        Method method = searchMethod(methodName, clazz, clazzParams);
        if (method != null) {
            // Found methods are made accessible so private or protected getters and setters can
            // still be invoked.
            method.setAccessible(true);
        }
        return method;
    }

    /**
     * getDeclaredMethod looks at one class only, so a miss recurses to the superclass with the
     * same parameter types; once the chain passes Object the class is null and the result is null.
     */
    private Method searchMethod(String methodName, Class clazz, Class... clazzParams) {
        Method result = null;
        if (clazz != null) {
            try {
                result = clazz.getDeclaredMethod(methodName, clazzParams);
            } catch (Exception ex) {
                result =  searchMethod(methodName, clazz.getSuperclass(), clazzParams);
            }
        }
        return result;
    }


    /**
     * Pairs the getter found for a property with its setter, which is null when no matching setter
     * exists.
     */
    private static final class MethodHolder {

        private Method getterMethod;
        private Method setterMethod;

        private MethodHolder(final Method getter, final Method setter) {
            getterMethod  = getter;
            setterMethod = setter;
        }

        private Method getGetter() {
            return getterMethod;
        }

        private Method getSetter() {
            return setterMethod;
        }

    }
}
