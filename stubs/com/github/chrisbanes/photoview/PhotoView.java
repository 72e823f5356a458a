// Stand-in for the PhotoView library's PhotoView: a small zoomable ImageView written from this app's calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch (1x to 3x), pans while zoomed and reports scale, drag and
 * tap gestures.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    /** The user's zoom and pan, applied on top of the centred fit. */
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private OnScaleChangedListener onScaleChangeListener;
    private OnViewDragListener onViewDragListener;
    private OnViewTapListener onViewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                if (onScaleChangeListener != null) {
                    onScaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        // No double-tap or fling handling is set up, so a double tap does not zoom here, unlike
        // PhotoView, which zooms on double tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The pan is not clamped here, so the photo can be dragged off screen, unlike
                    // PhotoView, which keeps it within the view.
                    zoom.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                if (onViewDragListener != null) {
                    onViewDragListener.onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        onScaleChangeListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        onViewDragListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the drag pans the photo instead of paging the parent.
        if (scale > 1f && getParent() != null) {
            // Unlike PhotoView, which hands the drag back to the parent at an edge, this stub
            // keeps every touch while zoomed.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        if (scale <= 1f || drawable == null) {
            zoom.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    public interface OnViewDragListener {
        void onDrag(float dx, float dy);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
