package com.torriren.common.model.impl;

/**
 * Model handling using field reflection.
 *
 */
public final class FieldReflectionModelHandler extends AbstractFieldReflectionModelHandler {
}
