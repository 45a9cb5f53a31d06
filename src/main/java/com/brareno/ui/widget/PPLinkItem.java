/*
 * Mutable row model holding an icon, single-line text, an optional opaque value, and a default
 * flag that can be set only through the constructor. The shorter constructors pass null for value
 * and false for isDefault. It never has a bottom line.
 */
package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

public class PPLinkItem implements PPCommonBaseItem {
	
	private PPImage icon;
	private String text;
	private Object value;
	private boolean isDefault;
	
	public PPLinkItem(PPImage icon, String text) {
		this(icon, text, null);
	}
	
	public PPLinkItem(PPImage icon, String text, Object value) {
		this(icon, text, value, false);
	}	
	
	public PPLinkItem(PPImage icon, String text, Object value, boolean isDefault) {
		this.icon = icon;
		this.text = text;
		this.value = value;
		this.isDefault = isDefault;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}
	
	public void setIcon(PPImage icon) {
		this.icon = icon;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public CharSequence getTopString() {
		return text;
	}

	@Override
	public CharSequence getBottomString(Context ctx) {
		return null;
	}

	public boolean isDefault() {
		return isDefault;
	}
	
	
}
