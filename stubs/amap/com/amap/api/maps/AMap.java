// Stand-in for AMap's com.amap.api.maps.AMap. The map is a renderer: this keeps the camera, markers and listeners and
// draws the markers (and the shown info window) into a plain FrameLayout, placed around the camera target. Moving
// the camera, by moveCamera or by dragging the view, fires the OnCameraChangeListener (moveCamera's on the main
// looper, so a listener set right after it hears of it, as with AMap's own map).
package com.amap.api.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
    private OnCameraChangeListener mCameraListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private String mLanguage;
    private FrameLayout mView;

    AMap() {
    }

    /**
     * The language is only stored, because the drawn map has no labels, unlike AMap, where this
     * sets the language of the map's labels.
     */
    public void setMapLanguage(String language) {
        mLanguage = language;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
        render();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
        render();
        final CameraPosition position = mCamera;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraListener != null) {
                    mCameraListener.onCameraChange(position);
                    mCameraListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                mInfoWindowMarker = marker[0];
                render();
            }
        });
        mMarkers.add(marker[0]);
        render();
        return marker[0];
    }

    View createView(Context context) {
        mView = new FrameLayout(context);
        // A flat colour stands in for the map tiles, so this stub draws no streets or labels, only
        // the markers and the shown info window.
        mView.setBackgroundColor(0xFFEDEAE2);
        mView.setOnTouchListener(new View.OnTouchListener() {
            private float mLastX, mLastY;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only panning is handled here; pinch zoom, which AMap's map supports when zoom
                // gestures are on, is ignored whatever UiSettings says.
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        // panning: the target moves against the finger by the pixels' worth of degrees
                        double scale = pixelsPerDegree();
                        double lat = mCamera.target.latitude + (ev.getY() - mLastY) * Math.cos(Math.toRadians(mCamera.target.latitude)) / scale;
                        double lng = mCamera.target.longitude - (ev.getX() - mLastX) / scale;
                        mCamera = new CameraPosition(new LatLng(lat, lng), mCamera.zoom);
                        render();
                        if (mCameraListener != null) mCameraListener.onCameraChange(mCamera);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCameraListener != null) mCameraListener.onCameraChangeFinish(mCamera);
                        break;
                }
                mLastX = ev.getX();
                mLastY = ev.getY();
                return true;
            }
        });
        render();
        return mView;
    }

    /** Screen pixels per degree of longitude at the camera's zoom (256-pixel world at zoom 0). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, mCamera.zoom) / 360 * mView.getResources().getDisplayMetrics().density;
    }

    private void render() {
        if (mView == null) return;
        mView.removeAllViews();
        double scale = pixelsPerDegree();
        for (Marker marker : mMarkers) {
            // each marker: its info window (if shown) above its icon, the icon's bottom on the marker's position
            LinearLayout group = new LinearLayout(mView.getContext());
            group.setOrientation(LinearLayout.VERTICAL);
            group.setGravity(Gravity.CENTER_HORIZONTAL);
            // Without an adapter no window is drawn, whereas AMap shows a default window with the
            // marker's title and snippet.
            if (marker == mInfoWindowMarker && mInfoWindowAdapter != null) {
                View window = mInfoWindowAdapter.getInfoWindow(marker);
                if (window == null) window = mInfoWindowAdapter.getInfoContents(marker);
                if (window != null) {
                    if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
                    group.addView(window);
                }
            }
            if (marker.getOptions().getIcon() != null) {
                ImageView icon = new ImageView(mView.getContext());
                icon.setImageResource(marker.getOptions().getIcon().getResId());
                group.addView(icon);
            }
            LatLng at = marker.getOptions().getPosition();
            final float x = (float) ((at.longitude - mCamera.target.longitude) * scale);
            final float y = (float) (-(at.latitude - mCamera.target.latitude) * scale / Math.cos(Math.toRadians(mCamera.target.latitude)));
            group.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.setTranslationX(x);
                    v.setTranslationY(y - (b - t) / 2f);
                }
            });
            mView.addView(group, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        }
    }
}
