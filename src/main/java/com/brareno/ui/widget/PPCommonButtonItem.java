package com.brareno.ui.widget;

import android.view.View;

/**
 * A row with a button. While the item is processing, its buttons are disabled and a loading
 * overlay covers the row.
 */
public interface PPCommonButtonItem extends PPCommonBaseItem {
	View.OnClickListener getButtonClickListener();

	Object getButtonTagInfo();

	boolean isProcessing();

	void setProcessing(boolean isProcessing);

	int getItemId();
}
