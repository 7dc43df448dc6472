// Stand-in for Baidu's map SDK (a map renderer, not rebuilt here): something added on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
