/*
 * List adapter whose rows show an optional icon, top and bottom text, and two buttons with fixed
 * labels. setItemContent caches the row's views in a Tag stored on the row and fills them from the
 * item. It gives both buttons the item's tag info and a listener built once in the constructor,
 * then calls UIHelper.setLoading with the position and item count.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommon2ButtonAdapter<T extends PPCommonButtonItem> extends PPCommonBaseAdapter<T> {

	/**
	 * View holder: findViewById runs once per row view, and the result is reused whenever the list
	 * recycles that view.
	 */
	static class Tag {
		final ImageView imageView;
		final TextView textViewTop;
		final TextView textViewBottom;

		final Button firstButton;
		final Button secondButton;

		Tag(View view) {
			imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
			textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
			textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));

			firstButton = (Button) view.findViewById(ResourceUtil.get_id("pp_first_button"));
			secondButton = (Button) view.findViewById(ResourceUtil.get_id("pp_second_button"));
		}
	}

	final CharSequence firstButtonText;
	final CharSequence secondButtonText;

	public PPCommon2ButtonAdapter(Context context, CharSequence firsButtonText, CharSequence secondButtonText,
			final OnRowItemBtnClickListener firstBtnClickListener,
			final OnRowItemBtnClickListener secondBtnClickListener) {
		super(context, ResourceUtil.get_layout("pp_row_common_2button"));
		this.firstButtonText = firsButtonText;
		this.secondButtonText = secondButtonText;

		// One listener serves every row: it hands the clicked button's parent view and the tag set
		// in setItemContent to the caller's callback, so rows need no listener of their own.
		firstListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstBtnClickListener.onClick((View) v.getParent(), v.getTag());
			}
		};

		secondListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondBtnClickListener.onClick((View) v.getParent(), v.getTag());
			}
		};
	}

	final View.OnClickListener firstListener;

	final View.OnClickListener secondListener;

	@Override
	protected void setItemContent(final int position, final View view, T item) {

		Tag tag = (Tag) view.getTag();
		if (tag == null) {
			tag = new Tag(view);
			view.setTag(tag);
		}

		PPImage icon = item.getIcon();
		// With no icon, the view is hidden only if it has no drawable of its own, so a drawable
		// set in the layout stays visible; its pressed state follows the row.
		if (icon == null) {
			// see if listview has predefined background
			if (tag.imageView.getDrawable() == null)
				tag.imageView.setVisibility(View.GONE);

			tag.imageView.setPressed(view.isPressed());
		} else {
			// use background drawable instead
			BitmapDrawable bg = icon.getIcon(new PPImageCallback() {
				@Override
				public void onImageLoaded(BitmapDrawable content) {
					PPCommon2ButtonAdapter.this.notifyDataSetInvalidated();
				}
			});
			// The drawable returned now is shown at once; when loading finishes, the callback
			// invalidates the whole adapter so visible rows are bound again.
			tag.imageView.setBackgroundDrawable(bg);
			tag.imageView.setVisibility(View.VISIBLE);

		}

		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setText(item.getTopString());
			tag.textViewTop.setVisibility(View.VISIBLE);
		}

		// getBottomString runs once for the null check and again for the text.
		if (item.getBottomString(getContext()) == null) {
			tag.textViewBottom.setVisibility(View.GONE);
		} else {
			tag.textViewBottom.setText(item.getBottomString(getContext()));
			tag.textViewBottom.setVisibility(View.VISIBLE);
		}

		tag.firstButton.setText(firstButtonText);
		tag.firstButton.setTag(item.getButtonTagInfo());
		tag.firstButton.setOnClickListener(firstListener);

		tag.secondButton.setText(secondButtonText);
		tag.secondButton.setOnClickListener(secondListener);
		tag.secondButton.setTag(item.getButtonTagInfo());

		// last item: show progress loading
		UIHelper.setLoading(layoutInflater, getContext().getResources(), view, item, position, getCount(),
				tag.firstButton, tag.secondButton);
	}

}
