package com.brareno.ui.widget;

/**
 * A row that shows one string resource.
 */
public interface PPLabelLinkItem {
	int getLabelRes();
}
