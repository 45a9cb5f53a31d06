/*
 * PPAchievementInfo variant that inflates pp_achievement_layout_no_header and turns
 * setTotalGameCount into a no-op.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brareno.ui.internal.ResourceUtil;

public class PPAchievementInfoNoHeader extends PPAchievementInfo {

    public PPAchievementInfoNoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    /**
     * The base constructor reads this, so the layout is chosen before inflation.
     */
    @Override
    protected int getLayoutId() {
        return ResourceUtil.get_layout("pp_achievement_layout_no_header");
    }

    @Override
    public void setTotalGameCount(long gameCnt) {
        // nop
    }

}
