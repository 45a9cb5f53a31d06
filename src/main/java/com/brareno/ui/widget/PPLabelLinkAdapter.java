/*
 * Adapter that writes each item's label resource into the pp_row_label text view of the label row
 * layout, looking the view up on each bind; no icon or value is shown.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

public class PPLabelLinkAdapter<T extends PPLabelLinkItem> extends PPCommonBaseAdapter<T> {

	public PPLabelLinkAdapter(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_label"));
	}

	@Override
	protected void setItemContent(final int position, final View view, T item) {
		TextView label = (TextView) view.findViewById(ResourceUtil.get_id("pp_row_label"));
		label.setText(item.getLabelRes());		
	}

}
