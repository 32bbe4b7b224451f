/*
 * Puts the map's own view inside a FrameLayout that reports presses and drags to one listener
 * before the map handles them. onCreateView returns that wrapper in place of the map view.
 */
package com.prineria.calljack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

// Tells its listener when the map is touched, so a parent ScrollView can be kept from taking the map's drags
public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        View layout = super.onCreateView(layoutInflater, viewGroup, savedInstance);

        // The map view is the wrapper's only child, so every touch on the map passes through the
        // wrapper first.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.addView(layout);

        return frameLayout;
    }

    /**
     * A new listener replaces the old one, and null turns reporting off.
     */
    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Both DOWN and MOVE report, so one drag calls onTouch many times; UP and CANCEL
                // do not report.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                    break;
            }
            // The event always goes on to the map, so the listener cannot consume it.
            return super.dispatchTouchEvent(event);
        }
    }
}
