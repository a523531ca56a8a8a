package com.zenterio.harpie.singleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The duty-status graph of one log day. Four rows (off duty, sleeper, driving, on duty) under an
 * hour grid that runs from the log's UTC start over hours_in_day_log_chart() hours. The status line
 * runs through the row of each duty event from its start to the next event's start; the last one
 * ends now on today's log and at the end of the day otherwise. Violations are shaded red over the
 * grid, cycle resets are marked with a line and their icon where they end, and each row's total
 * time can be shown at the right.
 */
public class LogChartView extends View {

    public static final int ROW_OFF_DUTY = 0;
    public static final int ROW_SLEEPER = 1;
    public static final int ROW_DRIVING = 2;
    public static final int ROW_ON_DUTY = 3;
    private static final int ROWS = 4;

    /**
     * One stretch of the status line: a row and its span in epoch seconds.
     */
    private static class Segment {
        final Event event;
        final int row;
        final long start;
        final long end;

        Segment(Event event, int row, long start, long end) {
            this.event = event;
            this.row = row;
            this.start = start;
            this.end = end;
        }
    }

    private final List<Segment> segments = new ArrayList<>();
    // Start and end in epoch seconds of each violation, open ones ending now.
    private final List<long[]> violationSpans = new ArrayList<>();
    private final List<CycleReset> cycleResets = new ArrayList<>();
    private final long[] rowTotals = new long[ROWS];

    private long dayStart;
    private int chartSeconds = 24 * 60 * 60;
    private boolean showTotals = true;
    private int gridBackgroundColor = 0;

    private final float density;
    private final String[] rowLabels = new String[ROWS];
    private final int[] rowColors = new int[ROWS];
    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint connectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint violationPaint = new Paint();
    private final Paint resetPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LogChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

