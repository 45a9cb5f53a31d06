package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * One row of icon, top line and bottom line. A null part is hidden.
 */
public interface PPCommonBaseItem {
	PPImage getIcon();

	CharSequence getTopString();

	CharSequence getBottomString(Context ctx);
}
