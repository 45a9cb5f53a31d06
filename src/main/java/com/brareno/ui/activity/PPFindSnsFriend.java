/*
 * Shows a signed-in user's friends on one SNS service in two lists: friends who are already
 * members, and friends who are not and can be invited. init reads the SnsService from the intent
 * extra "SNS", picks the SNS title, builds the lists in setWidget, then calls reloadData. getData
 * sends one composite GET for both friend lists and the app info, and onSuccess fills both
 * adapters. Each adapter's DataSetObserver rewrites a count label from ppMemberNum or
 * nonPPMemberNum. If the server answers that friend mapping needs time, retryAfter counts down on
 * a background thread and calls getData again; after that first retry, a retry button is shown
 * instead.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonButtonAdapter;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Needs a SnsService under the extra key "SNS"; init reads it before anything else runs.
 */
public class PPFindSnsFriend extends PPTitleActivity {
    /**
     * Set only by a successful getData; the invite listener reads its title and short shop URL, so
     * invites depend on that load having finished.
     */
    App app;

    PPFriendRequestAdapter ppMemberAdapter;
    PPCommonButtonAdapter<SNSFriendItem> nonPPMemberAdapter;

    RoundedRectListView ppMemberLv, nonPPLv;
    TextView ppUserNumTv, nonPPUserNumTv;
    View loadingView;
    String snsTitle = null;

    /**
     * Server totals, not loaded-row counts, so they can exceed the rows shown until more pages
     * load; they drop by one when a row is removed, and the observers read them.
     */
    long ppMemberNum, nonPPMemberNum;

    View.OnClickListener snsFrndOnclickListener;
    Map<String, SNSFriendItem> snsFrndItemMap = Util.newMap();
    /**
     * Stays false until retryAfter first runs; getData's error path uses it to choose between an
     * automatic countdown and the retry button.
     */
    boolean alreadyTriedProgress = false;

    BitmapDrawable userLoadingImg;
    BitmapDrawable userDefaultImg;
    SnsService svc;


    /**
     * Each key links a request item in makeReq to its response entry in onSuccess, so the strings
     * must match in both places.
     */
    final String reqKeyPPUsers = "pp_users";
    final String reqKeyNonPPUsers = "non_pp_users";
    final String reqKeyAppInfo = "app_info";


