// Stand-in for the Baidu map SDK's overlay options base class.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    Overlay newOverlay() {
        return new Overlay(this);
    }
}
