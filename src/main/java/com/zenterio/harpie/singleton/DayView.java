package com.zenterio.harpie.singleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A one-day timeline: one row per hour from getStartHour() to getEndHour(), each with its label
 * view on the left and a line across, and event views placed to the right of the labels at the
 * height of their time ranges. Events whose ranges overlap share the width side by side.
 */
public class DayView extends ViewGroup {

    /**
     * The minutes an event view covers, counted from midnight: 14:05 to 14:35 is 845 to 875.
     */
    public static class EventTimeRange {
        private final int startMinute;
        private final int endMinute;

        public EventTimeRange(int startMinute, int endMinute) {
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    private static final int START_HOUR = 0;
    private static final int END_HOUR = 23;

    private final List<View> hourLabelViews = new ArrayList<>();
    private final List<View> eventViews = new ArrayList<>();
    private final List<EventTimeRange> eventTimeRanges = new ArrayList<>();

    private final int hourHeight;
    private final int labelGap;
    private final Paint dividerPaint = new Paint();

    // Set in onMeasure: the space above the first hour line, which is half the tallest label so
    // that a label can be centred on its line, and the width of the label column.
    private int topInset;
    private int labelColumnWidth;

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hourHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        labelGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public int getStartHour() {
        return START_HOUR;
    }

    public int getEndHour() {
        return END_HOUR;
    }

    /**
     * One label per hour from the start hour to the end hour, in that order. Earlier labels are
     * removed.
     */
    public void setHourLabelViews(List<View> views) {
        for (View view : hourLabelViews) {
            removeView(view);
        }
        hourLabelViews.clear();
        hourLabelViews.addAll(views);
        for (View view : views) {
            addView(view);
        }
    }

    /**
     * Replaces the event views. The i-th view is placed by the i-th range, so both lists must be
     * the same length. Null lists leave the day empty.
     */
    public void setEventViews(List<View> views, List<EventTimeRange> timeRanges) {
        removeEventViews();
        if (views == null || timeRanges == null) {
            return;
        }
        eventViews.addAll(views);
        eventTimeRanges.addAll(timeRanges);
        for (View view : views) {
            addView(view);
        }
    }

    /**
     * Takes the event views out of the day and returns them, so the caller can fill them again.
     */
    public List<View> removeEventViews() {
        List<View> removed = new ArrayList<>(eventViews);
        for (View view : eventViews) {
            removeView(view);
        }
        eventViews.clear();
        eventTimeRanges.clear();
        return removed;
    }

    private int hourCount() {
        return END_HOUR - START_HOUR + 1;
    }

    /**
     * The y of a time of day, in minutes from midnight, held within the shown hours.
     */
    int yForMinute(int minute) {
        int fromStart = minute - START_HOUR * 60;
        fromStart = Math.max(0, Math.min(hourCount() * 60, fromStart));
        return topInset + fromStart * hourHeight / 60;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int labelWidth = 0;
        int labelHeight = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View label : hourLabelViews) {
            label.measure(unspecified, unspecified);
            labelWidth = Math.max(labelWidth, label.getMeasuredWidth());
            labelHeight = Math.max(labelHeight, label.getMeasuredHeight());
        }
        topInset = labelHeight / 2;
        labelColumnWidth = labelWidth + labelGap;

        // Events get their size from their time range and their column.
        int[] left = new int[eventViews.size()];
        int[] right = new int[eventViews.size()];
        placeEventsInColumns(left, right, width - getPaddingRight());
        for (int i = 0; i < eventViews.size(); i++) {
            EventTimeRange range = eventTimeRanges.get(i);
            int height = yForMinute(range.endMinute) - yForMinute(range.startMinute);
            eventViews.get(i).measure(
                    MeasureSpec.makeMeasureSpec(right[i] - left[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        int height = getPaddingTop() + topInset * 2 + hourCount() * hourHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = getPaddingLeft();

        // Each label is centred on the line of its hour.
        for (int i = 0; i < hourLabelViews.size(); i++) {
            View label = hourLabelViews.get(i);
            int lineY = top + yForMinute((START_HOUR + i) * 60);
            int labelTop = lineY - label.getMeasuredHeight() / 2;
            label.layout(left, labelTop, left + label.getMeasuredWidth(), labelTop + label.getMeasuredHeight());
        }

        int[] eventLeft = new int[eventViews.size()];
        int[] eventRight = new int[eventViews.size()];
        placeEventsInColumns(eventLeft, eventRight, getWidth() - getPaddingRight());
        for (int i = 0; i < eventViews.size(); i++) {
            EventTimeRange range = eventTimeRanges.get(i);
            int eventTop = top + yForMinute(range.startMinute);
            int eventBottom = top + yForMinute(range.endMinute);
            eventViews.get(i).layout(eventLeft[i], eventTop, eventRight[i], eventBottom);
        }
    }

    /**
     * Works out the horizontal place of each event. Events that overlap, directly or through
     * others, form a group; each event of a group takes the first column that is free at its start
     * time, and the group's columns share the width right of the labels equally. Two events from
     * 9:00 to 10:00 and 9:30 to 10:30 get half the width each; one from 11:00 alone gets it all.
     */
    void placeEventsInColumns(int[] left, int[] right, int areaRight) {
        int areaLeft = getPaddingLeft() + labelColumnWidth;
        int areaWidth = Math.max(0, areaRight - areaLeft);

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < eventTimeRanges.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(eventTimeRanges.get(a).startMinute, eventTimeRanges.get(b).startMinute);
            }
        });

        int[] column = new int[eventTimeRanges.size()];
        List<Integer> group = new ArrayList<>();
        // The end minute of the last event in each column of the current group.
        List<Integer> columnEnds = new ArrayList<>();
        int groupEnd = Integer.MIN_VALUE;

        for (int index : order) {
            EventTimeRange range = eventTimeRanges.get(index);
            if (!group.isEmpty() && range.startMinute >= groupEnd) {
                spreadGroup(group, column, columnEnds.size(), left, right, areaLeft, areaWidth);
                group.clear();
                columnEnds.clear();
            }
            int free = -1;
            for (int c = 0; c < columnEnds.size(); c++) {
                if (columnEnds.get(c) <= range.startMinute) {
                    free = c;
                    break;
                }
            }
            if (free == -1) {
                free = columnEnds.size();
                columnEnds.add(range.endMinute);
            } else {
                columnEnds.set(free, range.endMinute);
            }
            column[index] = free;
            group.add(index);
            groupEnd = group.size() == 1 ? range.endMinute : Math.max(groupEnd, range.endMinute);
        }
        if (!group.isEmpty()) {
            spreadGroup(group, column, columnEnds.size(), left, right, areaLeft, areaWidth);
        }
    }

    private void spreadGroup(List<Integer> group, int[] column, int columns, int[] left, int[] right,
                             int areaLeft, int areaWidth) {
        for (int index : group) {
            left[index] = areaLeft + areaWidth * column[index] / columns;
            right[index] = areaLeft + areaWidth * (column[index] + 1) / columns;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A line across the event area at every hour, the end of the last hour included.
        float lineLeft = getPaddingLeft() + labelColumnWidth;
        float lineRight = getWidth() - getPaddingRight();
        for (int hour = START_HOUR; hour <= END_HOUR + 1; hour++) {
            float y = getPaddingTop() + yForMinute(hour * 60);
            canvas.drawLine(lineLeft, y, lineRight, y, dividerPaint);
        }
    }
}
