// Stand-in for Baidu's location SDK (a device positioning service, not rebuilt here): the listener of positions.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

}
