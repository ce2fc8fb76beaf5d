// Stand-in for the Baidu map SDK's image handle: keeps the view it was made from (none for a resource).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
