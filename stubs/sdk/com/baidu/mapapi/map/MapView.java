// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): a plain View holding its BaiduMap; it draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This is ignored in the stub, whereas Baidu's MapView shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	public BaiduMap getMap() {
		return map;
	}

	// the map's lifecycle: nothing is drawn here, so there is nothing to pause, resume or release
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

}
