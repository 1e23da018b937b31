/*
 * Keeps one JSESSIONID cookie per domain in a static map shared by all requests, so a session
 * carries over between the fresh HttpClient instances that separate requests use.
 */
package com.syderio.common.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;

public class SessionUtil {
	private static Map<String,Cookie> sesssionMap = new ConcurrentHashMap<String,Cookie>();

	public static void restoreSession(HttpClient http) {
		Cookie[] cks = http.getState().getCookies();
		for(Cookie ck:cks){
			if(ck.getName().equals("JSESSIONID")){
				// A later cookie for the same domain replaces the stored one.
				SessionUtil.sesssionMap.put(ck.getDomain(), ck);
				break;
			}
		}
	}
	
	public static void attachSession(HttpClient http,HttpMethod hm) {
		Cookie[] cks = http.getState().getCookies();
		boolean hasSession = false;
		for(Cookie ck:cks){
			if(ck.getName().equals("JSESSIONID")){
				hasSession = true;
				break;
			}
		}
		if(!hasSession){
			String url = null;
			try {
				url = hm.getURI().toString();
			} catch (URIException e) {
				// An unreadable URI leaves the request without a session cookie.
				return;
			}
			for (String i : sesssionMap.keySet()) {
				// Matches by substring anywhere in the whole URI, and the first stored domain
				// found wins.
				if(url.contains(i)){
					Cookie cookie = sesssionMap.get(i);
					http.getState().addCookie(cookie);
					break;
				}
			}
		}
	}
}
