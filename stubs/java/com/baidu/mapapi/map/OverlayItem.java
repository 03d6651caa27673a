package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayItem (an outside SDK that can't be had here): one marked
 * item of an ItemizedOverlay; the code uses the type only.
 */
public class OverlayItem {
}
