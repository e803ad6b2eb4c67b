/*
 * Draws one gray dashed stroke, 2 px wide, across the view at half its height, from the left edge
 * to the right edge.
 */
package com.fenterix.verryhappyzone.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed horizontal line across the view's middle.
 */
public class DesLineView extends View {
	private final Paint paint = new Paint();
	private final Path path = new Path();

	public DesLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		// Dashes of 8 px alternate with gaps of 4 px, starting at phase 0.
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a view 30 px tall, the line sits at y = 15.
		float y = getHeight() / 2f;
		// The path object is reused on each draw, so its old points must be cleared first.
		path.reset();
		path.moveTo(0, y);
		path.lineTo(getWidth(), y);
		canvas.drawPath(path, paint);
	}
}
