package com.seldezo.androidstudiotemplate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView のサイズけをそのまま円形にする
 */
public class CircularTextView extends AppCompatTextView {

    private int solidColor;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint textPaint;

        textPaint = new Paint();
        textPaint.setColor(solidColor);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int width = getWidth();
        int height = getHeight();

        // The diameter is the larger side, so a 120x80 view gives 120 and a radius of 60. The
        // circle is centred at (radius, radius) from the top-left corner. The size is set only
        // when it changes, since each set asks for a new layout and draw.
        int realMax = (width > height) ? width : height;
        if (getMinHeight() != realMax || getMinWidth() != realMax) {
            setHeight(realMax);
            setWidth(realMax);
        }

        final int radius = realMax / 2;
        // The circle is drawn before super.draw so that the text is painted over it.
        canvas.drawCircle(radius, radius, radius, textPaint);

        // **** ここでようやくTextの表示処理を行う ****
        super.draw(canvas);
    }

    /**
     * 丸枠の色を設定
     *
     * @param _color 丸枠の色
     */
    public void setSolidColor(int _color) {
        solidColor = _color;
    }

}
