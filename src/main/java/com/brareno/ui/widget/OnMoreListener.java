package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/**
 * Asked for the next page when the "more" row of a PPListAdapter is clicked.
 */
public interface OnMoreListener {
	void onMore(PagingParam nextPagingParam);
}
