/*
 * A title bar that inflates pp_widget_title into itself and takes its title from the tag's
 * android:text attribute. If that attribute is a string resource, the resource is resolved;
 * otherwise the literal value is used. The right and left buttons are looked up by id on each
 * call, and the right button hides when its text is null or empty.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

public class PPTitle extends LinearLayout
{
	/**
	 * attrs is read directly, so it must not be null; this is the only constructor, so the view
	 * can only be built with an attribute set.
	 */
	public PPTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_widget_title"), this);

		TextView title = (TextView) findViewById(ResourceUtil.get_id("pp_title_text"));
		title.setTextAppearance(context, ResourceUtil.get_style("pp_diag_title"));

		// A result of -1 means android:text is not a resource reference or is absent; the raw
		// attribute string is then used, and it is null if the attribute is missing.
		int r = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
		String text;
		if (r == -1)
		{
			text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		}
		else
		{
			text = getResources().getString(r);
		}
		title.setText(text);
	}
	
	public void setButtonText(String text) 
	{
		Button button = (Button) findViewById(ResourceUtil.get_id("pp_right_button"));

		// Null or empty text sets the button to GONE, so it takes no space in the bar.
		if (text == null || text.length() == 0) 
		{
			button.setVisibility(View.GONE);
		}
		else 
		{
			button.setVisibility(View.VISIBLE);
			button.setText(text);
		}
	}
	
	public Button getButton() {
	    return (Button) findViewById(ResourceUtil.get_id("pp_right_button"));	
	}
    public Button getLeftButton() {
        return (Button) findViewById(ResourceUtil.get_id("pp_left_button"));   
    }

	public void setButtonClickListener(View.OnClickListener listener)
	{
		Button button = (Button) findViewById(ResourceUtil.get_id("pp_right_button"));
		button.setOnClickListener(listener);
	}
	public void setLeftButtonClickListener(View.OnClickListener listener)
	{
		Button button = (Button) findViewById(ResourceUtil.get_id("pp_left_button"));
		button.setOnClickListener(listener);
	}
	public void setText(String text) {
	    ((TextView) findViewById(ResourceUtil.get_id("pp_title_text"))).setText(text);	
	}
}
