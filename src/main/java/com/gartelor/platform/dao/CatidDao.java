/*
 * Data-access object for CatidInfo rows; all query and update behaviour comes from BaseDao.
 */
package com.gartelor.platform.dao;

import com.gartelor.model.CatidInfo;
import com.gartelor.orm.BaseDao;

public class CatidDao extends BaseDao<CatidInfo> {

}
