package com.beltatra.presto.network;

public interface ResponseCallback {
	/**
	 * silent is the value given when the request was made, passed back unchanged.
	 */
	public void onResponse(HttpResponse response, boolean silent);
}
