// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): keeps what the app gives it
// (map type, status, markers, marker click listener, shown info window) and draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	int mapType = MAP_TYPE_NORMAL;
	MapStatus mapStatus;
	List<Marker> markers = new ArrayList<Marker>();
	OnMarkerClickListener markerClickListener;
	InfoWindow infoWindow;

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	/** Only markers exist here. */
	public Overlay addOverlay(OverlayOptions options) {
		// Other OverlayOptions throw ClassCastException here; Baidu's map accepts every overlay
		// kind.
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

}
