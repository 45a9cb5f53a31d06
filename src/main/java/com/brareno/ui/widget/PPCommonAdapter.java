/*
 * Base list adapter for rows with an optional icon and top and bottom text; subclasses can pass
 * another layout and override showBottom or showArrow. getTagFromView builds the view holder for
 * each row view. setItemContent fills it and loads icons asynchronously, checking against recycled
 * views.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context) {
		this(context, ResourceUtil.get_layout("pp_row_common"));
	}

	public PPCommonAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	protected boolean showBottom() {
		return true;
	}

	protected boolean showArrow() {
		return true;
	}

	public static class Tag {
		public final ImageView imageView;
		public final TextView textViewTop;
		public final TextView textViewBottom;

		public Tag(View view) {
			imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
			textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
			textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));
		}
	}

	protected Tag getTagFromView(View view) {
		Tag tag = (Tag) view.getTag();
		if (tag == null) {
			tag = new Tag(view);
			view.setTag(tag);
			// Reached only when a row view is first bound, so showArrow is read once per view;
			// false also disables the row.
			if (!showArrow()) {
				// hide right arrow & disable click
				View tv = view.findViewById(ResourceUtil.get_id("pp_row_arrow"));

				view.setEnabled(false);
				if(tv != null)
					tv.setVisibility(View.GONE);
			}
		}
		return tag;
	}

	@Override
	protected void setItemContent(final int position, View view, T item) {
		Tag tag = getTagFromView(view);

		final PPImage icon = item.getIcon();
		if (icon == null) {
			// see if listview has predefined background
			if (tag.imageView.getDrawable() == null)
				tag.imageView.setVisibility(View.GONE);

			tag.imageView.setPressed(view.isPressed());
			// A null tag makes a pending callback for this view's old icon take the
			// requestInvalidate branch.
			tag.imageView.setTag(null);
		} else {
			// use background drawable instead
			final ImageView iv = tag.imageView;

			// The icon is kept as the ImageView tag so the load callback can tell whether this
			// view was rebound to another item in the meantime.
			iv.setTag(icon);
			iv.setVisibility(View.VISIBLE);

			BitmapDrawable content = icon.getIcon(new PPImageCallback() {
				PPImage cbIcon;
				{
					cbIcon = icon;
				}

				@Override
				public void onImageLoaded(BitmapDrawable content) {
					// A late load for a view that now shows another icon, or for position 0, calls
					// requestInvalidate instead; for example, a view moved from row 3 to row 12
					// holds row 12's icon, so row 3's image is not drawn there.
					if (cbIcon != iv.getTag() || position == 0) {
						requestInvalidate();
						return;
					}
					iv.setBackgroundDrawable(content);
				}
			});
			content.setDither(false);
			tag.imageView.setBackgroundDrawable(content);

		}

		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setVisibility(View.VISIBLE);
			tag.textViewTop.setText(item.getTopString());
		}

		if (!showBottom() || item.getBottomString(getContext()) == null) {
			tag.textViewBottom.setVisibility(View.GONE);
		} else {
			tag.textViewBottom.setVisibility(View.VISIBLE);
			tag.textViewBottom.setText(item.getBottomString(getContext()));
		}
	}
}
