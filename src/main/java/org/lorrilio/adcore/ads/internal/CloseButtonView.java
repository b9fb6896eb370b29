/*
 * Everything is drawn in onDraw and sized from the shorter side, so the control stays square
 * inside any bounds. The disc's radius is half that side, the cross arms reach a fifth of it from
 * the centre, and the stroke is a tenth of it.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The close control of the interstitial and the rewarded video: a cross in one colour, on a disc
 * in another where the disc is asked for.
 */
public final class CloseButtonView extends View {

    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean withDisc;

    public CloseButtonView(Context context, int color, boolean withDisc, int backgroundColor) {

        super(context);
        this.withDisc = withDisc;
        crossPaint.setColor(color);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        discPaint.setColor(backgroundColor);
        setContentDescription("close");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float center = size / 2;
        if (withDisc) {
            canvas.drawCircle(center, center, center, discPaint);
        }
        // For a 50 by 60 view, size is 50, the centre is 25 and the arm is 10. Both diagonals then
        // run between 15 and 35, with a 5-pixel round-capped stroke.
        float arm = size / 5;
        crossPaint.setStrokeWidth(size / 10);
        canvas.drawLine(center - arm, center - arm, center + arm, center + arm, crossPaint);
        canvas.drawLine(center - arm, center + arm, center + arm, center - arm, crossPaint);
    }
}
