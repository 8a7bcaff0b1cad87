// Stand-in for Google Maps' SupportMapFragment: a fragment holding a GoogleMap whose view is a
// plain placeholder (a light-grey box labelled "Map") instead of the map renderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks passed to getMapAsync before onCreate are queued, then posted to the main looper once
 * onCreate runs; later ones are posted at once. Each delivers the same GoogleMap instance, but
 * only if the fragment is still created when the post runs.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private boolean created;

    public SupportMapFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map.setContext(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            postMapReady(callback);
        }
        waiting.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        TextView label = new TextView(inflater.getContext());
        label.setText("Map");
        label.setTextColor(Color.DKGRAY);
        placeholder.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return placeholder;
    }

    /**
     * Stops the my-location layer with the fragment.
     */
    @Override
    public void onDestroy() {
        created = false;
        map.setMyLocationEnabled(false);
        super.onDestroy();
    }

    /**
     * Calls back on the main looper, once the fragment is created (not after it is destroyed).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            postMapReady(callback);
        } else {
            waiting.add(callback);
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
