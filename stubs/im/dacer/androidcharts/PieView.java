// Stand-in for AndroidCharts' pie chart view (the library can't be had here): one slice per
// PieHelper, sized by its share of the helpers' total, optionally labelled with that share in
// percent; the selected slice is drawn a little larger.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws slices clockwise from the top, each sweeping 360 times its share of the summed percents
 * (shares 1 and 3 give 90 and 270 degrees); colour 0 cycles a palette, the selected index gets
 * full radius and others 90%, and a non-positive total draws nothing.
 */
public class PieView extends View {
    private static final int[] COLORS = {0xFF3F51B5, 0xFF4CAF50, 0xFFF44336, 0xFFFF9800, 0xFF9C27B0,
            0xFF00BCD4, 0xFFE91E63, 0xFF795548, 0xFF607D8B};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ArrayList<PieHelper> helpers = new ArrayList<>();
    private boolean showPercentLabel;
    private int selected = -1;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setDate(ArrayList<PieHelper> helpers) {
        this.helpers = new ArrayList<>(helpers);
        invalidate();
    }

    public void showPercentLabel(boolean show) {
        showPercentLabel = show;
        invalidate();
    }

    public void selectedPie(int index) {
        selected = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieHelper h : helpers) total += h.percent;
        if (total <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float max = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = -90;
        for (int i = 0; i < helpers.size(); i++) {
            PieHelper h = helpers.get(i);
            float sweep = 360 * h.percent / total;
            float r = i == selected ? max : max * 0.9f;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(h.color != 0 ? h.color : COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (showPercentLabel) {
                double mid = Math.toRadians(start + sweep / 2);
                canvas.drawText(Math.round(100 * h.percent / total) + "%",
                        cx + (float) Math.cos(mid) * r * 0.6f, cy + (float) Math.sin(mid) * r * 0.6f, text);
            }
            start += sweep;
        }
    }
}
