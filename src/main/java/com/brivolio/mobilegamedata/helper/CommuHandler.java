/*
 * Performs plain HTTP GET requests through one shared Apache HttpClient and returns the body as
 * text. getHttpClient builds the client lazily under the class lock, with a thread-safe connection
 * manager, so concurrent callers share one connection pool. sendRequest strips spaces from the
 * URL, executes it and joins the response lines. Every failure or non-200 status gives null.
 */
package com.brivolio.mobilegamedata.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CommuHandler {
	/**
	 * Timeouts in milliseconds: waiting for a pooled connection, opening the connection, and
	 * waiting between reads on the socket.
	 */
	private static int get_conn_time = 1000;
	private static int http_conn_time = 5000;
	private static int http_req_time = 20000;
	
	private static HttpClient my_http_client = null;
	
    /**
     * Being synchronized makes the lazy creation happen once, even when two threads ask at the
     * same moment.
     */
    private static synchronized HttpClient getHttpClient() {
		if(my_http_client == null){
			HttpParams params = new BasicHttpParams();
			
			//设置参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			
			ConnManagerParams.setTimeout(params, get_conn_time);
			
			HttpConnectionParams.setConnectionTimeout(params, http_conn_time);
			HttpConnectionParams.setSoTimeout(params, http_req_time);
			
			SchemeRegistry schReg = new SchemeRegistry();
			// Only http on port 80 is registered, so an https URL fails in execute and sendRequest
			// returns null.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));	
			
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			
			my_http_client = new DefaultHttpClient(conMgr, params);
		}

		return my_http_client;
	}
	
    public static String sendRequest(String url) throws ConnectTimeoutException, SocketTimeoutException {
    	String strResponse = null;
    	
		// Spaces are deleted, not encoded, so "a b" becomes "ab".
		String uriAPI = url.replaceAll(" ", "");
		HttpClient http_client = getHttpClient();
		StringBuilder result = new StringBuilder();
		HttpGet http_request = null;
		
		try {
			http_request = new HttpGet(uriAPI);	

			HttpResponse http_response = http_client.execute(http_request);
			
			// Lines are joined without their line breaks and the text is trimmed; an empty 200
			// body gives "" rather than null.
			if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader buffered_reader = new BufferedReader(new InputStreamReader(http_response.getEntity().getContent(), "UTF-8"), 16384);

				String line = buffered_reader.readLine();
				while (line != null) {
					result.append(line);
					line = buffered_reader.readLine();
				}
				strResponse = result.toString().trim();
			}else{
				// The request is aborted on every exit path, including after a successful read.
				http_request.abort();
				return strResponse;
			}			
		} catch (ConnectTimeoutException cte) {	
			// The timeout exceptions in the signature are caught here and turned into null, so
			// callers never receive them.
			http_request.abort();
			return strResponse;
		} catch (SocketTimeoutException ste) {
			http_request.abort();
			return strResponse;
		} catch (Exception e) {
			// http_request is null only when the HttpGet constructor rejects the URL, since
			// nothing else in the try runs before it is assigned.
			if (http_request != null) {
				http_request.abort();
			}
			return strResponse;
		}
		
		http_request.abort();
		
		return strResponse;
    }
}
