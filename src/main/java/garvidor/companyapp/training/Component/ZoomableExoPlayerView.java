/*
 * Adds pinch zoom to ExoPlayer's PlayerView by scaling only the video surface, so the controls
 * keep their size. The scale gesture detector sees every touch, and the accumulated scale stays
 * between 1 and 3.
 */
package garvidor.companyapp.training.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

/** The player's view: a pinch zooms the picture in (up to 3x) and back out. */
public class ZoomableExoPlayerView extends PlayerView {
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableExoPlayerView(Context context) {
        this(context, null);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by this step and clamps it: 2.5 times a 1.5 step
                // gives 3.75, kept at 3; 1.2 times 0.5 gives 0.6, kept at 1.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                View picture = getVideoSurfaceView();
                if (picture != null) {
                    picture.setScaleX(scale);
                    picture.setScaleY(scale);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the touch is consumed here, so PlayerView doesn't also
        // treat it as a tap on its controls; otherwise PlayerView handles it as usual.
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }
}
