// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.OverlayOptions, written for this project.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
