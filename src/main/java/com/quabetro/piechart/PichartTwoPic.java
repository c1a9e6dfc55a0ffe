package com.quabetro.piechart;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * Pie chart of the votes on each of two pictures, one colour per picture.
 */
public class PichartTwoPic {

	private static final int[] COLORS = { Color.BLUE, Color.rgb(255, 140, 0) };

	public void execute(Context context, RelativeLayout layout, int... counts) {
		PieView.show(context, layout, counts, COLORS);
	}
}
