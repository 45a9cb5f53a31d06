/*
 * Compound LinearLayout that inflates the layout from getLayoutId() into itself and looks up its
 * progress bar and text views by name through ResourceUtil, so ResourceUtil.init must have run
 * first. Callers fill it with chained setPoint and setCount calls, and setCount also sets the bar
 * to done as a whole-number percentage of total.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class PPAchievementInfo extends LinearLayout {

    ProgressBar aProg;
    TextView aDone,aTotal,pDone,pTotal;
    TextView achvTitle;

    public PPAchievementInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId is called from the constructor, so an override runs before the subclass's
        // own field initializers and must not rely on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        aProg = (ProgressBar) findViewById(ResourceUtil.get_id("pp_achv_info_achievement_prgoress"));
        pDone = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achieved_points"));
        pTotal = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_total_points"));
        aTotal = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achievement_total_count"));
        aDone = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achieved_count"));
        achvTitle = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_title"));
    }

    protected int getLayoutId() {
        return ResourceUtil.get_layout("pp_achievement_layout");
    }

    public PPAchievementInfo setPoint(long total, long done) {
        Utility.applyFormatArg(pDone, done);
        Utility.applyFormatArg(pTotal, total);
        return this;
    }

    public PPAchievementInfo setCount(long total, long done) {
        Utility.applyFormatArg(aTotal, total);
        Utility.applyFormatArg(aDone, done);
        int prog = 0;
        // A total of zero or less leaves the bar at 0; done 3 of total 8 gives 37.5, which is
        // truncated to 37.
        if(total>0) prog = (int) ((done / (float) total) * 100);
        aProg.setProgress(prog);

        return this;
    }

    public void setTotalGameCount(long gameCnt) {
        achvTitle.setText(getContext().getResources().getString(ResourceUtil.get_string("pp_achievement_ngame"), gameCnt));
    }

}
