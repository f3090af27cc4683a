/*
 * Draws a line chart with labelled horizontal grid lines, x-axis titles, and a gradient-filled
 * area under a polyline, revealed left to right. onMeasure derives the plot area from the measured
 * size minus margins and padding. From it come the column width, pixels per value unit, and the
 * grid rows. onDraw draws the grid, then the titles, then the chart. The chart is drawn only when
 * dataPoints holds points. It is clipped at revealWidth, which grows 10 px per frame while
 * animating, with a redraw every 8 ms.
 */
package com.arcsoft.privarex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.Logger;

import tosee.tocoding.com.en.R;

public class EventGridView extends View {
    private Paint linePaint;
    private Paint textPaint;
    private Paint gridPaint;
    private Paint fillPaint;
    /**
     * Built lazily from xTitles on the first draw that has titles.
     */
    private Point[] labelPoints;
    private Point[] dataPoints;
    /**
     * In these points x holds the grid line's value label, not a coordinate; y is the pixel row.
     */
    private Point[] axisPoints;

    private int chartWidth;
    private int chartHeight;
    /**
     * Right edge of the clip, in view pixels, used for the reveal animation.
     */
    private int revealWidth;
    private boolean animating;
    private int[] values;
    private String[] xTitles;
    private float lineWidth;

    private String TAG = "EventGridView";
    private float yUnit = 30;
    private float textSize = 20;
    private float offsetX = 0;
    private float columnWidth = 0;
    private int columnCount = 23;
    private float offsetY = 0;
    private final int defaultTopValue = 4;
    private final int defaultBottomValue = 0;
    private int axisCount = 5;
    private int topValue = defaultTopValue;
    private int bottomValue = defaultBottomValue;

    public EventGridView(Context context) {
        super(context);
        initPaints();
    }

