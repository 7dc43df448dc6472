// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
