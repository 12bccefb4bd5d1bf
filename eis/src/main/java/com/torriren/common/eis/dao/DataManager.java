package com.torriren.common.eis.dao;

/**
 * Marker interface for managers of data access objects.
 */
public interface DataManager {  
}
