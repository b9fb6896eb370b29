/*
 * All background styling goes to one GradientDrawable set as the view's background, so fill,
 * gradient, border and corners combine on it. setBorder and setShadow therefore overwrite each
 * other's border. The text outline is drawn in onDraw as a second pass under the normal text.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * A TextView on a rounded background drawable, whose text can have an outline and a shadow.
 */
public final class OutlineTextView extends TextView {

    private final GradientDrawable background = new GradientDrawable();
    private int strokeWidth = 0;
    private int strokeColor;
    private boolean drawingStroke = false;

    public OutlineTextView(Context context) {

        super(context);
        setBackground(background);
    }

    public void setFillColor(int color) {

        background.setColor(color);
    }

    public void setBackgroundColors(int startColor, int endColor) {

        background.setColors(new int[]{startColor, endColor});
    }

    public void setBorder(int width, int color) {

        background.setStroke(width, color);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {

        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. Each value is given twice to make circular corners.
        background.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    public void setFontColor(int color) {

        setTextColor(color);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {

        setPadding(left, top, right, bottom);
    }

    /**
     * The text's outline.
     */
    public void setStroke(int width, int color) {

        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    /**
     * A shadow under the text, and the background's edge in a second colour.
     */
    public void setShadow(int textShadowColor, int edgeColor) {

        // The shadow has radius 3 and is offset 2 pixels down, with a 2-pixel background edge.
        // This edge replaces any border set by setBorder.
        setShadowLayer(3, 0, 2, textShadowColor);
        background.setStroke(2, edgeColor);
    }

    @Override
    public void invalidate() {

        // setTextColor inside onDraw calls invalidate. Skipping it while drawingStroke is set
        // stops each frame from scheduling another frame.
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (strokeWidth > 0) {
            drawingStroke = true;
            // The colour list is saved so the fill pass can restore the text colour, including its
            // state colours.
            ColorStateList textColors = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            // The stroke is centred on the glyph edges, and the fill pass then covers its inner
            // half. Doubling the width leaves a visible outline of strokeWidth: width 2 paints 4
            // pixels and shows 2.
            getPaint().setStrokeWidth(strokeWidth * 2);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
