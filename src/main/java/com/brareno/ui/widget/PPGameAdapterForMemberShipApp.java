/*
 * Game list adapter that overrides row binding to fill the icon, title, last-played line and arrow
 * of the common row layout from a PPGameItem, using a Tag holder for the child views. The icon
 * loads asynchronously. Its callback checks that the image view still holds the same PPImage
 * before drawing, and otherwise asks the list to redraw. The arrow and the row's enabled state
 * depend on whether the app offers achievements or leaderboards.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.internal.model.App;
import com.brareno.core.model.YN;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPGameAdapterForMemberShipApp extends PPCommonAdapter<PPGameItem> {

	Context ctx;
	BitmapDrawable defaultImg;
	int imgWidth;

	public PPGameAdapterForMemberShipApp(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_common"));
		ctx = context;
		this.defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(
				context.getResources(),
				ResourceUtil.get_drawable("pp_loading_icon_game")));
		imgWidth = getContext().getResources().getDimensionPixelSize(
				ResourceUtil.get_dimen("pp_img_app"));
	}

	public void add(App app) {
		add(new PPGameItem(app, defaultImg, imgWidth));
	}

	@Override
	protected void setItemContent(final int position, final View view, PPGameItem item) {
		// Reuses a holder stored on the view when one exists, and otherwise looks the children up
		// afresh.
		Tag tag = (Tag) view.getTag();
		if (tag == null)
			tag = new Tag(view);

		final PPImage icon = item.getIcon();
		// With no icon, the image view is hidden only if it has no drawable left from earlier
		// binding.
		if (icon == null) {
			if (tag.imageView.getDrawable() == null)
				tag.imageView.setVisibility(View.GONE);
			tag.imageView.setPressed(view.isPressed());
		} else {
			final ImageView iv = tag.imageView;
			// Tags the view with its icon so a late callback can tell whether the view was rebound
			// to another item.
			iv.setTag(icon);
			BitmapDrawable bg = icon.getIcon(new PPImageCallback() {

				PPImage cbIcon = icon;

				@Override
				public void onImageLoaded(BitmapDrawable content) {
					// When the view now belongs to another icon, or the row is position 0, the
					// list is redrawn instead of setting the image directly.
					if (cbIcon != iv.getTag() || position == 0)
						requestInvalidate();
					else
						iv.setBackgroundDrawable(content);
				}
			});
			// getIcon returns a drawable to show right away; the callback may later supply the
			// loaded one.
			bg.setDither(false);
			tag.imageView.setBackgroundDrawable(bg);
		}

		if (item.getTopString() == null)
			tag.textViewTop.setVisibility(View.GONE);
		else
			tag.textViewTop.setText(item.getTopString());

		if (!showBottom() || item.getBottomString(getContext()) == null)
			tag.textViewBottom.setVisibility(View.GONE);
		else {
			// Visibility is reset because a recycled view may have been hidden by an earlier bind.
			tag.textViewBottom.setVisibility(View.VISIBLE);
			tag.textViewBottom.setText(item.getBottomString(getContext()));
		}

		if (!showArrow(item)) {
			view.setEnabled(false);
			tag.ivArrow.setVisibility(View.GONE);
		} else {
			view.setEnabled(true);
			tag.ivArrow.setVisibility(View.VISIBLE);
		}

	}
	
	protected boolean showArrow(PPGameItem item) {
		// The arrow is hidden only when both flags are N; for example, achievements Y with
		// leaderboard N shows it, and null also counts as not N.
		return item.getApp().getAchievementYn() != YN.N || item.getApp().getLeaderboardYn() != YN.N;
	}
	
	public static class Tag {
		public final ImageView imageView;
		public final TextView textViewTop;
		public final TextView textViewBottom;
		public final ImageView ivArrow;

		public Tag(View view) {
			this.imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
			this.textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
			this.textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));
			this.ivArrow = (ImageView) view.findViewById(ResourceUtil.get_id("pp_row_arrow"));
		}
	}

}
