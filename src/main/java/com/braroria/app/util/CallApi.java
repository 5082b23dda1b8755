package com.braroria.app.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.braroria.app.BraroRia;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallApi {

	public static final String TAG = CallApi.class.getSimpleName();

	/**
	 * call api with given parameters as a form post to the given url
	 *
	 * @param params
	 * @param listener
	 * @param url
     */
	public static <T> void callApiNonJson(final Map<String, String> params,
                                          ApiResponseListener listener, String url) {

		// Logs every parameter, and throws if params is null.
		Log.d(TAG, "call api with params:" + params.toString());

		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
                        Log.d(TAG, "response=" + response);
						JSONObject jsonRet = null;
						try {
							 // Success means an int "result" equal to 1; any other value goes to
							 // onFail.
							 jsonRet = new JSONObject(response);

							if (jsonRet.getInt("result") == 1) {// success
								Log.i(TAG, jsonRet.toString());
								listener.onSuccess(jsonRet);
							} else {
								Log.e(TAG,
										"\nreq=" + params + "\nresp="
												+ jsonRet.toString());
								listener.onFail(jsonRet);
							}

						} catch (JSONException e) {
							// jsonRet is null here when the body is not JSON at all, and non-null
							// when only "result" is missing or not an int.
							BraroRia.onApiFail(jsonRet);
							Log.e(TAG, e.toString());
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						BraroRia.onNetworkFail(error.getCause());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// StringRequest form-encodes these pairs as the POST body.
				return params;
			}
		};
		// add the request to request queue
		BraroRia.addToRequestQueue(req);

	}


    public static <T> void callAPiMultiPart(final Map<String, String> params,
                                   ApiResponseListener listener, final String url, final String[] files){
        // doInBackground runs off the main thread, and onPostExecute runs on it, so the listener
        // callbacks run on the UI thread.
        new AsyncTask<Void, Void,String>(){

            @Override
            protected String doInBackground(Void... voids) {

                String resp = "";
                try {
                    // On any exception resp stays "", and parsing "" throws JSONException, which
                    // ends in onApiFail(null).
                    resp = HttpUtil.post(url, params, files);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resp;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                JSONObject jsonRet = null;
                try {
                    jsonRet = new JSONObject(response);

                    if (jsonRet.getInt("result") == 1) {// success
                        Log.i(TAG, jsonRet.toString());
                        listener.onSuccess(jsonRet);
                    } else {
                        Log.e(TAG,
                                "\nreq=" + params + "\nresp="
                                        + jsonRet.toString());
                        listener.onFail(jsonRet);
                    }

                } catch (JSONException e) {
                    BraroRia.onApiFail(jsonRet);
                    Log.e(TAG, e.toString());
                }
            }
        }.execute((Void)null);

    }

	/**
	 * Download image.
	 * 
	 * @param url
	 * @param listener
	 * @param maxWidth
	 * @param maxHeight
	 * @param <T>
	 */

	public static <T> void downloadImage(String url,
			Response.Listener<Bitmap> listener, int maxWidth, int maxHeight) {
		// The two nulls are the scale type and bitmap config, and a bound of 0 leaves that
		// dimension unconstrained.
		ImageRequest imgReq = new ImageRequest(url, listener, maxWidth,
				maxHeight, null, null , new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						BraroRia.onNetworkFail(volleyError.getCause());
					}
		});
		BraroRia.addToRequestQueue(imgReq);
	}

	/**
	 * call api with given parameters, default url will be used if param url is
	 * null or empty
	 * 
	 * @param params
	 * @param listener
	 * @param url
	 */
	public static <T> void callApi(final Map<String, String> params,
			ApiResponseListener listener, String... url) {

		// decodeUri is applied only to the log text, not to the values sent.
		Log.d(TAG, "call api with params:"
				+ CallApi.decodeUri(params.toString()));
		// The map becomes the JSON request body, so every value is sent as a JSON string.
		callApi(new JSONObject(params), listener, url);
	}
	
	@Deprecated
	public static <T> void callApi(final JSONObject param,
			ApiResponseListener listener, String... url) {

        String api = BraroRia.apiUrl() + "/DataRequestHandler.ashx";
		// A call with no url arguments passes an empty array, which keeps the default, and only
		// url[0] is ever used.
		if (url != null && url.length > 0) {
			api = url[0];
		}
		// With a non-null body, Volley sends this request as a POST.
		JsonObjectRequest req = new JsonObjectRequest(api, param, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					if (response.getInt("result") == 1) {// success
						listener.onSuccess(response);
					} else {
						Log.e(TAG,
								"\nreq=" + param + "\nresp=" + response.toString());
						listener.onFail(response);
					}

				} catch (JSONException e) {
					BraroRia.onApiFail(response);
					Log.e(TAG, e.toString());
				}

			}
		}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						BraroRia.onNetworkFail(error.getCause());
					}
		});
		//add the request to request queue
		BraroRia.addToRequestQueue(req);
	}

	/**
	 * onSuccess is required and onFail defaults to a no-op. Neither one runs on a network error or
	 * an unparsable body, because those go to BraroRia.
	 */
	public static abstract class ApiResponseListener {

		/**
		 * callback when success.
		 * @param response response object returned from server
		 */
		public abstract void onSuccess(JSONObject response);

		/**
		 * callback when fail.
		 * @param response
		 */
		public void onFail(JSONObject response) {
		}
	}

	/**
	 * Encode utf-8 string.
	 * @param str input
	 * @return encoded string
	 */
	public static String encodeUri(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback is not reached
			// in practice.
			return str;
		}
	}

	/**
	 * Decode utf-8 string.
	 * @param str input
	 * @return original string
	 */
	public static String decodeUri(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return str;
		}
	}
}
