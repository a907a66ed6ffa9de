/*
 * Requests every site record by issuing a GET on the site endpoint path.
 */
package com.gartelor.platform.api;

public class SiteApi extends BaseApi{
	final static private String url = "/siteapi/getAll";
	public void getAll(GartelorJsonHttpResponseHandler handler){
		client.get(getFullPath(url), handler);
	}
}
