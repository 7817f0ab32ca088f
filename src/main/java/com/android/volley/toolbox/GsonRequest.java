package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Sends an optional JSON body and turns the JSON answer into T with Gson. An answer that does not
 * parse reaches the error listener.
 */
public class GsonRequest<T> extends JsonRequest<T> {

	private static final Gson GSON = new Gson();

	private final Class<T> clazz;

	public GsonRequest(int method, String url, String jsonBody, Class<T> clazz,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonBody, listener, errorListener);
		this.clazz = clazz;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(GSON.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
