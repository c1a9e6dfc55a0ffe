/*
 * Draws a pie with one slice per count, each slice in the colour at the same index. show clears
 * the target layout and adds a new PieView that fills it. onDraw sums the counts and fits a
 * centred square at 90% of the smaller side. It then sweeps each slice clockwise from the top in
 * proportion to its count.
 */
package com.quabetro.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A pie chart: one slice per count, in the given colours, drawn in proportion to the counts.
 */
class PieView extends View {

	private final int[] mCounts;
	private final int[] mColors;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private PieView(Context context, int[] counts, int[] colors) {
		super(context);
		mCounts = counts;
		mColors = colors;
	}

	// replaces what the layout showed with the chart of the counts
	static void show(Context context, RelativeLayout layout, int[] counts, int[] colors) {
		layout.removeAllViews();
		layout.addView(new PieView(context, counts, colors), new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = 0;
		for (int count : mCounts)
			total += count;
		// When every count is zero nothing is drawn, which also avoids dividing by zero below.
		if (total == 0)
			return;
		float size = Math.min(getWidth(), getHeight()) * 0.9f;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		mOval.set(left, top, left + size, top + size);
		float startAngle = -90;
		for (int i = 0; i < mCounts.length; i++) {
			// For counts 3 and 1 the sweeps are 270 and 90 degrees; mColors needs at least as many
			// entries as mCounts.
			float sweepAngle = 360f * mCounts[i] / total;
			mPaint.setColor(mColors[i]);
			canvas.drawArc(mOval, startAngle, sweepAngle, true, mPaint);
			startAngle += sweepAngle;
		}
	}
}
