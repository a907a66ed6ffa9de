/*
 * Data-access object for LocationTraceInfo rows; all behaviour comes from BaseDao.
 */
package com.gartelor.platform.dao;

import com.gartelor.model.LocationTraceInfo;
import com.gartelor.orm.BaseDao;

public class LocationTraceDao extends BaseDao<LocationTraceInfo> {

}