        rowLabels[ROW_OFF_DUTY] = context.getString(R.string.off);
        rowLabels[ROW_SLEEPER] = context.getString(R.string.sb);
        rowLabels[ROW_DRIVING] = context.getString(R.string.d);
        rowLabels[ROW_ON_DUTY] = context.getString(R.string.on);
        rowColors[ROW_OFF_DUTY] = ContextCompat.getColor(context, R.color.off_duty);
        rowColors[ROW_SLEEPER] = ContextCompat.getColor(context, R.color.sleeper);
        rowColors[ROW_DRIVING] = ContextCompat.getColor(context, R.color.driving);
        rowColors[ROW_ON_DUTY] = ContextCompat.getColor(context, R.color.on_duty);

        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1);

        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.BUTT);

        connectorPaint.setColor(Color.parseColor("#104774"));
        connectorPaint.setStrokeWidth(1.5f * density);

        // Red at about 30% alpha, so the grid and the line stay visible under it.
        violationPaint.setColor(Color.argb(77, 230, 40, 40));
        violationPaint.setStyle(Paint.Style.FILL);

        resetPaint.setColor(Color.parseColor("#104774"));
        resetPaint.setStrokeWidth(1.5f * density);

        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /**
     * Sets what the chart shows; the caller then invalidates it. events are the log's duty events
     * in time order, as LogsController.getEventsForLog gives them; the first may start before the
     * log and is drawn from the log's start. asset gives, with the log, the interval "now" is
     * rounded up to, as in LogsController.calculateEventDurations. showTotals adds the column of
     * row totals at the right; gridBackgroundColor fills the grid, 0 leaving it transparent.
     */
    public void setLogData(Assest asset, Log log, List<Event> events, Map<String, List<Violation>> violationsByType,
                           List<CycleReset> resets, boolean showTotals, int gridBackgroundColor) {
        this.showTotals = showTotals;
        this.gridBackgroundColor = gridBackgroundColor;

        dayStart = TimeUtil.getTimeInLong(log.getUtc_start_time());
        long dayEnd = TimeUtil.getTimeInLong(log.getUtc_end_time());
        chartSeconds = log.hours_in_day_log_chart() * 60 * 60;

        // On today's log the line stops at now, rounded up like the event durations are.
        long now = TimeUtil.currentTimeNearestInterval(log.get_event_seconds_interval(asset), true);
        long lastEnd = (now >= dayStart && now <= dayEnd) ? now : dayEnd;

        segments.clear();
        for (int i = 0; i < ROWS; i++) {
            rowTotals[i] = 0;
        }
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                int row = rowForStatus(event.getType_parameter());
                long start = Math.max(dayStart, TimeUtil.getTimeInLong(event.getStart_time()));
                long end = i + 1 < events.size() ? TimeUtil.getTimeInLong(events.get(i + 1).getStart_time()) : lastEnd;
                end = Math.min(end, lastEnd);
                if (row < 0 || end <= start) {
                    continue;
                }
                segments.add(new Segment(event, row, start, end));
                rowTotals[row] += end - start;
            }
        }

        violationSpans.clear();
        if (violationsByType != null) {
            long violationNow = TimeUtil.currentTimeNearestInterval(1, true);
            for (List<Violation> violations : violationsByType.values()) {
                for (Violation violation : violations) {
                    long start = TimeUtil.getTimeInLong(violation.getStart_time());
                    long end = TextUtils.isEmpty(violation.getEnd_time()) ? violationNow : TimeUtil.getTimeInLong(violation.getEnd_time());
                    violationSpans.add(new long[]{start, end});
                }
            }
        }

        cycleResets.clear();
        if (resets != null) {
            cycleResets.addAll(resets);
        }
    }

    /**
     * The row a duty status is drawn in: personal conveyance counts as off duty, and yard move and
     * waiting as on duty. Any other value gives -1 and is not drawn.
     */
    public static int rowForStatus(String typeParameter) {
        if (typeParameter == null) {
            return -1;
        }
        switch (typeParameter) {
            case "off_duty":
            case "personal_conveyance":
                return ROW_OFF_DUTY;
            case "sleeper":
                return ROW_SLEEPER;
            case "driving":
                return ROW_DRIVING;
            case "on_duty":
            case "yard_move":
            case "waiting":
                return ROW_ON_DUTY;
            default:
                return -1;
        }
    }

    /**
     * The x of an epoch time on a chart that spans chartSeconds from dayStart between left and
     * right. Times outside the day are held to its edges: with a 24-hour day from 0, 100 px left
     * and 580 px right, 06:00 (21600) is at 220.
     */
    public static float xForTime(long time, long dayStart, int chartSeconds, float left, float right) {
        long offset = Math.max(0, Math.min(chartSeconds, time - dayStart));
        return left + (right - left) * offset / chartSeconds;
    }

    /**
     * A row's total as hours and minutes, e.g. 5400 seconds as "01:30".
     */
    static String formatTotal(long seconds) {
        long minutes = seconds / 60;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The label of an hour line: "M" at midnight at both ends, "N" at noon, else the 12-hour clock.
     */
    static String hourLabel(int hour, int hours) {
        if (hour == 0 || hour == hours) {
            return "M";
        }
        if (hour == 12) {
            return "N";
        }
        return String.valueOf(hour % 12 == 0 ? 12 : hour % 12);
    }

    private float textHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float headerHeight() {
        return textHeight() + 4 * density;
    }

    // Room under the grid for the cycle reset icons.
    private float footerHeight() {
        return 18 * density;
    }

    private float labelColumnWidth() {
        float width = 0;
        for (String label : rowLabels) {
            width = Math.max(width, textPaint.measureText(label));
        }
        return width + 8 * density;
    }

    private float totalsColumnWidth() {
        return showTotals ? textPaint.measureText("00:00") + 8 * density : 4 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (headerHeight() + ROWS * 28 * density + footerHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft() + labelColumnWidth();
        float right = getWidth() - getPaddingRight() - totalsColumnWidth();
        float top = getPaddingTop() + headerHeight();
        float bottom = getHeight() - getPaddingBottom() - footerHeight();
        float rowHeight = (bottom - top) / ROWS;
        int hours = chartSeconds / 3600;

        backgroundPaint.setColor(gridBackgroundColor);
        canvas.drawRect(left, top, right, bottom, backgroundPaint);

        // Violations first, so the grid and the line are drawn over the shading.
        for (long[] span : violationSpans) {
            float x1 = xForTime(span[0], dayStart, chartSeconds, left, right);
            float x2 = xForTime(span[1], dayStart, chartSeconds, left, right);
            if (x2 > x1) {
                canvas.drawRect(x1, top, x2, bottom, violationPaint);
            }
        }

        drawGrid(canvas, left, right, top, rowHeight, hours);

        // Row labels at the left and, if asked for, the totals at the right.
        float textOffset = -(textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2;
        for (int row = 0; row < ROWS; row++) {
            float centerY = top + rowHeight * row + rowHeight / 2 + textOffset;
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(rowLabels[row], getPaddingLeft(), centerY, textPaint);
            if (showTotals) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(formatTotal(rowTotals[row]), getWidth() - getPaddingRight(), centerY, textPaint);
            }
        }

        // The status line; the events keep their drawn x so they can be found by position.
        Segment previous = null;
        for (Segment segment : segments) {
            float x1 = xForTime(segment.start, dayStart, chartSeconds, left, right);
            float x2 = xForTime(segment.end, dayStart, chartSeconds, left, right);
            segment.event.setStart_x(x1);
            segment.event.setEnd_x(x2);
            float y = top + rowHeight * segment.row + rowHeight / 2;
            if (previous != null && previous.row != segment.row) {
                float previousY = top + rowHeight * previous.row + rowHeight / 2;
                canvas.drawLine(x1, previousY, x1, y, connectorPaint);
            }
            linePaint.setColor(rowColors[segment.row]);
            canvas.drawLine(x1, y, x2, y, linePaint);
            previous = segment;
        }

        // Cycle resets: a line where the reset ends and its icon below the grid.
        int iconSize = (int) (footerHeight() - 2 * density);
        for (CycleReset reset : cycleResets) {
            float x = xForTime(TimeUtil.getTimeInLong(reset.getEnd_time()), dayStart, chartSeconds, left, right);
            canvas.drawLine(x, top, x, bottom, resetPaint);
            Integer drawableId = CycleReset.DRAWABLE_LOG_CHART.get(reset.getType());
            Drawable icon = drawableId != null ? ContextCompat.getDrawable(getContext(), drawableId) : null;
            if (icon != null) {
                int iconLeft = (int) (x - iconSize / 2f);
                int iconTop = (int) (bottom + density);
                icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
                icon.draw(canvas);
            }
        }
    }

    /**
     * Row borders, a line at every hour with its label above the grid, and in each row a long tick
     * at the half hour and short ones at the quarters.
     */
    private void drawGrid(Canvas canvas, float left, float right, float top, float rowHeight, int hours) {
        float bottom = top + rowHeight * ROWS;
        for (int row = 0; row <= ROWS; row++) {
            float y = top + rowHeight * row;
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelBaseline = top - 3 * density - textPaint.getFontMetrics().descent;
        for (int hour = 0; hour <= hours; hour++) {
            float x = xForTime(dayStart + hour * 3600L, dayStart, chartSeconds, left, right);
            canvas.drawLine(x, top, x, bottom, gridPaint);
            canvas.drawText(hourLabel(hour, hours), x, labelBaseline, textPaint);
            if (hour == hours) {
                break;
            }
            for (int quarter = 1; quarter < 4; quarter++) {
                float tickX = xForTime(dayStart + hour * 3600L + quarter * 900L, dayStart, chartSeconds, left, right);
                float tick = quarter == 2 ? rowHeight / 2 : rowHeight / 4;
                for (int row = 0; row < ROWS; row++) {
                    float rowTop = top + rowHeight * row;
                    canvas.drawLine(tickX, rowTop, tickX, rowTop + tick, gridPaint);
                }
            }
        }
    }
}
