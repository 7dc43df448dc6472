// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): makes BitmapDescriptors; nothing is decoded, since nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

}