    private void setWidget() {
        ppMemberLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_friendlist"));
        ppUserNumTv = (TextView) findViewById(ResourceUtil.get_id("pp_pp_n_user"));
        nonPPUserNumTv = (TextView) findViewById(ResourceUtil.get_id("pp_facebook_n_friends"));
        nonPPLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_snsfriendlist"));
        loadingView = findViewById(ResourceUtil.get_id("pp_sns_loading"));

        // Decrements the count before delegating, so the count is already reduced when any
        // observer reads it during or after the superclass handling.
        ppMemberAdapter = new PPFriendRequestAdapter(getApplicationContext()) {
            @Override
            public void onBtnSuccess(PPFriendRequestItem item) {
                ppMemberNum--;
                super.onBtnSuccess(item);
            }
        };
        ppMemberAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // At zero the label is hidden; otherwise a plural form chosen through
                // Utility.getPPQuantity is set, and the count is then filled in as its format
                // argument.
                if (ppMemberNum == 0) {
                    ppUserNumTv.setVisibility(View.GONE);
                } else {
                    String strQuanText = getApplicationContext().getResources().getQuantityString(
                            ResourceUtil.get_plurals("pp_pp_n_user"), Utility.getPPQuantity(ppMemberNum));
                    ppUserNumTv.setText(strQuanText);
                    Utility.applyFormatArg(ppUserNumTv, ppMemberNum);
                }

            }
        });
        ppMemberLv.setAdapter(ppMemberAdapter);
        ppMemberAdapter.setListViewHeightAutoChange(ppMemberLv);

        // Shared by every invite button; the view tag is the SNSFriendItem itself, because
        // getButtonTagInfo returns this.
        snsFrndOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final SNSFriendItem item = (SNSFriendItem) v.getTag();
                // Marking the item as processing and invalidating lets the row show its busy state
                // while the invite request runs.
                item.setProcessing(true);
                nonPPMemberAdapter.notifyDataSetInvalidated();
                String inviteMsg = getString(ResourceUtil.get_string("pp_sns_invite"),
                        PPCore.getInstance().getLoginMember().getNickname(),
                        app.getAppTitle(),
                        app.getShortShopUrl());
                // On error, the processing flag is cleared and a dialog is shown, and the row
                // stays. On success, the row is removed and nonPPMemberNum is decremented before
                // notifyDataSetChanged, so the observer shows the new count.
                PPCore.getInstance().inviteSnsFriend(new ApiCallbackAdapter<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        item.setProcessing(false);
                        nonPPMemberAdapter.notifyDataSetInvalidated();
                        UIHelper.showConfirmDiag(PPFindSnsFriend.this, getString(ResourceUtil
                                .get_string("pp_request_friend_fail_msg")));
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        item.setProcessing(false);
                        nonPPMemberAdapter.remove(item);
                        nonPPMemberNum--;
                        nonPPMemberAdapter.notifyDataSetChanged();
                    }

                }, svc, item.regInfo.getSnsUserSrl(), inviteMsg);
            }
        };

        nonPPMemberAdapter = new PPCommonButtonAdapter<SNSFriendItem>(getApplicationContext(),
                getString(ResourceUtil.get_string("pp_friend_invite")));
        nonPPLv.setAdapter(nonPPMemberAdapter);
        nonPPMemberAdapter.setListViewHeightAutoChange(nonPPLv);
        nonPPMemberAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (nonPPMemberNum == 0) {
                    nonPPUserNumTv.setVisibility(View.GONE);
                } else {
                    String strQuanText = getApplicationContext().getResources().getQuantityString(
                            ResourceUtil.get_plurals("pp_facebook_n_friends"),
                            Utility.getPPQuantity(nonPPMemberNum));
                    nonPPUserNumTv.setText(strQuanText);
                    // Unlike the member label, this one takes the SNS title as well as the count.
                    Utility.applyFormatArg(nonPPUserNumTv, snsTitle, nonPPMemberNum);
                }
            }
        });
    }

    @Override
    protected void reloadData() {
        // The splash is shown first; getData's callbacks stop it on success and on the first delay
        // error.
        showLoadingSplash();
        getData();
    }

    Thread timeConsumeingThread = null;

    private void getData() {
        PPCore.getInstance().executeCompositeReq(
                new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                    public void onError(Throwable e) {
                        // Only API failures get special handling; any other Throwable goes
                        // straight to gotoError.
                        if (e instanceof ApiFailException) {
                            ApiFailException apiE = (ApiFailException) e;
                            if (apiE.resultCode == ErrorCode.API_ERR_REQ_SNS_MAPPING_FRIENDS) {
                                try {
                                    // The "delay" error parameter is read as whole seconds. For
                                    // example, "30" starts a 30-second countdown on the first try
                                    // and sets up a 30-second retry button after that. A missing
                                    // or non-numeric value lands in the catch and goes to
                                    // gotoError.
                                    final int retrySeconds = Integer.parseInt(apiE.errorParams
                                            .get("delay").toString());

                                    if (alreadyTriedProgress == false) {
                                        // 최초인 경우
                                        stopLoadingSplash();// 로딩 스플래시 종료
                                        retryAfter(retrySeconds);
                                    } else {
                                        showRetryBtn(retrySeconds);
                                    }
                                } catch (Throwable e1) {
                                    gotoError(e);
                                }
                            } else if (apiE.resultCode == ErrorCode.API_ERR_REQ_SNS_REGISTER) {
                                // Before the error screen, the core is told to update the status
                                // of this SNS service, since the server reported a registration
                                // problem.
                                PPCore.getInstance().updateSnsStatusByError(svc);
                                gotoError(e);
                            } else {
                                gotoError(e);
                            }
                        } else
                            gotoError(e);
                    }

                    @Override
                    public void onSuccess(Map<String, CompositeRespItem> result) {
                        // Adds up the server totals of both lists; if the sum is zero, the empty
                        // message is shown with the SNS title filled in.
                        long frndsSum = 0;
                        PagingList<MemberInfo> ppFriends = (PagingList<MemberInfo>) result.get(
                                reqKeyPPUsers).getResultObject();
                        frndsSum += ppFriends.getTotal();
                        setPPFrinds(ppFriends);

                        PagingList<SnsRegInfo> nonPPFriends = (PagingList<SnsRegInfo>) result.get(
                                reqKeyNonPPUsers).getResultObject();
                        frndsSum += nonPPFriends.getTotal();
                        setNonPPFrinds(nonPPFriends);

                        app = (App) result.get(reqKeyAppInfo).getResultObject();

                        // On the first success the loading view is still visible, so the result
                        // section is revealed. On later loads this only happens when retryAfter
                        // has shown the loading view again.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            // 첫번째 프로그래스는 친구 데이터를 모두 가져온 경우.
                            findViewById(ResourceUtil.get_id("pp_sns_result")).setVisibility(
                                    View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }

                        if (frndsSum == 0) {
                            Utility.applyFormatArg(
                                    (TextView) findViewById(ResourceUtil.get_id("pp_empty_msg")),
                                    UIHelper.getSnsTitleText(PPFindSnsFriend.this, svc));
                            findViewById(ResourceUtil.get_id("pp_empty")).setVisibility(View.VISIBLE);
                        }
                        stopLoadingSplash();// 로딩 스플래시 종료
                    }

                }, makeReq(), null);
    }

    /**
     * Shows the retry button, which restarts the wait countdown when pressed.
     *
     * @param seconds seconds to wait before requesting again
     */
    private void showRetryBtn(final int seconds) {
        // Hides both the loading view and the results, so only the retry section is visible.
        loadingView.setVisibility(View.GONE);
        findViewById(ResourceUtil.get_id("pp_sns_result")).setVisibility(View.GONE);
        findViewById(ResourceUtil.get_id("pp_sns_retry")).setVisibility(View.VISIBLE);
        ((Button) findViewById(ResourceUtil.get_id("pp_sns_retry_btn")))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each press reuses the same seconds value from the error that set up the
                        // button.
                        retryAfter(seconds);
                    }
                });
    }

    private CompositeUrlRequest makeReq() {
        // PagingParam(0L) asks for the first page. The same paramMap object, with sns_cd set to
        // the enum name such as "FB", is shared by both friend-list items.
        Map<String, Object> paramMap = new PagingParam(0L).toMap();
        paramMap.put("sns_cd", svc.name());

        CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
        // Requires every item to succeed, so onSuccess can read all three result objects without
        // checking each one.
        req.setShouldAllRequestSuccess(true);
        req.addReqItem(new CompositeReqItem(reqKeyPPUsers, RequestFactory.EXTERN_PP_USERS,
                paramMap));
        req.addReqItem(new CompositeReqItem(reqKeyNonPPUsers, RequestFactory.EXTERN_NON_PP_USERS,
                paramMap));
        // App info is looked up by the configured app id with the device code "ANDROID".
        req.addReqItem(new CompositeReqItem(reqKeyAppInfo, RequestFactory.APP_INFO, Util.newMap(
                "app_id", Long.valueOf(PPCore.getInstance().getConfig().appId), "device_cd", "ANDROID")));

        return req;
    }


    protected void retryAfter(int waitSecond) {
        // Setting the flag first means any later delay error shows the retry button instead of
        // starting another automatic countdown.
        alreadyTriedProgress = true;
        // The result and retry sections are hidden, and the loading view is shown again, so the
        // progress bar is visible during the wait.
        if (loadingView.getVisibility() != View.VISIBLE) {
            findViewById(ResourceUtil.get_id("pp_sns_result")).setVisibility(View.GONE);
            findViewById(ResourceUtil.get_id("pp_sns_retry")).setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        final ProgressBar pgBar = (ProgressBar) findViewById(ResourceUtil
                .get_id("pp_sns_loading_prog"));
        pgBar.setMax(waitSecond);
        pgBar.setProgress(0);
        timeConsumeingThread = new Thread(new Runnable() {
            public void run() {
                // The worker thread moves the bar one step per second and stops when one step
                // remains. For example, max 5: progress 0, 1, 2, 3 gives differences 5, 4, 3, 2,
                // so four steps take about four seconds, provided each posted increment runs
                // before the next check. An interrupted sleep is ignored and the loop carries on.
                while (pgBar.getMax() - pgBar.getProgress() > 1) {
                    pgBar.post(new Runnable() {
                        public void run() {
                            pgBar.incrementProgressBy(1);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                // getData is called from this worker thread, not from the UI thread.
                getData();
            }
        });
        timeConsumeingThread.start();
    }

    protected void setPPFrinds(PagingList<MemberInfo> result) {
        // Clearing first makes a reload replace the list instead of appending to it; the total
        // comes from the server, not from the size of the first page.
        ppMemberAdapter.clear();
        if (result != null) {
            ppMemberNum = result.getTotal();
            for (MemberInfo mem : result.getList()) {
                ppMemberAdapter.add(mem);
            }
        }

        // The next-page parameter and the more-listener are replaced on each load. Later pages
        // come from listExternPPMember through the adapter's inner MoreApiCallback, which appends
        // the members.
        ppMemberAdapter.setPagingParam(result.nextPageParam());
        ppMemberAdapter.setOnMoreListener(new OnMoreListener() {

            @Override
            public void onMore(PagingParam nextPagingParam) {
                PPCore.getInstance().listExternPPMember(
                        Objects.requireNonNull(ppMemberAdapter).new MoreApiCallback<MemberInfo>() {
                            @Override
                            public void addItem(List<MemberInfo> list) {
                                for (MemberInfo mem : list) {
                                    ppMemberAdapter.add(mem);
                                }
                            }

                        }, svc, nextPagingParam);

            }
        });

        // Notifying last means the observer sees the new ppMemberNum when it rewrites the label.
        ppMemberAdapter.notifyDataSetChanged();
    }

    protected void setNonPPFrinds(PagingList<SnsRegInfo> result) {
        // Same flow as setPPFrinds, except each SnsRegInfo is wrapped in an SNSFriendItem so the
        // row gets an invite button.
        nonPPMemberAdapter.clear();
        if (result != null) {
            nonPPMemberNum = result.getTotal();
            for (SnsRegInfo snsMem : result.getList()) {
                SNSFriendItem item = new SNSFriendItem(snsMem);
                nonPPMemberAdapter.add(item);
            }
        }

        nonPPMemberAdapter.setPagingParam(result.nextPageParam());
        nonPPMemberAdapter.setOnMoreListener(new OnMoreListener() {

            @Override
            public void onMore(PagingParam nextPagingParam) {
                // Later pages come from listExternNonPPMember and are wrapped in the same way
                // before being appended.
                PPCore.getInstance().listExternNonPPMember(
                        Objects.requireNonNull(nonPPMemberAdapter).new MoreApiCallback<SnsRegInfo>() {
                            @Override
                            public void addItem(List<SnsRegInfo> list) {
                                for (SnsRegInfo snsMem : list) {
                                    SNSFriendItem item = new SNSFriendItem(snsMem);
                                    nonPPMemberAdapter.add(item);
                                }
                            }

                        }, svc, nextPagingParam);
            }
        });

        nonPPMemberAdapter.notifyDataSetChanged();
    }

    /**
     * SNS Friend item 객체
     *
     */
    class SNSFriendItem implements PPCommonButtonItem {

        /**
         * Set by the invite listener while the invite request runs, and cleared on either outcome.
         */
        boolean isProcessing;
        PPUrlImage icon;
        SnsRegInfo regInfo;

        /**
         * The icon uses the shared loading and default drawables. init loads these before
         * setWidget and reloadData, so every item gets them.
         */
        public SNSFriendItem(SnsRegInfo regInfo) {
            this.regInfo = regInfo;
            this.icon = new PPUrlImage(userLoadingImg, userDefaultImg, regInfo.getSnsProfileImgUrl());
        }

        @Override
        public PPImage getIcon() {
            return icon;
        }

        @Override
        public CharSequence getTopString() {
            return regInfo.getSnsName();
        }

        @Override
        public CharSequence getBottomString(Context ctx) {

            return null;
        }

        @Override
        public View.OnClickListener getButtonClickListener() {

            // Every item returns the same listener; the listener tells items apart through the tag
            // from getButtonTagInfo.
            return snsFrndOnclickListener;
        }

        @Override
        public Object getButtonTagInfo() {
            return this;
        }

        @Override
        public boolean isProcessing() {
            return isProcessing;
        }

        @Override
        public void setProcessing(boolean isProcessing) {
            this.isProcessing = isProcessing;
        }

        @Override
        public int getItemId() {
            // Derived from the SNS user serial, so two items for the same SNS user get the same
            // id.
            return regInfo.getSnsUserSrl().hashCode();
        }

    }

    @Override
    void init() {
        setTitle(ResourceUtil.get_string("pp_facebook_friends"));

        userLoadingImg = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_small"),
                getResources());
        userDefaultImg = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_small"),
                getResources());

        svc = (SnsService) getIntent().getExtras().get("SNS");
        switch (svc) {

            case TWT:
                snsTitle = getString(ResourceUtil.get_string("pp_sns_twt"));
                break;
            case WEIBO:
                snsTitle = getString(ResourceUtil.get_string("pp_sns_weibo"));
                break;
            case KAIXIN:
                snsTitle = getString(ResourceUtil.get_string("pp_sns_kaixin"));
                break;
            // FB and any unlisted service both get the generic SNS title.
            case FB:
            default:
                snsTitle = getString(ResourceUtil.get_string("pp_sns_fb"));
                break;
        }
        ((PPTitle) findViewById(ResourceUtil.get_id("pp_title"))).setText(getString(
                ResourceUtil.get_string("pp_friend_with_format"), snsTitle));

        setWidget();
        reloadData();
    }

    @Override
    int getContentId() {
        // The activity always uses the "pp_find_facebook_friends" layout, whichever SNS service it
        // was opened for.
        return ResourceUtil.get_layout("pp_find_facebook_friends");
    }


}
