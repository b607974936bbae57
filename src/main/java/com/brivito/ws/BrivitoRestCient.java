/*
 * Builds and sends HTTP requests to a REST server whose base URL and endpoint paths come from
 * string resources. Each public method joins the base URL to one path and adds session, device,
 * version or partner values read from UConfig. Most methods hand the request to one shared
 * asynchronous loopj client, and the caller's response handler receives the reply. POSTs carry a
 * JSON body, while GETs and the DELETE carry query parameters. Three methods instead block the
 * calling thread on a fresh DefaultHttpClient and return the reply: log goes through postJson, and
 * the two autocomplete methods go through getJsonFromUrl.
 */
package com.brivito.ws;

import android.content.Context;
import android.util.Log;

import com.brivito.R;
import com.brivito.localisation.GPSTracker;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.UConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BrivitoRestCient {


	/**
	 * One static client serves every asynchronous method in the process, so the timeout set below
	 * and the per-request context wrapping apply to all of them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		// loopj hands its one HttpContext to every request, and HttpClient keeps the request's
		// connection in it: overlapping requests read each other's, released, connection. Each
		// request gets its own context over the shared one.
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext built on a parent reads missing attributes from that parent, such
			// as the shared cookie store, but stores its own attributes locally, so connection
			// state does not leak between requests.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	static {
		// The value is 25000 milliseconds, that is, 25 seconds. The static block runs once when
		// the class is initialised, before any method here can send a request.
		client.setTimeout(25000);
	}

	/**
	 * Identifies the caller by device only, with no credentials. The JSON body also carries the
	 * app version and partner key. The one-argument StringEntity uses the HTTP default charset
	 * ISO-8859-1, not UTF-8. JSONException and UnsupportedEncodingException surface through the
	 * throws clause.
	 */
	public static void loginAnonymous(Context context, AsyncHttpResponseHandler responseHandler) throws Exception {
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_login_anonymous_path);
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("device_id", uconfig.getDeviceId(context));
		jsonParams.put("version", uconfig.getAppVersion(context));
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		StringEntity entity = new StringEntity(jsonParams.toString());
		
		// Logs the full URL and the JSON body at info level.
		Log.i("loginAnonymous", "path = "+wsFullPath+" // params= "+jsonParams.toString());
		
		client.post(context, wsFullPath, entity, "application/json", responseHandler);
	}

	/**
	 * The server's "username" key receives the email address, not a separate name. The reply
	 * arrives only through responseHandler, and this method stores nothing.
	 */
	public static void loginMailPass(Context context, AsyncHttpResponseHandler responseHandler, CredentialHolder credential) throws Exception {
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_login_mailpassword_path);
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("username", credential.email);
		jsonParams.put("password", credential.password);
		jsonParams.put("device_id", uconfig.getDeviceId(context));
		jsonParams.put("version", uconfig.getAppVersion(context));
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		// Typed text is sent in UTF-8, the charset of JSON, as at sign-up.
		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
		
		client.post(context, wsFullPath, entity, "application/json", responseHandler);
	}
	
	
	/**
	 * Besides the Facebook id and token, this sends the session token currently held by UConfig,
	 * so an existing session travels with the Facebook login.
	 */
	public static void loginFacebook(Context context, AsyncHttpResponseHandler responseHandler, CredentialHolder credential) throws Exception {
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_login_facebook_path);
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("facebook_uid", credential.fb_uid);
		jsonParams.put("facebook_token", credential.fb_token);
		jsonParams.put("session", uconfig.getSessionToken(context));
		jsonParams.put("device_id", uconfig.getDeviceId(context));
		jsonParams.put("version", uconfig.getAppVersion(context));
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		StringEntity entity = new StringEntity(jsonParams.toString());
		
		client.post(context, wsFullPath, entity, "application/json", responseHandler);
	}

	/**
	 * The body holds only the email and the partner key. No session or device id is sent, so this
	 * works before any login.
	 */
	public static void resetPassword(Context context, AsyncHttpResponseHandler responseHandler,
			CredentialHolder credential) throws Exception {
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_login_reset_password_path);
		String wsFullPath = serverUrl + wsPath;

		UConfig uconfig = UConfig.get(context);

		JSONObject jsonParams = new JSONObject();
		jsonParams.put("email_address", credential.email);
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

		client.post(context, wsFullPath, entity, "application/json",
				responseHandler);
	}
	
	/**
	 * credential.prenom fills both "username" and "first_name", so the server receives the same
	 * value under two keys.
	 */
	public static void signUp(Context context, AsyncHttpResponseHandler responseHandler,
			CredentialHolder credential) throws Exception {
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_signup_path);
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("username", credential.prenom);
		jsonParams.put("email_address", credential.email);
		jsonParams.put("password", credential.password);
		jsonParams.put("first_name", credential.prenom);
		jsonParams.put("last_name", credential.nom);
		jsonParams.put("home_location", credential.lieu);
		jsonParams.put("device_id", uconfig.getDeviceId(context));
		jsonParams.put("version", uconfig.getAppVersion(context));
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		// Names and places may be accented: sent in UTF-8, the charset of JSON.
		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
		
		client.post(context, wsFullPath, entity, "application/json", responseHandler);
	}
	
	/**
	 * As a GET, RequestParams appends the session to the URL's query string rather than sending a
	 * body.
	 */
	public static void userInfo(Context context, AsyncHttpResponseHandler responseHandler) throws Exception {
		// userInfo
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_userid_path);
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		RequestParams params = new RequestParams();
		params.put("session", uconfig.getSessionToken(context));
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	/**
	 * The stored token goes out as "old_session" together with the device identifiers. Whatever
	 * the server returns goes to responseHandler unprocessed.
	 */
	public static void renewSession(Context context, AsyncHttpResponseHandler responseHandler) throws Exception {
		// renew session
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_renew_session);
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("old_session", uconfig.getSessionToken(context));
		jsonParams.put("device_id", uconfig.getDeviceId(context));
		jsonParams.put("version", uconfig.getAppVersion(context));
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		StringEntity entity = new StringEntity(jsonParams.toString());
		
		client.post(context, wsFullPath, entity, "application/json", responseHandler);
	}
	
	/**
	 * Location is "ll:" then latitude and longitude joined by "|". For example, latitude 48.85 and
	 * longitude 2.35 give "ll:48.85|2.35", with no radius, unlike search. gpsTracker must not be
	 * null, and canGetLocation is not consulted here.
	 */
	public static void suggested(Context context, GPSTracker gpsTracker, int offset, int limit, AsyncHttpResponseHandler responseHandler) throws Exception {
		// suggested
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_suggested_path);
		String wsFullPath = serverUrl + wsPath;
		
		// offset and limit are turned into strings and passed through as the paging window.
		// Neither is checked here, so negative or zero values reach the server as given.
		RequestParams params = new RequestParams();
		String gpsVal = "ll:" + String.valueOf(gpsTracker.getLatitude()) + "|" + String.valueOf(gpsTracker.getLongitude());
		params.put("location", gpsVal);
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		
		UConfig uconfig = UConfig.get(context);
		
		params.put("session", uconfig.getSessionToken());
		
		Log.i("rest suggested", "PARAMS: offset=" + offset + " //limit=" + limit + " // gpsval=" + gpsVal);
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	/**
	 * Builds a GET whose optional parameters are added only when present. keyword, offset, limit
	 * and session are always put.
	 */
	public static void search(Context context, GPSTracker gpsTracker, String location, String filters, String keyword, int offset, int limit, String sort, AsyncHttpResponseHandler responseHandler) throws Exception {
		// search
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_searchplaces_path);
		String wsFullPath = serverUrl + wsPath;
		
		RequestParams params = new RequestParams();
		// The "length > 1" test treats null, empty and one-character strings alike as absent. An
		// explicit location wins over GPS. If neither is usable, no "location" parameter is sent
		// at all.
		if (location != null && location.length() > 1) {
			params.put("location", location);
		}
		else {
			if (gpsTracker != null && gpsTracker.canGetLocation()) {
				// Same GPS format as suggested but with a "|20km" suffix. For example, 48.85 and
				// 2.35 become "ll:48.85|2.35|20km".
				String gpsVal = "ll:" + String.valueOf(gpsTracker.getLatitude()) + "|" + String.valueOf(gpsTracker.getLongitude()) + "|20km";
				params.put("location", gpsVal);
			}
		}
		// filters and sort follow the same rule as location: a value of two or more characters is
		// sent, and anything shorter is dropped.
		if (filters != null && filters.length() > 1) params.put("filters", filters);
		params.put("keyword", keyword);
		
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		
		if (sort != null && sort.length() > 1) params.put("sort", sort);
		
		params.put("session", UConfig.get(context).getSessionToken());
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	// placereviews
	public static void placereviews(Context context, int placeId, int offset, int limit, AsyncHttpResponseHandler responseHandler) throws Exception {
		// placereviews
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_places_reviews_path);
		// Every "{place_id}" in the resource path is replaced by the decimal id, for example 42
		// becomes "42". If the resource has no such placeholder, the path is used unchanged.
		wsPath = wsPath.replace("{place_id}", Integer.toString(placeId));
		String wsFullPath = serverUrl + wsPath;
		
		RequestParams params = new RequestParams();
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		params.put("session", UConfig.get(context).getSessionToken());
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	// userreviews
	public static void userReviews(Context context, String reviewStatus, int offset, int limit, AsyncHttpResponseHandler responseHandler) throws Exception {
		// userreviews
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_user_reviews_path);
		String wsFullPath = serverUrl + wsPath;
				
		RequestParams params = new RequestParams();
		// reviewStatus is passed through unvalidated, so its allowed values are whatever the
		// server accepts.
		params.put("status", reviewStatus);
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		params.put("session", UConfig.get(context).getSessionToken());
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	// userfavorites
	public static void userFavorites(Context context, int offset, int limit, AsyncHttpResponseHandler responseHandler) throws Exception {
		// userfavorites
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_user_favoris_path);
		String wsFullPath = serverUrl + wsPath;
				
		RequestParams params = new RequestParams();
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		// The sort is fixed, so callers cannot change the order in which favourites are listed.
		String DEF_SORT = "date|DESC";
		params.put("sort", DEF_SORT);
		params.put("session", UConfig.get(context).getSessionToken());
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	
	/**
	 * Adding and removing a favourite share one resource path. The HTTP method tells them apart:
	 * POST here, DELETE in useDeleteFavorite.
	 */
	public static void userAddFavorite(Context context, int placeId, AsyncHttpResponseHandler responseHandler) throws Exception {
		// user favorites add
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_user_add_remove_favorite_path);
		wsPath = wsPath.replace("{place_id}", Integer.toString(placeId));
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("session", uconfig.getSessionToken());
		StringEntity entity = new StringEntity(jsonParams.toString());
		
		// Unlike the login methods, this post sends only the session, so a place can be added only
		// for a user whose token UConfig already holds.
		client.post(context, wsFullPath, entity, "application/json", responseHandler);
	}
	
	public static void useDeleteFavorite(Context context, int placeId, AsyncHttpResponseHandler responseHandler) throws Exception {
		// user favorites delete
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_user_add_remove_favorite_path);
		wsPath = wsPath.replace("{place_id}", Integer.toString(placeId));
		String wsFullPath = serverUrl + wsPath;
		
		UConfig uconfig = UConfig.get(context);
		
		
		RequestParams params = new RequestParams();
		// A DELETE carries no body here, so the session travels as a query parameter instead of in
		// JSON.
		params.put("session", uconfig.getSessionToken());
		
		// The null argument is the header array, so no extra headers are sent beyond the client's
		// defaults.
		client.delete(context, wsFullPath, null, params, responseHandler);
	}
	

	// useraddreview
	public static void userAddReview(Context context, int placeId, String place_type_id,
			float score, String review_title, String review_text,
			String outing_type, String price_range,
			AsyncHttpResponseHandler responseHandler) throws Exception {
		// useraddReview
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_user_add_review_path);
		String wsFullPath = serverUrl + wsPath;

		UConfig uconfig = UConfig.get(context);

		JSONObject jsonParams = new JSONObject();
		jsonParams.put("session", uconfig.getSessionToken());
		// place_id is sent as a JSON string. The float score widens to a double and goes out as a
		// JSON number, for example 4.5 stays 4.5.
		jsonParams.put("place_id", String.valueOf(placeId));
		jsonParams.put("place_type_id", place_type_id);
		jsonParams.put("score", score);
		jsonParams.put("review_title", review_title);
		jsonParams.put("review_text", review_text);
		jsonParams.put("outing_type", outing_type);
		jsonParams.put("price_range", price_range);
		// The UTF-8 charset is set explicitly for text the user types (review, sign-up, login,
		// reset). Other entities in this class use the StringEntity default charset.
		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

		client.post(context, wsFullPath, entity, "application/json",
				responseHandler);
		}

	public static void placeMenu(Context context, int placeId, AsyncHttpResponseHandler responseHandler) throws Exception {
		// placemenu
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_places_menu_path);
		// Same placeholder substitution as placereviews: the place id becomes part of the path,
		// and only the session goes in the query.
		wsPath = wsPath.replace("{place_id}", Integer.toString(placeId));
		String wsFullPath = serverUrl + wsPath;
		
		RequestParams params = new RequestParams();
		params.put("session", UConfig.get(context).getSessionToken());
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	/**
	 * Fetches one place through a path-embedded id, the same way placeMenu does.
	 */
	public static void searchPlaceById(Context context, int placeId, AsyncHttpResponseHandler responseHandler) throws Exception {
		// placesbyid
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_places_by_id_path);
		wsPath = wsPath.replace("{place_id}", Integer.toString(placeId));
		String wsFullPath = serverUrl + wsPath;
		
		RequestParams params = new RequestParams();
		params.put("session", UConfig.get(context).getSessionToken());
		
		client.get(context, wsFullPath, params, responseHandler);
	}
	
	/**
	 * Uses a complete URL from its own resource rather than the brivito base URL, and sends no
	 * session.
	 */
	public static void yelpCheck(Context context, String locale, String partnerId, String userName, AsyncHttpResponseHandler responseHandler) throws Exception {
		// check yelp
		String wsUrl = context.getString(R.string.yelp_url_check);
		
		RequestParams params = new RequestParams();
		
		params.put("locale", locale);
		params.put("partner_id", partnerId);
		// The username parameter is optional: when it is null, the key is omitted entirely rather
		// than sent empty.
		if (userName != null) {
			params.put("username", userName);
		}
		
		Log.i("yelpCheck", "wsUrl="+wsUrl+" || PARAMS: "+params.toString());
		
		client.get(context, wsUrl, params, responseHandler);
	}
	
	/**
	 * Blocks until the server answers and returns the status and body. jsonLogObj must be JSON
	 * object text, or the JSONObject constructor throws. It is nested as an object under "log",
	 * not as a string.
	 */
	public static SimpleHttpResult log(Context context, String jsonLogObj) throws Exception {
		// post Log
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_post_log_path);
		String wsFullPath = serverUrl + wsPath;
		
		
		UConfig uconfig = UConfig.get(context);
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("partner_key", uconfig.getPartnerKey(context));
		jsonParams.put("log", new JSONObject(jsonLogObj));
		StringEntity entity = new StringEntity(jsonParams.toString());
		
		return postJson(wsFullPath, entity);
		
	}
	
	
	/**
	 * Returns the raw response body as a string, or an empty string on any failure. The query
	 * becomes a path segment placed straight after the endpoint path, and the other values go in
	 * the query string. A null query makes URLEncoder throw.
	 */
	public static String autocompleteLocation(Context context, String query) {
		// get auto complete
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_auto_location_path);
		String wsFullPath = serverUrl + wsPath;
		
		String queryEncoded = query;
		try {
			// If encoding fails, the raw query is appended unchanged. A space is "%20" in a path,
			// where "+" would stay a plus.
			queryEncoded = URLEncoder.encode(query, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException uee) {
			Log.e("autocomplete", "pb encodage url", uee);
		}
		
		wsFullPath = wsFullPath + queryEncoded;
		// The "?" is added unconditionally, because the formatted parameter string that follows is
		// never empty: it always has at least "limit" and "session".
		wsFullPath = wsFullPath + "?";
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("location_type", "all"));
		params.add(new BasicNameValuePair("limit", "10"));
		
		UConfig uconfig = UConfig.get(context);
		params.add(new BasicNameValuePair("session", uconfig.getSessionToken()));
		
		// URLEncodedUtils.format encodes each name and value and joins the pairs with "&". For
		// example, with query "saint denis" the URL ends in
		// "saint%20denis?location_type=all&limit=10&session=" followed by the token.
		String paramString = URLEncodedUtils.format(params, "utf-8");
		
		return getJsonFromUrl(wsFullPath + paramString);
	}
	
	
	/**
	 * Same construction as autocompleteLocation, but against the search path and without
	 * "location_type", so only limit and session follow the "?".
	 */
	public static String autocompleteSearch(Context context, String query) {
		// get auto complete
		String serverUrl = context.getString(R.string.brivito_server_url);
		String wsPath = context.getString(R.string.ws_get_auto_search_path);
		String wsFullPath = serverUrl + wsPath;
		
		String queryEncoded = query;
		try {
			// If encoding fails, the raw query is appended unchanged. A space is "%20" in a path,
			// where "+" would stay a plus.
			queryEncoded = URLEncoder.encode(query, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException uee) {
			Log.e("autocomplete", "pb encodage url", uee);
		}
		
		wsFullPath = wsFullPath + queryEncoded;
		wsFullPath = wsFullPath + "?";
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("limit", "10"));
		
		UConfig uconfig = UConfig.get(context);
		params.add(new BasicNameValuePair("session", uconfig.getSessionToken()));
		
		String paramString = URLEncodedUtils.format(params, "utf-8");
		
		return getJsonFromUrl(wsFullPath + paramString);
	}
	
	
	/**
	 * Runs a synchronous GET on a new client without the shared client's timeout. It never throws
	 * for HTTP or I/O trouble: a non-200 status gives "", and a read failure part-way through
	 * returns whatever was read before it.
	 */
	private static String getJsonFromUrl(String address) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(address);

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// InputStreamReader without a charset uses the platform default, which is UTF-8 on
				// Android.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab". The
				// result is one unbroken string.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e("getJsonFromUrl", "Failed to getJsonFromUrl status code not 200");
			}
		} catch (ClientProtocolException e) {
			Log.e("getJsonFromUrl", "Failed to getJsonFromUrl", e);
		} catch (IOException e) {
			Log.e("getJsonFromUrl", "Failed to getJsonFromUrl", e);
		}

		return builder.toString();
	}
	
	/**
	 * Sends the entity synchronously with JSON Accept and Content-type headers, on a new client
	 * using library default timeouts. Unlike getJsonFromUrl, exceptions from execute and from
	 * reading the body propagate to the caller.
	 */
	public static SimpleHttpResult postJson(String url, StringEntity se) throws Exception{

	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httpPost = new HttpPost(url);

	    httpPost.setEntity(se);
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json");

	    HttpResponse httpResponse = httpclient.execute(httpPost);

	    SimpleHttpResult res = new SimpleHttpResult();
	    // -1 marks a response with no status line, and then content is left unset. Any real
	    // status, including 4xx and 5xx, has its body read into content, so callers must check
	    // code.
	    int status = -1;
		if (httpResponse.getStatusLine() != null) {
			status = httpResponse.getStatusLine().getStatusCode();
		}
		res.code = status;
		if (status != -1) {
			res.content = EntityUtils.toString(httpResponse.getEntity());
		}
		return res;
	}
}
