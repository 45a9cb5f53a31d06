/*
 * A list view with a light grey rounded background that clips its children to the same rounded
 * rectangle. The corner radius is static and is read from a dimension resource by the first
 * constructor call. onSizeChanged rebuilds the clip path, and dispatchDraw applies it before
 * drawing the children. Item clicks at positions at or past the PPListAdapter's item count are
 * absorbed.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;

import java.lang.reflect.Method;

public class RoundedRectListView extends ListView {

	private static float RADIUS = -1;
	private Path mClip;

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (RADIUS < 0) {
			RADIUS = context.getResources().getDimensionPixelOffset(ResourceUtil.get_dimen("pp_listview_radius"));	
		}
		init();
	}

	private void init() {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(RADIUS);
		gd.setColor(0xfff2f2f2);
		setBackgroundDrawable(gd);
		// A transparent cache hint stops the list from filling its background with a solid color
		// while scrolling, which would hide the rounded corners.
		setCacheColorHint(0x00000000);
		setVerticalFadingEdgeEnabled(false);

		// Pressed rows get a slightly darker grey; in every other state the selector matches the
		// background color.
		StateListDrawable sld = new StateListDrawable();
		int[] colors = new int[] {0xffe6e6e6, 0xffe6e6e6};
		sld.addState(PRESSED_ENABLED_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		colors = new int[] {0xfff2f2f2, 0xfff2f2f2};
		sld.addState(EMPTY_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		setSelector(sld);

		if (Build.VERSION.SDK_INT >= 9) {
			// remove the overscroll footer where the platform supports it
			try {
				// Looked up by reflection, so the call happens only where the method exists; any
				// failure is ignored and the footer stays.
				Method m = this.getClass().getMethod("setOverscrollFooter", Drawable.class);
				if (m != null) {
					m.invoke(this, new Object[] {null});
				}
			} catch(Throwable t) { }
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip = new Path();
		RectF rect = new RectF(0, 0, w, h);
		mClip.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW);
	}	

	/**
	 * mClip stays null until the first size change; if clipPath throws, the failure is only logged
	 * and the children draw unclipped.
	 */
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();

		try {
			canvas.clipPath(mClip);
		}
		catch(Throwable t) {
			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus_temp", "clipPath failed:"+ t.toString());
			}
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
    public boolean performItemClick(View view, int position, long id) {
        Adapter adapter = getAdapter();
        if (adapter instanceof PPListAdapter) {
            int count = ((PPListAdapter)adapter).getItemCount(); 
            // For example, position 5 with a count of 5 returns true as handled, without calling
            // super, so no click listener fires.
            if (position >= count) {
                return true;
            }
        }
        return super.performItemClick(view, position, id);
    }

}
