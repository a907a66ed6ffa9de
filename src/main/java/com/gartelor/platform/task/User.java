/*
 * Local collect (favourite) and search history storage, always under user id 0. Collect rows go
 * through CollectDao, with the serialized item in the content column. The paged getCollects reads
 * one page of rows. Its callback overload runs that read on a new thread, deserializes each row
 * into a JSONArray and posts the result to the static Handler h. Search history rows go through
 * UserSearchHistoryDao and are read newest first.
 */
package com.gartelor.platform.task;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.io.SerializeHelper;
import com.gartelor.model.CollectInfo;
import com.gartelor.model.UserSearchHistoryInfo;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.dao.CollectDao;
import com.gartelor.platform.dao.UserSearchHistoryDao;

import java.util.List;

public class User {
	
	/**
	 * Length bounds are inclusive: 6 and 18 characters pass, 5 and 19 do not.
	 */
	static boolean checkPasswd(String passwd){
		return passwd!=null && passwd.length()>=6 && passwd.length()<=18;
	}
	public static void collect(int type,int targetId,String content){
		int userId = 0;
		CollectDao dao = new CollectDao();
		// Checking first keeps at most one row per user, type and target when the row is added
		// through this method.
		if(!dao.hasCollect(userId, type, targetId)){
			CollectInfo cinfo = new CollectInfo(userId, type, targetId);
			cinfo.setContent(content);
			dao.insertOrThrows(cinfo);
		}
	}
	public static void unCollect(int type,int targetId){
		int userId = 0;
		CollectDao dao = new CollectDao();
		dao.delete("userId="+userId+" and type="+type+" and targetId="+targetId);	
	}
	public static boolean hasCollect(int type,int targetId){
		int userId = 0;
		CollectDao dao = new CollectDao();
		return dao.hasCollect(userId, type, targetId);			
	}
	public static List<CollectInfo> getCollects(int type,int pageIndex,int pageSize){
		int userId=0;
		CollectDao dao = new CollectDao();
		// The limit is "offset,count" with 1-based pages, e.g. page 2 of size 15 gives "15,15".
		// Page 0 would give a negative offset.
		String limit = new StringBuilder().append((pageIndex-1)*pageSize).append(",").append(pageSize).toString();
		return dao.query(false, "userId="+userId+" and type="+type, null, null, null, limit);		
	}
	private static int g_c_type;
	private static int g_c_pageIndex;
	private static GartelorJsonHttpResponseHandler g_c_handler; 
	/**
	 * Handler() with no arguments binds to the Looper of the thread that initialises this class,
	 * so posted work runs on that thread; that thread must have a Looper.
	 */
	static Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			g_c_handler.onSuccess(msg.obj==null?null:(JSONArray)msg.obj);
		}			
	};
	public static void getCollects(int type,int pageIndex,int pageSize,GartelorJsonHttpResponseHandler handler){
		g_c_type = type;
		g_c_pageIndex = pageIndex;
		g_c_handler = handler;
		final int fType = type;
		final int fPageIndex = pageIndex;
		final GartelorJsonHttpResponseHandler fHandler = handler;
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Type 1 is read from stored type 2, and any other type from stored type 1. The
				// page size is fixed at 15.
				List<CollectInfo> infos = getCollects(fType==1?2:1, fPageIndex,15);
				final Message msg = new Message();
				if(infos==null || infos.size()==0){
					msg.obj = null;
					msg.arg1 = 0;
					msg.arg2 = 0;
				}else{
					JSONArray arr = new JSONArray();
					for(CollectInfo item : infos){
						// A row whose content fails to deserialize, or is not a JSONObject, throws
						// inside the try and is skipped, so one bad row does not lose the page.
						try{
							Object t = SerializeHelper.deserialize(item.getContent(), "UTF-8");
							if(t!=null)arr.add((JSONObject)t);
						}catch(Exception e){
							
						}
					}
					if(arr.size()==0){
						msg.obj = null;
						msg.arg1 = 0;
						msg.arg2 = 0;						
					}else{
						msg.obj = arr;
						msg.arg1 = fPageIndex;
						// With a full page of 15 rows, arg2 is one page beyond fPageIndex*15, e.g.
						// page 2 gives 45, otherwise 30. Only msg.obj reaches the callback.
						msg.arg2 = infos.size()==15?fPageIndex*15+15:fPageIndex*15;
					}
				}
				h.post(new Runnable(){
					@Override
					public void run() {
						// Runs on h's thread; null is delivered both when no rows exist and when
						// no row deserialized.
						fHandler.onSuccess(msg.obj==null?null:(JSONArray)msg.obj);
					}
				});
			}			
		}).start();
	}

	
	public static void addSearchHistory(String keywords){
		UserSearchHistoryInfo info = new UserSearchHistoryInfo();
		info.setUserId(0);
		info.setKeywords(keywords);
		info.setTime(System.currentTimeMillis());
		UserSearchHistoryDao dao = new UserSearchHistoryDao();
		dao.insert(info);
	}
	public static void clearSearchHistory(){
		UserSearchHistoryDao dao = new UserSearchHistoryDao();
		dao.delete("userid=0");
	}
	public static List<UserSearchHistoryInfo>  getSearchHistories(int top){
		UserSearchHistoryDao dao = new UserSearchHistoryDao();
		// Newest entries first, limited to top rows.
		return  dao.query(false, "userid=0", null, null, "time desc", String.valueOf(top));
	}
	

}
