/*
 * Builds commons-httpclient GET and POST requests, either form-encoded or multipart, and runs each
 * one on the ThreadUtil pool. Every public method returns false without queuing when the URL is
 * null or empty. It returns true once the request is handed to the pool, which does not mean it
 * was sent. AsyncThread then executes the request with a fresh HttpClient and attaches the session
 * cookie through SessionUtil, recording it again afterwards. It reads the body as the chosen
 * result type and reports back through the handler, passing along the caller's cookie object.
 */
package com.syderio.common.http;

import com.syderio.common.ThreadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class QAsyncHttpClient {
	public static final int RESULT_STRING = 1;
	public static final int RESULT_STREAM = 2;
	public static final int RESULT_BYTES = 3;
	/**
	 * Socket read timeout in milliseconds, applied to the GET and form POST requests; the
	 * multipart methods do not set it.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;

	public boolean httpGet(String url, String queryString,QAsyncHandler asyncHandler,
			Object cookie) {
		return httpGet(url, queryString, asyncHandler, cookie, RESULT_STRING);
	}
	public boolean httpGet(String url, String queryString,QAsyncHandler asyncHandler,
			Object cookie, int resultType) {
		boolean queued = false;
		if (url != null && !url.equals("")) {
			// The query is appended as given after a question mark, with no encoding here; for
			// example path plus a=1 gives path?a=1.
			if(queryString != null && !queryString.equals("")) {
				url += "?"+queryString;
			}
			GetMethod httpget = new GetMethod(url);
			httpget.setFollowRedirects(true);
			httpget.getParams().setParameter("http.socket.timeout", new Integer(CONNECTION_TIMEOUT));
			ThreadUtil.execute(new AsyncThread(httpget,asyncHandler,cookie,resultType));
			queued = true;
		}
		return queued;
	}
	
	public boolean httpPost(String url,String queryString,QAsyncHandler asyncHandler,Object cookie) {
		return httpPost(url,queryString,asyncHandler,cookie,RESULT_STRING);
	}
	public boolean httpPost(String url,String queryString,QAsyncHandler asyncHandler,Object cookie,int resultType) {
		boolean queued = false;
		if (url != null && !url.equals("")) {
			PostMethod httppost = new PostMethod(url);
			httppost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
			httppost.getParams().setParameter("http.socket.timeout", new Integer(CONNECTION_TIMEOUT));
			if(queryString != null && !queryString.equals("")) {
				// Here the query goes into the form body instead of the URL: it is split into
				// name/value pairs and each one is added as a POST parameter.
				List<NameValuePair> listParam = QHttpUtil.splitQuery(queryString);
				httppost.addParameters(listParam.toArray(new NameValuePair[] {}));
			}
			ThreadUtil.execute(new AsyncThread(httppost, asyncHandler, cookie,resultType));
			queued = true;
		}
		return queued;
	}

	public boolean httpPost(String url,Map<String,String> data,QAsyncHandler asyncHandler,Object cookie,int resultType) {
		boolean queued = false;
		if (url != null && !url.equals("")) {
			PostMethod httppost = new PostMethod(url);
			httppost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
			httppost.getParams().setParameter("http.socket.timeout", new Integer(CONNECTION_TIMEOUT));
			
			// A null map adds no parameters.
			if(data != null){
				for (Map.Entry<String, String> entry : data.entrySet()) {
					httppost.addParameter(entry.getKey(), entry.getValue());
				}
			}
			ThreadUtil.execute(new AsyncThread(httppost, asyncHandler, cookie,resultType));
			queued = true;
		}
		return queued;
	}
	
	public boolean httpPostWithFile(String url,String queryString,List<QParameter> files,QAsyncHandler asyncHandler,Object cookie) {
		boolean queued = false;
		if (url != null && !url.equals("")) {
			// The query travels twice: it is appended to the URL here and is sent again below as
			// decoded text parts of the multipart body.
			if(queryString != null && !queryString.equals("")) {
				url+="?"+queryString;
			}
			PostMethod filePost = new PostMethod(url);
			List<QParameter> listParams = QHttpUtil.getQueryParameters(queryString == null ? "" : queryString);
			
			// Sized to hold exactly one part per query parameter plus one per file, filled in that
			// order.
			int size = listParams.size() + (files==null?0:files.size());
			Part[] array = new Part[size];
			int index = 0;
			for(Iterator<QParameter> it = listParams.iterator();it.hasNext();) {
				QParameter qp = it.next();
				array[index++] = new StringPart(qp.mName,QHttpUtil.formParamDecode(qp.mValue),"UTF-8");
			}
			try {
				if (files != null) {
					for(Iterator<QParameter> it = files.iterator();it.hasNext();) {
						QParameter qp = it.next();
						File file = new File(qp.mValue);
						array[index++] = new FilePart(qp.mName,file.getName(),file,QHttpUtil.getContentType(file),"UTF-8");
					}
				}
			} catch(FileNotFoundException e) {
				e.printStackTrace();
				// A missing file ends the call with false before anything is queued.
				return false;
			}
			
			filePost.setRequestEntity(new MultipartRequestEntity(array,filePost.getParams()));
			// Uses the constructor without a result type, so the response arrives as a String.
			ThreadUtil.execute(new AsyncThread(filePost, asyncHandler, cookie));
			queued = true;
		}
		return queued;
	}
	
	public boolean httpPostWithFile2(String url,String queryString,List<QBytesParameter> files,QAsyncHandler<?> asyncHandler,Object cookie) {
		boolean queued = false;
		
		if (url != null && !url.equals("")) {
			if(queryString != null && !queryString.equals("")) {
				url+="?"+queryString;
			}
			PostMethod filePost = new PostMethod(url);
			List<QParameter> listParams = QHttpUtil.getQueryParameters(queryString == null ? "" : queryString);
			
			int size = listParams.size() + (files==null?0:files.size());
			Part[] array = new Part[size];
			int index = 0;
			for(Iterator<QParameter> it = listParams.iterator();it.hasNext();) {
				QParameter qp = it.next();
				array[index++] = new StringPart(qp.mName,QHttpUtil.formParamDecode(qp.mValue),"UTF-8");
			}
			if (files != null) {
				for(Iterator<QBytesParameter> it = files.iterator();it.hasNext();) {
					QBytesParameter qp = it.next();
					ByteArrayPartSource bss = new ByteArrayPartSource(qp.mName, qp.mValue);
					// Each entry's name serves as the file name, and the content type is looked up
					// as if the file were a PNG; for example the name avatar is looked up as
					// avatar.png.
					array[index++] = new FilePartNoCharset(bss.getFileName(),bss,QHttpUtil.getContentType(bss.getFileName()+".png"),"UTF-8");
				}
			}
			
			filePost.setRequestEntity(new MultipartRequestEntity(array,filePost.getParams()));
			ThreadUtil.execute(new AsyncThread(filePost, asyncHandler, cookie));
			queued = true;
		}
		return queued;
	}
	
	/**
	 * Runs as a plain Runnable on a pool thread rather than as its own thread. Each instance
	 * serves one request, because run clears both the handler and the method.
	 */
	class AsyncThread extends Thread {
		private HttpMethod mHttpMethod;
		private QAsyncHandler mAsyncHandler;
		private Object mCookie;
		private int resultType = RESULT_STRING;
		public AsyncThread(HttpMethod method,QAsyncHandler handler,Object cookie) {
			mHttpMethod = method;
			mAsyncHandler = handler;
			mCookie = cookie;
		}
		public AsyncThread(HttpMethod method,QAsyncHandler handler,Object cookie,int resultType) {
			mHttpMethod = method;
			mAsyncHandler = handler;
			mCookie = cookie;
			this.resultType = resultType;
		}

		@Override
		public void run() {
			HttpClient httpclient = new HttpClient();
			QAsyncHandler handler = mAsyncHandler;
			// Read once into a local and cleared, so this object no longer holds the handler while
			// the request is in progress.
			mAsyncHandler = null;
			mHttpMethod.setRequestHeader("Connection", "close");
			mHttpMethod.getParams().setContentCharset("utf-8");
			SessionUtil.attachSession(httpclient, mHttpMethod);
			int statusCode;
			Object result = null;
			try {
				statusCode = httpclient.executeMethod(mHttpMethod);
				// A non-200 status is only logged; the body is still read and onCompleted still
				// receives the code.
				if (statusCode != HttpStatus.SC_OK) {
					System.err.println("HttpMethod failed: "+ mHttpMethod.getStatusLine());
				}
				
				// For any unknown type no body is read, and result stays null. RESULT_STREAM and
				// RESULT_BYTES yield a byte array.
				if (resultType == RESULT_STRING) {
					result = mHttpMethod.getResponseBodyAsString();
				} else if(resultType == RESULT_STREAM || resultType == RESULT_BYTES) {
					result = mHttpMethod.getResponseBody();						
				}
				// Records the session cookie only when both the request and the body read
				// succeeded.
				SessionUtil.restoreSession(httpclient);
			} catch (HttpException e) {
				e.printStackTrace();
				// Protocol and I/O failures go to onThrowable and skip onCompleted; the connection
				// is still released in finally.
				if (handler != null)
					handler.onThrowable(e, mCookie);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				if (handler != null)
					handler.onThrowable(e, mCookie);
				return;
			} finally {
				mHttpMethod.releaseConnection();
				mHttpMethod = null;
			}
			// Reached only when no exception was thrown, so statusCode is set; by this point the
			// connection has already been released.
			if(handler != null)
				handler.onCompleted(statusCode, result, mCookie);
		}
	}
}
