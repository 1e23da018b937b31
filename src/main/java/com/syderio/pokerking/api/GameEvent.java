/*
 * Holds one message from the game socket: its type, code, status and encrypted payload. The
 * payload is decrypted into JSON text and then parsed into a JSONObject, each step once and only
 * when first asked, and both results are kept. The result and error getters read their fields from
 * that parsed object.
 */
package com.syderio.pokerking.api;

import com.alibaba.fastjson.JSONObject;

public class GameEvent {
	public static final int STATUS_NOT_SENT = 900;
	public static final String WELCOME = "WELCOME";
	public static final String PING = "PING";
	public static final String SERVERSTOP = "SERVERSTOP";
	public static final String LOGINANOTHER = "LOGININANOTHER";
	public static final String GETTIME = "GETTIME";
	public static final String GETFRIENDS = "GETFRIENDS";
	
	public static final String NEW_MESSAGE = "NEWMSG";
	
	public static final String GET_MESSAGE = "MESSAGE";

	private int code = -1;
	private String type;
	private String json;
	private byte[] data;
	private int msgType;
	/**
	 * Defaults to 200; FailGameEvent overrides the getter with 900.
	 */
	private int status = 200;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	private boolean notify;

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Decrypts the data with AES.my_salt on the first call and caches the text; a subclass can
	 * override this to return fixed text without any data.
	 */
	public String getJson() {
		if (json == null) {
			json = new String(AES.decrypt(data, AES.my_salt));
		}
		return json;
	}
	
	public int getResult(){
		return getJsonObj().getIntValue("result");
	}
	
	public JSONObject getError(){
		return getJsonObj().getJSONObject("errorMsg");
	}
	public String getErrorCode(){
		return this.getError().getString("error");
	}

	private JSONObject obj;

	/**
	 * Parses the JSON from getJson once, so subclasses that override getJson are parsed the same
	 * way.
	 */
	public JSONObject getJsonObj() {
		if (obj == null) {
			obj = JSONObject.parseObject(getJson());
		}
		return obj;
	}
}
