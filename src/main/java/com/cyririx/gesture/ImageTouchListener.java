package com.cyririx.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags the photo with one finger and zooms it with two, through the image matrix of the
 * ImageView it is set on (its scale type must be MATRIX).
 */
public class ImageTouchListener implements View.OnTouchListener {

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    /** Where the drag started and the midpoint between the two fingers of a pinch */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDistance = 1f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from the matrix the view shows now, so it continues from
                // where the last gesture left the photo.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers closer than 10 pixels give no usable distance to scale by.
                oldDistance = distance(event);
                if (oldDistance > 10f) {
                    // Snapshot taken at the start of the pinch. Each move scales this snapshot by
                    // new over old distance rather than compounding per event. For example,
                    // fingers going from 100 to 150 pixels apart give a scale of 1.5.
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. The finger still down does not drag again until
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The offset is the total since ACTION_DOWN, applied to the saved matrix, not
                    // added step by step.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDistance = distance(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        // Set on every event, even ones that change nothing. Returning true keeps the rest of the
        // gesture coming to this view.
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * Needs two pointers; it is called only on ACTION_POINTER_DOWN and in ZOOM mode.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
