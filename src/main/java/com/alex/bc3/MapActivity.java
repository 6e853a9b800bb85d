/*
 * Shows a Baidu map either to display one given location or to let the user pick one and return
 * it. The "view" extra picks the mode. initViewByLoc only drops a marker at the passed coordinates
 * and hides the search and confirm controls. initView lets the user set lat, lon and address with
 * a long press (resolved by reverse geocoding) or with a tap on a POI search result, and onBtnOK
 * hands these back to the caller as the activity result. The MapView lifecycle is forwarded from
 * onResume, onPause and onDestroy.
 */
package com.alex.bc3;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

public class MapActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout rl_do_search;
	private RelativeLayout rl_search;
	private EditText et_key;
	private TextView tv_title;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	PoiSearch ps = null;
	/**
	 * Holds the chosen point. It is seeded from the intent (0 when absent) and overwritten by a
	 * successful reverse geocode or a POI tap.
	 */
	private double lat;
	private double lon;
	private Button btn_ok;
	private boolean bView;
	private MyApp myApp ;
	/**
	 * Stays null until a geocode or POI tap succeeds, so returning the intent-supplied point sends
	 * a null address.
	 */
	String address;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map SDK is initialized before setContentView, which inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.activity_map);

		myApp=(MyApp)getApplication();

		Intent i = getIntent();
		bView = i.getBooleanExtra("view", false);
		lat = i.getDoubleExtra("lat", 0);
		lon = i.getDoubleExtra("lon", 0);

		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// Zooms in once here. Later moves use newLatLng, which recenters without changing this
		// zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomBy(5));

		tv_title = (TextView)findViewById(R.id.tv_title);
		rl_do_search = (RelativeLayout)findViewById(R.id.rl_do_search);
		et_key = (EditText)findViewById(R.id.et_key);
		rl_do_search.setOnClickListener(this);
		
		rl_search = (RelativeLayout)findViewById(R.id.rl_search);

        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events also trigger the search; event is null for plain IME actions,
                // hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });

		if (bView)
			initViewByLoc();
		else
			initView();
		
		if (myApp.face != null) {
			((TextView)findViewById(R.id.tv_title)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.et_key)).setTypeface(myApp.face);
		}
	}

	/**
	 * Read-only mode: clears the map, places a single marker and centers on it. No listeners or
	 * POI search are set up, so ps stays null.
	 */
	private void initViewByLoc() {
		btn_ok.setVisibility(View.GONE);
		rl_do_search.setVisibility(View.GONE);
		rl_search.setVisibility(View.GONE);
		tv_title.setText("查看活动地点");
		
		LatLng latlon = new LatLng(lat, lon);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_logo);
		OverlayOptions option2 = new MarkerOptions().position(latlon)
				.icon(bitmap);
		mBaiduMap.clear();
		mBaiduMap.addOverlay(option2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlon));
	}

	private void initView() {
		
		// Starts at the app's stored position and switches to the intent's point only when both of
		// its values are positive; for example, lat 31.2 with lon 0 keeps the app position.
		LatLng point = new LatLng(myApp.lat,myApp.lon); 
		
		if (lat > 0 && lon > 0)
		{
			point = new LatLng(lat,lon);
		}
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_logo);
		OverlayOptions option2 = new MarkerOptions().position(point)
				.icon(bitmap);
		mBaiduMap.clear();
		mBaiduMap.addOverlay(option2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

		// The marker moves on every long press, but lat, lon and address change only after the
		// reverse geocode succeeds. On failure the previous point is kept while the marker shows
		// the new one.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latlon) {

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.map_logo);
				OverlayOptions option2 = new MarkerOptions().position(latlon)
						.icon(bitmap);
				mBaiduMap.clear();
				mBaiduMap.addOverlay(option2);
				
				// A new GeoCoder is created for each long press; its result arrives asynchronously
				// through the listener set below.
				GeoCoder gc =GeoCoder.newInstance();
				
				ReverseGeoCodeOption rgco = new ReverseGeoCodeOption();
				rgco.location(latlon);
				gc.setOnGetGeoCodeResultListener(new  OnGetGeoCoderResultListener() {


					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
							
							address = result.getAddress();
							// The coordinates are taken from the geocode result's location, not
							// from the pressed point.
							lon = result.getLocation().longitude;
							lat = result.getLocation().latitude;
							
	    					Toast.makeText(MapActivity.this, result.getAddress(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MapActivity.this, "没有找到检索结果", Toast.LENGTH_SHORT).show();
						}
						
					}
					
					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}
				});
				gc.reverseGeoCode(rgco);

			}

		});

		ps = PoiSearch.newInstance();

		ps.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}

			@Override
			public void onGetPoiResult(PoiResult result) {

				// When there is no result or nothing is found, the map is left as it was and no
				// message is shown. Other error codes also leave the map unchanged.
				if (result == null
						|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					return;
					
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Clearing removes the long-press marker. The overlay then draws all results,
					// handles marker taps and zooms to fit them.
					mBaiduMap.clear();
					MyPoiOverlay ol = new MyPoiOverlay(mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(ol);
					ol.setData(result);
					ol.addToMap();
					ol.zoomToSpan();
					return;
				}
			}
		});

		
		tv_title.setText("标注活动地点");

	}

	/**
	 * ps is null in view mode, hence the check before destroy. The MapView is destroyed together
	 * with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ps != null)
			ps.destroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Tapping a result marker makes it the chosen point: address becomes the POI name, and lat and
	 * lon its location.
	 */
	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			
			// index is the position of the tapped marker in the result list given to setData, so
			// it indexes getAllPoi directly.
			PoiInfo pi = ((List<PoiInfo>)super.getPoiResult().getAllPoi()).get(index);
			address = pi.name;
			lon = pi.location.longitude;
			lat = pi.location.latitude;
			
			Toast.makeText(MapActivity.this, pi.city +pi.name + pi.location.toString(),
					Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			
			onBtnOK();
			
			break;
		case R.id.rl_do_search:
			onSearch();
			break;
		}
	}

	/**
	 * Searches only the first page of results within myApp.city; the results arrive in
	 * onGetPoiResult.
	 */
	private void onSearch() {

		String strKey = et_key.getText().toString();

		if (strKey.length() == 0) {
			Toast.makeText(MapActivity.this, "请输入查询关键字", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		ps.searchInCity(new PoiCitySearchOption()
				.city(myApp.city)
				.keyword(strKey).pageNum(0));

		
	}

	private void onBtnOK() {

		// A point counts as chosen only when both values are positive, so the 0 defaults (nothing
		// passed and nothing picked) are rejected with a toast.
		if (lat <= 0 || lon <= 0) {

			Toast.makeText(MapActivity.this, "请选择活动地点", Toast.LENGTH_SHORT)
					.show();
			
		} else {
			
			// Returns lat, lon and address to the caller with RESULT_OK and closes the map.
			Intent i = new Intent();
			i.putExtra("lat", lat);
			i.putExtra("lon", lon);
			i.putExtra("address", address);
			setResult(RESULT_OK, i);
			finish();
		}
	}

}
