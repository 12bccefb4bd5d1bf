package com.torriren.common.model.impl;

/**
 * Model handler which detects get/set property methods using existing field name converted to camel case.
 *
 * <p>Rules for detection of get/set property methods:
 * <ul>
 *   <li>A method for retrieving a property value should be named as get[Property].</li>
 *   <li>A method for setting a property value should be named as set[Property].</li>
 *   <li>[Property] name should match an existing Model field name when returned as camel case.</li>
 *   <li>Set property methods should allow only 1 argument.</li>
 *   <li>Set property method parameter type should be General or [Property] type.</li>
 *   <li>Get property method parameter type should match [Property] type.</li>
 * </ul>
 * <i>General Type</i> meaning:<br/>
 * AbstractModelObject - for Model Objects.<br/>
 * Model of primitives, String and Date objects as String.<br/>
 * Map, List, Arrays using String as item type.
 *
 */
public final class MethodReflectionModelHandler extends AbstractMethodReflectionModelHandler {

}
