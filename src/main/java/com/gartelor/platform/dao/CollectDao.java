/*
 * Data access for CollectInfo rows, plus a check for whether one user already has a collect record
 * of a given type and target.
 */
package com.gartelor.platform.dao;

import com.gartelor.model.CollectInfo;
import com.gartelor.orm.BaseDao;

public class CollectDao extends BaseDao<CollectInfo> {
	public boolean hasCollect(int userId,int type,int targetId) {
		return firstOrDefault("userId=" + userId + 
				" and type=" + type + 
				" and targetId=" + targetId) != null;
	}
}
