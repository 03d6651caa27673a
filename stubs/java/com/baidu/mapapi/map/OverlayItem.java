// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayItem (an outside SDK that can't be had here): one marked
 * item of an ItemizedOverlay; the code uses the type only.
 */
public class OverlayItem {
}
