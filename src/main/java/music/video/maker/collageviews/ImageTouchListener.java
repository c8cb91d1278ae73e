/*
 * Keeps a working matrix and a saved snapshot of it. Each gesture start copies the current matrix
 * into the snapshot. Each move rebuilds the matrix from that snapshot, so the translation or scale
 * is measured from the gesture's start instead of being added up event by event. The mode field
 * decides whether a move pans or zooms, and the matrix is written back to the view after every
 * event.
 */
package music.video.maker.collageviews;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the touched ImageView's image with one finger and zooms it with two, through its image
 * matrix. The view must use scaleType matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * Gesture states: no gesture, one-finger pan, two-finger pinch.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private float startX, startY, startDistance, midX, midY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the view's current matrix lets a new gesture continue from
                // wherever the last one left the image.
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Pinches that start with the fingers less than 10 px apart are ignored, so
                // startDistance is never near zero when it is divided by later.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    // The pivot is fixed at the midpoint where the pinch began; the zoom centres
                    // there even if the fingers slide.
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Example: fingers that start 100 px apart and are now 150 px apart give a
                    // scale of 1.5 around the pivot.
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture. A finger left on the screen neither pans
                // nor zooms until a fresh gesture begins.
                mode = NONE;
                break;
        }
        imageView.setImageMatrix(matrix);
        // Returning true consumes every event, so the view itself never sees these touches.
        return true;
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