    public EventGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public EventGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public EventGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout params must be MarginLayoutParams, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        chartWidth = getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin - getPaddingLeft() - getPaddingRight();
        chartHeight = getMeasuredHeight() - layoutParams.topMargin - layoutParams.bottomMargin - getPaddingTop() - getPaddingBottom();
        this.offsetX = layoutParams.leftMargin + getPaddingLeft();
        this.offsetY = layoutParams.topMargin + getPaddingTop();
        // Example: chartWidth 690 over 23 columns gives 30 px per column.
        this.columnWidth = (float) chartWidth / columnCount;
        // Example: chartHeight 400 with the default range 4..0 gives 100 px per unit. topValue
        // must differ from bottomValue.
        this.yUnit = (float) chartHeight / (topValue - bottomValue);
        computeAxisPoints();
    }

    public void setXTitle(String[] xTitles) {
        this.xTitles = xTitles;
    }

    public int getDuration() {
        if (values != null) {
            // The result approximates, in milliseconds, how long the reveal needs to cover this
            // width at 10 px per frame, 8 ms apart. Example: 10 values, 30 px columns and offsetX
            // 20 give width 320, then 320 / 10 * 8 = 256.
            float width = (values.length) * columnWidth + offsetX;
            return (int) (width / 10.0F * 8);
        }
        return 0;
    }

    private void computeAxisPoints() {
        axisPoints = new Point[axisCount];
        for (int i = 0; i < axisCount; i++) {
            Point point = new Point();
            // Rows are evenly spaced from the top of the plot to its bottom, and labels count down
            // from topValue. Example: 5 rows, offsetY 10, chartHeight 400 and range 4..0 give y
            // 10, 110, 210, 310, 410 with labels 4, 3, 2, 1, 0.
            point.y = (int) (offsetY + ((float) i / (float) (axisCount - 1)) * chartHeight);
            point.x = topValue - (int) Math.ceil(((float) i / (float) (axisCount - 1)) * (topValue - bottomValue));
            axisPoints[i] = point;
            Logger.info(TAG, String.format("Y[%s]=[%s]->point.y=[%s]", i, point.x, point.y));
        }
    }

    private void initPaints() {
        textSize = getResources().getDimension(R.dimen.testSize10);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);//设置是否抗锯齿(一般都设置为true)
        textPaint.setColor(0XFF999999);//字体颜色

        lineWidth = getResources().getDimension(R.dimen.event_grid_line_with);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFF72ACF8);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(4);
        linePaint.setAntiAlias(true);
        linePaint.setColor(0XFFEDEDED);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0XFF469DFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawYAxis(canvas);
        drawXLabels(canvas);
        drawChart(canvas);
        super.onDraw(canvas);
    }

    private void drawYAxis(Canvas canvas) {
        if (axisPoints == null) return;
        for (int i = 0; i < axisCount; i++) {
            Point point = axisPoints[i];
            canvas.drawLine(offsetX, point.y, offsetX + chartWidth, point.y, linePaint);
            String yLabel = String.valueOf(point.x);
            float width = textPaint.measureText(yLabel);
            // The label is right-aligned to end textSize/2 left of the chart. Its baseline is
            // moved down textSize/2 so it sits roughly centred on the line.
            canvas.drawText(yLabel, offsetX - textSize / 2 - width, point.y + textSize / 2, textPaint);
        }
    }

    /**
     * The points are computed once, on the first draw after setXTitle, from xTitles; drawXLabels
     * skips the labels until then.
     */
    private void computeLabelPoints() {
        this.labelPoints = new Point[xTitles.length];
        for (int i = 0, length = this.labelPoints.length; i < length; i++) {
            Point point = new Point();
            // Each title starts at its column's left edge, shifted left by half the text size,
            // below the plot bottom.
            point.x = (int) (offsetX + i * columnWidth - textSize / 2);
            point.y = (int) (offsetY + chartHeight);
            this.labelPoints[i] = point;
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (labelPoints == null) {
            if (xTitles == null) return;
            computeLabelPoints();
        }
        for (int i = 0, length = this.labelPoints.length; i < length; i++) {
            Point point = labelPoints[i];
            // The bound check keeps the loop inside xTitles if it was replaced by a shorter array
            // after the points were built.
            if (null != xTitles && i < xTitles.length) {
                String xLabel = xTitles[i];
                canvas.drawText(xLabel, point.x, (float) (point.y + textSize * 1.5), textPaint);
            }
        }
    }

    private void drawChart(Canvas canvas) {
        if (dataPoints == null || dataPoints.length == 0) return;
        Path path = new Path();
        Path line = new Path();
        for (int i = 0, length = this.dataPoints.length; i < length; i++) {
            Point point = dataPoints[i];
            if (i == 0) {
                // The fill outline starts on the plot bottom under the first point. It traces the
                // points lowered by half the line width so the fill sits under the stroke, then
                // drops to the bottom at the last point. path.close joins it back along the
                // bottom.
                path.moveTo(point.x, offsetY + chartHeight);
                line.moveTo(point.x, point.y);
            }
            path.lineTo(point.x, point.y + lineWidth / 2);
            line.lineTo(point.x, point.y);

            if (i == length - 1) {
                path.lineTo(point.x, offsetY + chartHeight);
            }
        }
        // save/restore confines the reveal clip to the chart drawing.
        canvas.save();
        if (animating) {
            revealWidth += 10;
            // The reveal stops at the chart's right edge in view coordinates. For example, offsetX
            // 20 plus chartWidth 690 gives 710.
            if (revealWidth >= (offsetX + chartWidth)) {
                animating = false;
                revealWidth = (int) (offsetX + chartWidth);
            }
        }
        // The clip extends half the line width below the plot so strokes on the bottom edge are
        // not cut.
        canvas.clipRect(0, 0, revealWidth, offsetY + chartHeight + lineWidth / 2);
        canvas.drawPath(line, gridPaint);
        path.close();
        // A vertical gradient runs from a translucent colour at the top of the plot to fully
        // transparent at its bottom, clamped outside that span.
        Shader mShader = new LinearGradient(offsetX + chartWidth / 2, offsetY, offsetX + chartWidth / 2, offsetY + chartHeight, 0XB0B3D6FF, 0X0, Shader.TileMode.CLAMP);
        fillPaint.setShader(mShader);
        canvas.drawPath(path, fillPaint);
        canvas.restore();

        // The frame that reaches the right edge clears animating, so no further redraw is queued.
        if (animating) {
            this.postInvalidateDelayed(8);
        }
    }
}
