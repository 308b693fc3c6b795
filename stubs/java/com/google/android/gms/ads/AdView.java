// Stand-in for the AdMob banner view: a plain box with the word "AD".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike AdMob's AdView, this paints a grey AD box instead of a loaded ad, and resume and pause do
 * nothing.
 */
public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume() {
    }

    public void pause() {
    }

    /** Draws nothing afterwards. */
    public void destroy() {
        destroyed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (destroyed) return;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("AD", getWidth() / 2f, getHeight() * 0.68f, paint);
    }
}
