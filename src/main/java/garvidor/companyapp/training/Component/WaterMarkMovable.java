/*
 * Draws a text over its area at a random spot and picks a new spot every MOVE_EVERY_MS. The move
 * runnable sets x to -1 and asks for a redraw; onDraw sees the -1 and picks new coordinates, so
 * the position changes only inside onDraw. The timer runs only while the view is attached.
 */
package garvidor.companyapp.training.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * The player's watermark: the signed-in user's phone drawn over the picture, moved to another
 * place every few seconds so that it can't be cropped away.
 */
public class WaterMarkMovable extends View {
    private static final long MOVE_EVERY_MS = 3000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private String text;
    /**
     * -1 means no spot has been chosen yet; onDraw picks one on its next pass.
     */
    private float x = -1;
    private float y = -1;

    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            x = -1;
            invalidate();
            // Reposts itself, so the single post from onAttachedToWindow keeps it going until
            // removeCallbacks.
            postDelayed(this, MOVE_EVERY_MS);
        }
    };

    public WaterMarkMovable(Context context) {
        super(context);
        text = new ClsSharedPreference(context).get_phone().replace("98*", "0");
        paint.setColor(Color.argb(110, 255, 255, 255));
        paint.setTextSize(Global.converDpToPixel(14, context));
    }

    /**
     * Doesn't redraw; postInvalid or the next move shows the new text.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void postInvalid() {
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(move, MOVE_EVERY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(move);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = paint.measureText(text);
        if (x < 0) {
            // x keeps the whole text inside the width: with a width of 1000 and text 200 wide, x
            // falls between 0 and 800. Math.max gives 0 when the text is wider than the view.
            x = random.nextFloat() * Math.max(0, getWidth() - textWidth);
            // y is the baseline, so starting at the text size keeps the top of the letters inside
            // the view.
            y = paint.getTextSize() + random.nextFloat() * Math.max(0, getHeight() - paint.getTextSize());
        }
        canvas.drawText(text, x, y, paint);
    }
}
