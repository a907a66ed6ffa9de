/*
 * Data-access object for UserSearchHistoryInfo rows; all behaviour comes from BaseDao.
 */
package com.gartelor.platform.dao;

import com.gartelor.model.UserSearchHistoryInfo;
import com.gartelor.orm.BaseDao;

public class UserSearchHistoryDao extends BaseDao<UserSearchHistoryInfo>{

}
