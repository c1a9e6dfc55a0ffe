package com.quabetro.piechart;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * Pie chart of one picture's votes: likes (green) and dislikes (red).
 */
public class Pichart {

	private static final int[] COLORS = { Color.GREEN, Color.RED };

	public void execute(Context context, RelativeLayout layout, int... counts) {
		PieView.show(context, layout, counts, COLORS);
	}
}
