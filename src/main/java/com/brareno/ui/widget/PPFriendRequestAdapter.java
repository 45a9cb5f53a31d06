/*
 * List adapter of members who can be sent a friend request, one button per row. add turns each
 * BasicMember into a PPFriendRequestItem and skips the signed-in member. The shared btnListener
 * takes the item from the clicked button's tag, marks it processing and calls sendFriendRequest.
 * The callback clears the flag, then either redraws the row on error or removes the item on
 * success. Automatic change notification is off, so each change notifies explicitly.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.BasicMember;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPFriendRequestAdapter extends PPCommonButtonAdapter<PPFriendRequestItem> {

    /**
     * 0 means the signed-in member's id has not been fetched yet.
     */
    long my_id = 0;
    BitmapDrawable loadingImg;
    BitmapDrawable defaultImg;

    View.OnClickListener btnListener;

    public PPFriendRequestAdapter(Context ctx) {
        super(ctx, ctx.getString(ResourceUtil.get_string("pp_request_friend_btn")));
        loadingImg = new BitmapDrawable(BitmapFactory.decodeResource(ctx.getResources(), ResourceUtil.get_drawable("pp_loading_icon_small")));
        defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(ctx.getResources(), ResourceUtil.get_drawable("pp_user_icon_small")));

        setNotifyOnChange(false);

        btnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expects the tag to be the row's PPFriendRequestItem, which getButtonTagInfo
                // returns as itself.
                final PPFriendRequestItem item = (PPFriendRequestItem) v.getTag();
                item.setProcessing(true);
                // Redraws at once so the row shows its processing state while the request runs.
                notifyDataSetInvalidated();
                PPCore.getInstance().sendFriendRequest(new ApiCallbackAdapter<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        onBtnError(item, e);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        onBtnSuccess(item);
                    }
                }, item.getMemberId());

            }

        };

    }

    public void add(BasicMember item) {
        // Resolved on the first add and reused; while it remains 0, the lookup repeats.
        if (my_id == 0) {
            my_id = PPImpl.getInstance().getMemberInfo().getMemberId();
        }

        if (item.getMemberId() != my_id) {
            add(new PPFriendRequestItem(new PPUrlImage(loadingImg, defaultImg, item.getProfileImgUrl()), item, btnListener));
        }
    }

    /**
     * The item stays listed; clearing the flag and invalidating redraws it as idle.
     */
    public void onBtnError(PPFriendRequestItem item, Throwable e) {
        item.setProcessing(false);
        notifyDataSetInvalidated();
    }

    public void onBtnSuccess(PPFriendRequestItem item) {
        item.setProcessing(false);
        // Automatic notification is off, so the explicit notifyDataSetChanged is what makes the
        // removal visible.
        remove(item);
        notifyDataSetChanged();
    }

}
