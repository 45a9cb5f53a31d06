/*
 * Adapter that writes each item's label and value into the two text views of the label-and-value
 * row layout. Both views are looked up by id again on every bind.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_label_and_value"));
	}

	@Override
	protected void setItemContent(final int position, final View view, T item) {
		TextView label = (TextView) view.findViewById(ResourceUtil.get_id("pp_row_label"));
		TextView value = (TextView) view.findViewById(ResourceUtil.get_id("pp_row_value"));
		label.setText(item.getLabel());
		value.setText(item.getValue());
	}

}
