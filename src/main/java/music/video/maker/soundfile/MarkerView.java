/*
 * A focusable ImageView that reports drag, key and focus events for one marker to a single
 * MarkerListener. Touch gestures send the raw screen X of each down and move event. D-pad left and
 * right send a step count that grows while a key is held down and resets on key up. Every draw of
 * the view calls onViewDrawn on the listener.
 */
package music.video.maker.soundfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * This is a custom view that lets the user adjust a marker.
 */
@SuppressLint("AppCompatCustomView")
public class MarkerView extends ImageView {

    public static String lookupKey = StringDecoder.decode("ALZXCDSHDZXCDVLPZXCDR_MVZXCDSTAZXCDTUZXCDS");


    /**
     * An interface for reporting changes to a marker.
     */
    public interface MarkerListener {
        void markerDragStarted(MarkerView marker, float x);

        /**
         * x is the raw screen coordinate from getRawX, not a position relative to the view.
         */
        void markerDragged(MarkerView marker, float x);

        void markerReleased(MarkerView marker);

        /**
         * velocity is the step count that onKeyDown derives from how long the key has been held.
         */
        void markerMovedLeft(MarkerView marker, int velocity);

        void markerMovedRight(MarkerView marker, int velocity);

        void markerClicked(MarkerView marker);

        void markerFocused(MarkerView marker);

        void onViewDrawn();

        void onKeyReleased();
    }


    private MarkerListener listener = null;
    private int keyRepeatCount = 0;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the view can receive D-pad key events and gain focus, which fires
        // markerFocused.
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (listener != null)
            listener.onViewDrawn();
    }

    @Override
    protected void onFocusChanged(boolean gain, int direction, Rect rect) {
        if (gain && listener != null) {
            listener.markerFocused(this);
        }
        super.onFocusChanged(gain, direction, rect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyRepeatCount++;
        // Integer division, then square root, truncated. Counts 1 to 3 give 1, 4 to 15 give 2, and
        // 16 gives sqrt(9) = 3, so movement speeds up slowly while a key is held.
        int repeatCount = (int) Math.sqrt(keyRepeatCount / 2 + 1);
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.markerMovedLeft(this, repeatCount);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.markerMovedRight(this, repeatCount);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.markerClicked(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key resets the repeat count, so the next press starts again at step 1.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Taking focus on touch lets onFocusChanged report markerFocused before the drag
                // starts, but only if the view was not already focused.
                this.requestFocus();
                listener.markerDragStarted(this, event.getRawX());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                listener.markerDragged(this, event.getRawX());
                break;
            }
            case MotionEvent.ACTION_UP:
                listener.markerReleased(this);
                break;
        }
        // Returns true for every action so the view keeps receiving the later move and up events
        // of the same gesture.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }
}
