package com.brareno.ui.widget;

import android.view.View;

/**
 * Click on a row's button: the row view and the button's tag (the item's tag info).
 */
public interface OnRowItemBtnClickListener {
	void onClick(View row, Object tag);
}
