package com.brareno.ui.widget;

/**
 * A row that shows a label and its value.
 */
public interface PPLabelValueItem {
	String getLabel();

	String getValue();
}
