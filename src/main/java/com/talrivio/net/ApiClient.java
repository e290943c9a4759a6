/*
 * HTTP helper over Apache HttpClient that sends GET and form POST requests and returns the
 * response body only for a 200 status, or null otherwise. Before sending, each request gets extra
 * fields: app version name and code, and API version "v2". get and postAnonymous also add the
 * stored user_hash; post does not. These go into the query or the form pairs, and a checksum
 * header from RequestChecksum is computed over the result. Every body is parsed as JSON to look
 * for a logout flag; when it applies, AppUtils.logout is called with the server message and null
 * is returned. Each instance builds its client through HttpClientFactory with 60-second timeouts.
 */
package com.talrivio.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.http.HttpClientFactory;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.RequestChecksum;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Holds a connection timeout and a socket read timeout of 60000 ms each, used when building
	 * httpClient.
	 */
	private HttpParams httpParams;
	private HttpClient httpClient;
	/**
	 * Each request overwrites it with the latest response.
	 */
	private HttpResponse lastResponse;
	/**
	 * get, post and postAnonymous return null without sending when this is unset or its Context
	 * has been collected.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Passed to AppUtils.logout when the server forces a logout. It is assigned only after the
	 * client is built.
	 */
	private Context context;
	private static final String TAG = ApiClient.class.getSimpleName();

	public ApiClient(Context context) {

		// If building the client throws, the trace is printed and construction still completes.
		// httpClient and context may then be null, and later requests fail inside their try blocks
		// and return null.
		try {
			contextRef = new WeakReference<Context>(context);
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			httpClient = new HttpClientFactory(context, httpParams, null).createClient();
			this.context = context;
 		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String get(String path, boolean hasQuery, boolean headerPresent,
			String headerName, String headerVal) {

		if (contextRef == null || contextRef.get() == null) {
			AppLogger.logError(TAG, "Application Context is NULL!");
			return null;
		}
		
		String url = appendSessionQuery(contextRef.get(), path, hasQuery);

		if (AppConfig.debugLogging) {
			// Logs the path as given, not the final URL with the added parameters.
			AppLogger.logDebug("consumerApp", "" + "url:" + path);
		}
 		HttpGet httpGet = new HttpGet(url);
		URI uri = httpGet.getURI();
		// Checksum header computed over the query string
		String checkSum = RequestChecksum.computeGetChecksum(uri.getQuery());
		AppLogger.logDebug("--Checksum--", "---SHA1 for GET--" + checkSum);
		if (headerPresent) {
			// The caller's header is set before the checksum header. Since setHeader replaces any
			// header with the same name, a caller header named "checksum" would be overwritten.
			httpGet.setHeader(headerName, headerVal);
		}
		httpGet.setHeader("checksum", checkSum);

		try {
			lastResponse = httpClient.execute(httpGet);
			int status = lastResponse.getStatusLine().getStatusCode();
			HttpEntity responseEntity = lastResponse.getEntity();
			InputStream webstream = responseEntity.getContent();
			// The whole body is read into memory before the stream is closed.
			String response = AppUtils.readStream(webstream);
			webstream.close();
		 	// The body must be JSON whatever the status. A non-JSON body throws, and the method
		 	// returns null even on 200.
		 	JSONObject respObj = new JSONObject(response);
			boolean logout = false;
			if(respObj.has("logout")) {
				logout = respObj.getBoolean("logout");
			}
			// The server can force a logout; then no result is returned
			if(logout) {
				String message = respObj.getString("message");
				AppUtils.logout(context, message);
				return null;
			}			
			// Any status other than 200 is logged and returns null.
			if (status == 200) {
				if (responseEntity != null) {
					if (AppConfig.debugLogging) {
						AppLogger.logVerbose("consumerApp", "" + response);
					}
					return response;
				}
			} else {
				AppLogger.logDebug("consumerApp", "Error response " + status
						+ " reuslt " + response);
 			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String post(String url, List<NameValuePair> list, boolean headerPresent,
			String headerName, String headerValue) {

		if (contextRef == null || contextRef.get() == null) {
			AppLogger.logError(TAG, "Application Context is NULL!");
			return null;
		}

		// The caller's list is changed in place: three pairs are appended to it. Passing the same
		// list twice sends duplicate fields.
		List<NameValuePair> nameValuePairs = addAppParams(contextRef.get(), url, list);

		if (AppConfig.debugLogging) {
			AppLogger.logVerbose("consumerApp", "" + "url" + url);
		}
 		HttpPost httppost = new HttpPost(url);
		if (headerPresent) {
			httppost.setHeader(headerName, headerValue);
		}
		// Checksum header computed over the form parameters
 		String checkSum = RequestChecksum.computePostChecksum(nameValuePairs);
		httppost.setHeader("checksum", checkSum);
		AppLogger.logInfo("Checksum", "---SHA1 for POST--" + checkSum);
		try {
			// The form is encoded as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			lastResponse = httpClient.execute(httppost);
			StatusLine status = lastResponse.getStatusLine();
			HttpEntity entity = lastResponse.getEntity();
 			String result = EntityUtils.toString(entity);
  			int statusCode = status.getStatusCode();
  			
  			JSONObject respObj = new JSONObject(result);
 			boolean logout = false;
  			if(respObj.has("logout")) {
  				logout = respObj.getBoolean("logout");
  			}
  			// A 401 with the logout flag signs the user out
  			if(statusCode == 401 && logout) {
  				String message = respObj.getString("message");
  				AppUtils.logout(context, message);
  				return null;
 			}
  			
			if (statusCode == 200) {
				AppLogger.logInfo("consumerApp", "Response is 200");
				if (AppConfig.debugLogging) {
					AppLogger.logVerbose("consumerApp", result);
				}
 				return result;
			} else {
				AppLogger.logDebug("consumerApp", "Error response " + result.toString());
 			}
		} catch (Exception e) {
			e.printStackTrace();
 		}
		return null;
	}
	
	/**
	 * Follows the same path as post, but adds parameters with addSessionParams, so the stored
	 * user_hash is sent too.
	 */
	public String postAnonymous(String url, List<NameValuePair> list, boolean headerPresent,
			String headerName, String headerValue) {

		if (contextRef == null || contextRef.get() == null) {
			AppLogger.logError(TAG, "Application Context is NULL!");
			return null;
		}

		List<NameValuePair> nameValuePairs = addSessionParams(contextRef.get(), url, list);

		if (AppConfig.debugLogging) {
			AppLogger.logVerbose("consumerApp", "" + "url" + url);
		}
 		
		
		HttpPost httppost = new HttpPost(url);
		if (headerPresent) {
			httppost.setHeader(headerName, headerValue);
		}
		// Checksum header computed over the form parameters
 		String checkSum = RequestChecksum.computePostChecksum(nameValuePairs);
		httppost.setHeader("checksum", checkSum);
		AppLogger.logInfo("Checksum", "---SHA1 for POST--" + checkSum);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			lastResponse = httpClient.execute(httppost);
			StatusLine status = lastResponse.getStatusLine();
			HttpEntity entity = lastResponse.getEntity();
 			String result = EntityUtils.toString(entity);
  			int statusCode = status.getStatusCode();
  			
  			JSONObject respObj = new JSONObject(result);
 			boolean logout = false;
  			if(respObj.has("logout")) {
  				logout = respObj.getBoolean("logout");
  			}
  			// A 401 with the logout flag signs the user out
  			if(statusCode == 401 && logout) {
  				String message = respObj.getString("message");
  				AppUtils.logout(context, message);
  				return null;
 			}
  			
			if (statusCode == 200) {
				AppLogger.logInfo("consumerApp", "Response is 200");
				if (AppConfig.debugLogging) {
					AppLogger.logVerbose("consumerApp", result);
				}
 				return result;
			} else {
				AppLogger.logDebug("consumerApp", "Error response " + result.toString());
 			}
		} catch (Exception e) {
			e.printStackTrace();
 		}
		return null;
	}

	// Adds app version, user hash and API version to the form parameters
 	public static List<NameValuePair> addSessionParams(Context context, String url, List<NameValuePair> nameValuePairs) {
		SharedPreferences settings = context.getSharedPreferences(
				"TFSCustomerApp", 0);
		String appVersionName = "";
		int appVersionCode = 0;
		// If the package lookup fails, version name "" and code 0 are sent, and the message goes
		// to Crashlytics.
		try {
			appVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			appVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.log(e.getLocalizedMessage());
		}
		
		// Appends to the given list, which must be mutable; a fixed-size list throws
		// UnsupportedOperationException.
		nameValuePairs.add(new BasicNameValuePair("appVersion", appVersionName));
		nameValuePairs.add(new BasicNameValuePair("appVersionCode", Integer.toString(appVersionCode)));
		// A missing user_hash is sent as an empty value rather than left out.
		nameValuePairs.add(new BasicNameValuePair("user_hash", settings.getString(
				"user_hash", "")));
		nameValuePairs.add(new BasicNameValuePair("version", "v2"));
 
		return nameValuePairs;
	}

	// Adds app version and API version to the form parameters
 	public static List<NameValuePair> addAppParams(Context context, String url, List<NameValuePair> nameValuePairs) {
		context.getSharedPreferences(
				"TFSCustomerApp", 0);
 		String appVersionName = "";
		int appVersionCode = 0;
		try {
			appVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			appVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.log(e.getLocalizedMessage());
		}
		nameValuePairs.add(new BasicNameValuePair("appVersion", appVersionName));
		nameValuePairs.add(new BasicNameValuePair("appVersionCode", Integer.toString(appVersionCode)));
 		nameValuePairs.add(new BasicNameValuePair("version", "v2"));
 		return nameValuePairs;
	}

	// Appends app version, user hash and API version to the query string
 	public static String appendSessionQuery(Context context, String path, boolean hasQuery) {
 		SharedPreferences settings = context.getSharedPreferences(
				"TFSCustomerApp", 0);
 		StringBuffer buffer = new StringBuffer();
		String appVersionName = "";
		int appVersionCode = 0;
		try {
			appVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			appVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.log(e.getLocalizedMessage());
		}
		buffer.append(path);
		// hasQuery must tell whether path already has a query. If it is false when one exists, a
		// second "?" is added.
		if(hasQuery) {
			buffer.append("&");
		} else {
			buffer.append("?");
		}
		// Values are appended as they are, without URL encoding.
		buffer.append("appVersion").append("=").append(appVersionName).append("&").append("appVersionCode").append("=").append(appVersionCode).append("&").append(
				"user_hash").append("=").append(settings.getString("user_hash", ""))
			    .append("&").append("version").append("=").append("v2");
		return buffer.toString();
		
	}

	// Appends app version, OTP hash and API version to the query string
 	public static String appendOtpQuery(Context context, String path, boolean hasQuery) {
 		SharedPreferences settings = context.getSharedPreferences(
				"TFSCustomerApp", 0);
 		StringBuffer buffer = new StringBuffer();
		String appVersionName = "";
		int appVersionCode = 0;
		try {
			appVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			appVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.log(e.getLocalizedMessage());
		}
		buffer.append(path);
		if(hasQuery) {
			buffer.append("&");
		} else {
			buffer.append("?");
		}
		buffer.append("appVersion").append("=").append(appVersionName).append("&").append("appVersionCode").append("=").append(appVersionCode).append("&").append(
				"otp_hash").append("=").append(settings.getString("otp_hash", ""))
			    .append("&").append("version").append("=").append("v2");
		return buffer.toString();
		
	}

 	public static com.loopj.android.http.AsyncHttpClient createAsyncClient() {
		// A new async client is built on each call, with a timeout of 60000 ms to match the
		// instance clients.
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		client.setTimeout(60000);
		return client;
	}

}
