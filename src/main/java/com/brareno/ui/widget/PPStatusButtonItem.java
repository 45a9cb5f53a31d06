package com.brareno.ui.widget;

/**
 * A row with a title and one button whose text and selected state follow the item's status.
 */
public interface PPStatusButtonItem {
	String getTitle();

	boolean isSelected();

	String getButtonText();
}
