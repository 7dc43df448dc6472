// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): a change of the map's status,
// either a whole new status or a new centre at the current zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private MapStatus status;
	private LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		MapStatus.Builder builder = new MapStatus.Builder().target(target);
		if (current != null) {
			builder.zoom(current.zoom);
		}
		return builder.build();
	}

}
