/*
 * Fills rows of the pp_row_common_button layout for PPStatusButtonItem entries. Each row hides its
 * last-played and image views and shows the item's title with a side margin. It also shows a
 * fixed-width button whose text, tag and selected state come from the item. A click on that button
 * passes the row's item to onBtnClicked, which does nothing here and is there to be overridden.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

public class PPStatusButtonAdapter<T extends PPStatusButtonItem> extends PPCommonBaseAdapter<T> {

    public PPStatusButtonAdapter(Context context) {
        super(context, ResourceUtil.get_layout("pp_row_common_button"));
    }

    @Override
    protected void setItemContent(int position, View v, final T item) {
        v.findViewById(ResourceUtil.get_id("pp_lastplayed")).setVisibility(View.GONE);
        v.findViewById(ResourceUtil.get_id("pp_image")).setVisibility(View.GONE);

        TextView title = (TextView) v.findViewById(ResourceUtil.get_id("pp_name"));
        title.setText(item.getTitle());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)title.getLayoutParams();
        params.setMargins(getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_row_text_margin_side")), 0, 0, 0);
        title.setLayoutParams(params);


        Button btn = (Button) v.findViewById(ResourceUtil.get_id("pp_button"));
        // A new listener is set on every call and captures this call's item, so a row view that is
        // filled again reports its current item.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnClicked(item);
            }
        });
        ViewGroup.LayoutParams btnLayoutparams = btn.getLayoutParams();
        btnLayoutparams.width = getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_btn_sns_status"));
        btn.setLayoutParams(btnLayoutparams);

        btn.setText(item.getButtonText());
        btn.setTag(item);
        btn.setSelected(item.isSelected());
    }


    /**
     * Empty hook for button clicks; subclasses override it to act on the item.
     */
    public void onBtnClicked(T item) {

    }

}
