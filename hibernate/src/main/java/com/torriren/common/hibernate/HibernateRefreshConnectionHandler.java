/*
 * Marks the EIS refresh-connection handler type for Hibernate use, adding no methods of its own.
 */
package com.torriren.common.hibernate;

import com.torriren.common.eis.service.EisRefreshConnectionHandler;

public interface HibernateRefreshConnectionHandler extends EisRefreshConnectionHandler
{
}
