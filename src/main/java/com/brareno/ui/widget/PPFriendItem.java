/*
 * Wraps a Friend as a list row, with the nickname on top, a profile image loaded from its URL, and
 * a "last played" line built from the recent login date. The relative time text is computed once
 * in the constructor, so it does not advance while the item lives.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.model.Friend;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPFriendItem implements PPCommonBaseItem {

    protected final PPImage icon;
    protected final Friend frnd;
    protected final String lastAccessStr;

    public PPFriendItem(Friend frnd, BitmapDrawable loadingIcon, BitmapDrawable defaultIcon) {
        this.icon = new PPUrlImage(loadingIcon, defaultIcon, frnd.getProfileImgUrl());
        this.frnd = frnd;
        this.lastAccessStr = Utility.getLastPlayedTxt(frnd.getRecentLoginDt());
    }

    public CharSequence getTopString() {
        return frnd.getNickname();
    }

    /**
     * Returns null rather than an empty string when there is no last-access text.
     */
    public CharSequence getBottomString(Context ctx) {
        if (lastAccessStr != null)
            return ctx.getString(ResourceUtil.get_string("pp_lastplayed"), lastAccessStr);
        else
            return null;
    }

    public PPImage getIcon() {
        return icon;
    }

    public Friend getFrnd() {
        return frnd;
    }
}
