/*
 * Wraps an asynchronous geocode search for a single listener. searchAddress starts a query, and
 * the search callback reduces the result to its first address and passes it on with the query it
 * answers. The listener can be set or replaced at any time, and results that arrive while none is
 * set are dropped.
 */
package com.welravio.app.digitalcity.helper;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 地名转坐标, 每个查询的结果(第一个地址, 没有则null)连同查询本身交给监听者
 */
public class GeocodeSearcher implements GeocodeSearch.OnGeocodeSearchListener {

	public interface GeocodeListener {
		void onGeocodeSearched(GeocodeQuery query, GeocodeAddress result);
	}

	private final GeocodeSearch search;
	private GeocodeListener listener;

	public GeocodeSearcher(Context context) {
		search = new GeocodeSearch(context);
		search.setOnGeocodeSearchListener(this);
	}

	public void setListener(GeocodeListener listener) {
		this.listener = listener;
	}

	public void searchAddress(GeocodeQuery query) {
		search.getFromLocationNameAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (listener == null) {
			return;
		}
		GeocodeAddress address = null;
		// rCode is not consulted, so a failure, a null result and an empty list all reach the
		// listener as a null address.
		if (result != null && result.getGeocodeAddressList() != null && !result.getGeocodeAddressList().isEmpty()) {
			address = result.getGeocodeAddressList().get(0);
		}
		// A null result also gives a null query, so the listener cannot tell which search it
		// answers.
		listener.onGeocodeSearched(result != null ? result.getGeocodeQuery() : null, address);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}
}
