/*
 * Shows hospitals near a stored location as markers on a Baidu map and runs keyword searches whose
 * results appear in a popup list. onCreate reads lat/lng from preferences, with fallbacks, into
 * the strings x and y for the request and into a LatLng centre for the camera. It then sends a
 * request with an empty key, whose results become markers; a non-empty key fills the popup
 * instead. Tapping a marker stores its HospitalModel in model and opens an info window whose
 * views, through onClick, open the department screen or start navigation. While isRequest is set,
 * every click is ignored.
 */
package com.belredor.baihui.ui.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.model.HospitalModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.PopuWinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class RegMapActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private EditText etSearch;
	private View vMark;
	private TextView tvAddr;

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LatLng centre;

	/**
	 * One bitmap shared by all markers; it is recycled in onDestroy.
	 */
	private BitmapDescriptor icMark = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark);

	/**
	 * Latitude and longitude as strings, sent to nearbyHospitalXML with each search.
	 */
	private String x, y;
	private String methodName = "getAppMesssage";
	private String SearchMethod = "GetNearHospitalKeywordSearch";
	/**
	 * Set only by a marker tap; the info-window cases in onClick read it.
	 */
	private HospitalModel model;
	private PopupWindow popupWindow;
	private RegMapHospitalAdapter popuAdapter;
	/**
	 * The list held by the popup adapter. showPopu copies results into it, so the popup keeps its
	 * rows when hospitalHandler.list is cleared for the next reply.
	 */
	private ArrayList<HospitalModel> popuList = new ArrayList<HospitalModel>();
	private boolean isRequest;

	private HospitalHandler hospitalHandler = new HospitalHandler();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_map_activity);
		// The fallback floats apply when nothing is stored; concatenating with "" yields a decimal
		// string.
		x = sp.getFloatData("lat", 22.387224F) + "";
		y = sp.getFloatData("lng", 113.54462F) + "";
		tvTitle.setText("附近医院");
		etSearch = (EditText) findViewById(R.id.et_search);
		// Inflated once and reused for every info window. Its clickable children send their clicks
		// to this activity's onClick.
		vMark = activity.getLayoutInflater().inflate(R.layout.near_local_view, null);
		tvAddr = (TextView) vMark.findViewById(R.id.tv_local);
		tvAddr.setOnClickListener(this);
		vMark.findViewById(R.id.iv_icon).setOnClickListener(this);
		vMark.findViewById(R.id.iv_nav).setOnClickListener(this);
		findViewById(R.id.iv_loc).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);// 隐藏缩放按钮
		mBaiduMap = mMapView.getMap();
		// centre is the starting point that the iv_loc button animates back to.
		centre = new LatLng(sp.getFloatData("lat", 22.387224F), sp.getFloatData("lng", 113.54462F));
		// 显示地图层级
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(13).target(centre).build());
		mBaiduMap.setMapStatus(u);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Reads the HospitalModel that addInfosOverlay stored under the key "info".
				model = (HospitalModel) marker.getExtraInfo().get("info");
				tvAddr.setText(model.hospitalName);
				LatLng ll = marker.getPosition();
				// The -90 y offset, in pixels, lifts the window above the marker's anchor point.
				// Returning true below consumes the tap.
				InfoWindow mInfoWindow = new InfoWindow(vMark, ll, -90);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(this);
		sendRequest(0, "");
	}

	private void sendRequest(final int which,final String key) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			// An empty key asks for the default nearby list; a keyword restricts the results.
			soapObject.addProperty("message", hospitalHandler.nearbyHospitalXML(SearchMethod, x, y, "1",key));
			break;
		}
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				if (t.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else {
					if (t.object.getPropertyCount() == 0) {
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
						return;
					}
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					// Clearing before the parse makes each reply replace the earlier results
					// instead of appending to them.
					hospitalHandler.list.clear();
					switch (which) {
					case 0:
						try {
							ParseXML.parse(result, hospitalHandler);// 解析
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(hospitalHandler.baseModel.returnCode)) {// 请求正确
							// An empty key means the initial load, which places markers. A keyword
							// search shows the popup list instead.
							if ("".equals(key)) {// 默认加载
								if (hospitalHandler.list.size() == 0) {
									Toast.makeText(activity, "亲！没找到对应的数据", Toast.LENGTH_SHORT).show();
								} else {
									// 添加到地图
									addInfosOverlay(hospitalHandler.list);
								}
							} else {
								if (hospitalHandler.list.size() == 0) {
									Toast.makeText(activity, "亲！没找到对应的数据", Toast.LENGTH_SHORT).show();
								} else {
									showPopu();
								}
							}
						} else {
							Toast.makeText(activity, hospitalHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	protected void onResume() {
		// The MapView is told about each lifecycle change so the map pauses, resumes and is
		// destroyed along with the screen.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// The MapView is destroyed first, then the shared marker bitmap is released.
		icMark.recycle();
		super.onDestroy();
	}

	private void showPopu(){
		popuList.clear();
		popuList.addAll(hospitalHandler.list);
		// The first call creates the adapter and the popup, with this activity as item listener.
		// Later calls only refresh the adapter, which already holds popuList. The popup opens
		// below the search field.
		if(popupWindow == null){
			popuAdapter = new RegMapHospitalAdapter(this, popuList);
			popupWindow = new PopuWinUtil().listPwBg(this, popuAdapter, this);
		}else{
			popuAdapter.notifyDataSetChanged();
		}
		popupWindow.showAsDropDown(etSearch);
	}
	
	@Override
	public void onClick(View v) {
		// While a request is pending, every click is dropped, including the base class handling at
		// the end.
		if(!isRequest){
			switch (v.getId()) {
			case R.id.tv_search:
				String keyword = etSearch.getText().toString().trim();
				// A blank keyword is rejected, because an empty key is the initial-load case that
				// places markers.
				if("".equals(keyword)){
					Toast.makeText(this, "请输入要搜索的医院", Toast.LENGTH_SHORT).show();
					return;
				}
				sendRequest(0,keyword);
				break;
			// Both views open the department screen for the hospital of the last marker tap.
			case R.id.tv_local:
			case R.id.iv_icon://科室
				Intent dept = new Intent(activity, RegDeptActivity.class);
				dept.putExtra("title", model.hospitalName);
				dept.putExtra("id", model.hospitalId);
				startActivity(dept);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.iv_nav://导航
				float lat = sp.getFloatData("lat", 22.387224F);
				float lng = sp.getFloatData("lng", 113.54462F);
				String address = sp.getStringData("b_addr", "");
				String city = sp.getStringData("b_city", "");
				// Coordinates below 1 count as unrecorded. A toast warns, but navigation is still
				// attempted.
				if(model.hospitalX < 1 || model.hospitalY < 1){
					Toast.makeText(activity, "该服务点没有收录位置，可能无法进行导航", Toast.LENGTH_SHORT).show();
				}
				try {
					// The destination is "hospitalY,hospitalX", matching the LatLng(hospitalY,
					// hospitalX) used for markers. The origin is the stored lat,lng.
					String end_latlng = model.hospitalY+","+model.hospitalX;
					String start_latlng = lat+","+lng;
					String leadStr = "intent://map/direction?origin=latlng:"+start_latlng+"|name:"+address+"&destination="+end_latlng+"|name:"+model.hospitalAddr+"&mode=driving&region="+city+"&src=百惠|珠海健康平台#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
					// If the URI cannot be parsed or no app handles the intent, the catch below
					// shows a toast and logs the exception.
					Intent lead = Intent.getIntent(leadStr);
					startActivity(lead);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "亲，你还没安装百度地图app", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_loc://回到起点
				if (mBaiduMap != null) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centre);
					mBaiduMap.animateMapStatus(u);
				}
				break;
			}
			// Runs after the switch for every click while idle, so the base activity still sees
			// each one.
			super.onClick(v);
		}
	}

	/**
	 * Adds one marker per hospital, each with its model bundled for onMarkerClick, then moves the
	 * camera. An empty list returns early, and nothing happens without a map.
	 */
	private void addInfosOverlay(List<HospitalModel> infos) {
		if (mBaiduMap != null) {
			if (infos.size() == 0) {
				return;
			}
			LatLng latLng = null;
			Marker marker;
			OverlayOptions overlayOptions;
			for (HospitalModel info : infos) {
				System.out.println(info.hospitalX+" -xy- "+info.hospitalY);
				// 位置
				latLng = new LatLng(info.hospitalY, info.hospitalX);
				// 图标
				overlayOptions = new MarkerOptions().position(latLng).icon(icMark).zIndex(5);
				marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				marker.setExtraInfo(bundle);
			}
			// latLng ends on the last hospital, so with three results the camera centres on the
			// third.
			if(latLng != null){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.setMapStatus(u);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only popup rows use this listener, so position indexes popuList.
		if(popupWindow != null){
			Intent dept = new Intent(activity, RegDeptActivity.class);
			dept.putExtra("title", popuList.get(position).hospitalName);
			dept.putExtra("id", popuList.get(position).hospitalId);
			startActivity(dept);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
