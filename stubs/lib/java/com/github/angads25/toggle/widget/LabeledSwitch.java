// Stand-in for the unserved com.github.angads25 toggle library (no version of it is served):
// an on/off switch drawn as a rounded track with a knob and an ON/OFF label; a tap flips it and
// tells the OnToggledListener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String labelOn = "ON";
    private final String labelOff = "OFF";
    private final int colorOn = Color.parseColor("#22295D");
    private final int colorOff = Color.parseColor("#BDBDBD");

    public LabeledSwitch(Context context) {
        super(context);
        init();
    }

    /**
     * The attrs are handed only to the View constructor, and labels and colours stay fixed. In the
     * library's LabeledSwitch, XML attributes set them.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOn(!isOn);
                if (onToggledListener != null) {
                    onToggledListener.onSwitched(LabeledSwitch.this, isOn);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? colorOn : colorOff);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float knobX = isOn ? w - r : r;
        canvas.drawCircle(knobX, r, r * 0.8f, paint);
        paint.setTextSize(h * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        float textX = isOn ? (w - 2 * r) / 2f : 2 * r + (w - 2 * r) / 2f;
        canvas.drawText(isOn ? labelOn : labelOff, textX, r - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
