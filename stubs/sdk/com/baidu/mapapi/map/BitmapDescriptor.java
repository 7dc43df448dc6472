// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): a marker image, kept as its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	// no bitmap is decoded here, so there is none to free
	public void recycle() {
	}

}
