package com.quabetro.piechart;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * Pie chart of the votes on each of four pictures, one colour per picture.
 */
public class PichartFourPic {

	private static final int[] COLORS = { Color.BLUE, Color.rgb(255, 140, 0), Color.rgb(165, 75, 171), Color.rgb(0, 150, 136) };

	public void execute(Context context, RelativeLayout layout, int... counts) {
		PieView.show(context, layout, counts, COLORS);
	}
}
