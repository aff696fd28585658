/*
 * Stand-in for Google Maps' SupportMapFragment, which no registry here serves: a support-library
 * fragment that shows a plain area in place of the map and hands out a stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new View(getActivity());
        area.setBackgroundColor(Color.rgb(200, 225, 200));
        return area;
    }

    public GoogleMap getMap() {
        return map;
    }
}
