// Stand-in for the AdMob banner view (obfuscated com.google.android.gms.ads.e): a plain box with the word "AD".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class e extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** resume */
    public void a() {
    }

    /** pause */
    public void b() {
    }

    /** destroy: draws nothing afterwards */
    public void c() {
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
