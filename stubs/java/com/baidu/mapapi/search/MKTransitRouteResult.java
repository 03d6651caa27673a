package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKTransitRouteResult (an outside search service that can't be had here):
 * a transit route answer, which this stand-in never gives; the code uses the type only.
 */
public class MKTransitRouteResult {
}
