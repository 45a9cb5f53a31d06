/*
 * List adapter for rows with an optional icon, top and bottom text, and one button with a fixed
 * label. setItemContent caches the row's views in a Tag on the row view and loads the icon
 * asynchronously. It then gives the button the item's own click listener and tag info and calls
 * UIHelper.setLoading with the position and item count.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonButtonAdapter<T extends PPCommonButtonItem> extends PPCommonBaseAdapter<T> {

    Object lock = new Object();

    /**
     * View holder whose lookups run once per row view and are reused when the list recycles it.
     */
    static class Tag {
        final ImageView imageView;
        final TextView textViewTop;
        final TextView textViewBottom;
        final Button button;

        Tag(View view, PPCommonButtonItem item) {
            imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
            textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
            textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));

            button = (Button) view.findViewById(ResourceUtil.get_id("pp_button"));
        }
    }

    final CharSequence buttonText;
    final BitmapDrawable loadingDrawable;

    public PPCommonButtonAdapter(Context context, CharSequence buttonText) {
        super(context, ResourceUtil.get_layout("pp_row_common_button"));
        this.buttonText = buttonText;
        // Decodes the pp_loading_icon_small drawable once, when the adapter is built.
        this.loadingDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getContext().getResources(), ResourceUtil.get_drawable("pp_loading_icon_small")));
    }

    @Override
    protected void setItemContent(final int position, final View view, T item) {

        Tag tag = (Tag) view.getTag();
        if (tag == null) {
            tag = new Tag(view, item);
            view.setTag(tag);
        }

        final PPImage icon = item.getIcon();
        if (icon == null) {
            // see if listview has predefined background
            if (tag.imageView.getDrawable() == null)
                tag.imageView.setVisibility(View.GONE);

            tag.imageView.setPressed(view.isPressed());
            // A null tag makes a callback still pending for this view's earlier icon see a
            // mismatch and request invalidation.
            tag.imageView.setTag(null);
        } else {
            // use background drawable instead
            final ImageView iv = tag.imageView;
            iv.setVisibility(View.VISIBLE);

            // Tagging the ImageView with its icon lets the callback below detect a view that was
            // rebound to another item before the load finished.
            iv.setTag(icon);

            BitmapDrawable content = icon.getIcon(new PPImageCallback() {
                PPImage cbIcon;
                {
                    cbIcon = icon;
                }

                @Override
                public void onImageLoaded(BitmapDrawable content) {
                    // Sets the loaded image only while the view still holds this icon and is not
                    // at position 0, and otherwise calls requestInvalidate; for example, a view
                    // reused from position 5 for position 20 carries the newer icon, so position
                    // 5's image is not drawn there.
                    if (cbIcon == iv.getTag() && position != 0) {
                        iv.setBackgroundDrawable(content);
                    } else {
                        requestInvalidate();
                    }
                }
            });

            // Whatever getIcon returns now is shown until the callback replaces it.
            iv.setBackgroundDrawable(content);
        }

        if (item.getTopString() == null) {
            tag.textViewTop.setVisibility(View.GONE);
        } else {
            tag.textViewTop.setVisibility(View.VISIBLE);
            tag.textViewTop.setText(item.getTopString());
        }

        if (item.getBottomString(getContext()) == null) {
            tag.textViewBottom.setVisibility(View.GONE);
        } else {
            tag.textViewBottom.setVisibility(View.VISIBLE);
            tag.textViewBottom.setText(item.getBottomString(getContext()));
        }

        tag.button.setText(buttonText);
        // Unlike the two-button adapter, the click listener here comes from the item itself.
        tag.button.setOnClickListener(item.getButtonClickListener());
        tag.button.setTag(item.getButtonTagInfo());

        // last item: show progress loading
        UIHelper.setLoading(layoutInflater, getContext().getResources(), view, item, position, getCount(), tag.button);

    }

}
