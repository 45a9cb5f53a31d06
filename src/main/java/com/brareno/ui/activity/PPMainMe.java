/*
 * Shows the logged-in member's profile image, nickname and feeling, an achievement summary, and a
 * paged list of the member's games. reloadData ignores the call while a load is already in
 * progress. Otherwise it shows the splash and fills the profile from the cached login member at
 * once. It then sends a composite request for "my_info" and "my_games", whose results fill the
 * summary and the game list before initFinished. prevFeeling keeps the latest known feeling so
 * onResume can put it back on screen. The profile-edit and feeling-edit dialogs are built by the
 * PPPlayerInfo view, and images returned from the gallery or camera are uploaded through UIHelper.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPMainMe extends PPMainActivity{
    PPPlayerInfo playerInfo;
    PPAchievementInfo achvInfo;
    private PPGameAdapter gameAdapter;

    RoundedRectListView gameList;
    String prevFeeling = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the profile edit dialog and id 4 the feeling edit dialog, and any other id gets
        // null.
        if(id == 1) return playerInfo.makeProfileEditDialog();
        else if(id == 4) return playerInfo.makeFeelingEditDialog(PPMainMe.this);
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog diag) {
        // Android calls this each time a managed dialog is shown, so the feeling dialog is
        // prepared again on every display and not only when it is first created.
        if(id == 4) playerInfo.prepareEditFeelingDialog(diag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // gallery or camera return
        if(resultCode == RESULT_OK && UIHelper.isImageGetRequest(requestCode)){
            ImageLibraryItem image = UIHelper.onReturnImageGet(PPMainMe.this, data, requestCode);
            // Only onError is overridden, and it shows a confirm dialog; success is left to the
            // adapter's defaults and to playerInfo, which is passed in.
            UIHelper.uploadImage(image, PPMainMe.this, new ApiCallbackAdapter<Boolean>(){

                @Override
                public void onError(Throwable e) {
                    UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string( "pp_err_update_memberprofile")));
                }
            }, playerInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // prevFeeling is set both by the feeling-update listener and by setMemberSummaryInfo, so a
        // resumed screen shows the latest feeling.
        if(prevFeeling != null) {
            playerInfo.getFeeling().setText(prevFeeling);
        }
        // Looks the player view up again and gives it this activity as its context on every
        // resume.
        PPPlayerInfo playerInfo = (PPPlayerInfo)findViewById(ResourceUtil.get_id("pp_main_me_player_info"));
        playerInfo.setContext(this);
    }

    @Override
    void init() {
        playerInfo = (PPPlayerInfo)findViewById(ResourceUtil.get_id("pp_main_me_player_info"));
        achvInfo = (PPAchievementInfo)findViewById(ResourceUtil.get_id("pp_main_me_achv_info"));
        gameList = (RoundedRectListView)findViewById(ResourceUtil.get_id("pp_main_me_games"));
        gameList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // An anonymous subclass makes each game row show an arrow.
        gameAdapter = new PPGameAdapter(getApplicationContext()){
			@Override
			protected boolean showArrow() {
				return true;
			}
		};
        gameAdapter.setListViewHeightAutoChange(gameList);
        gameList.setAdapter(gameAdapter);

        gameAdapter.addEmptyGoneView(findViewById(ResourceUtil.get_id("pp_main_me_own_games")));

        PPPlayerInfo playerInfo = (PPPlayerInfo)findViewById(ResourceUtil.get_id("pp_main_me_player_info"));
        playerInfo.setContext(this);

        // The listeners are attached before the first reload.
        setListener();
        reloadData();
    }

    private void setListener(){
        playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {
            @Override public void prepareFeelingUpdate() {}

            @Override public void onFeelingUpdateFail(Throwable e) {
                UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string( "pp_err_update_memberinfo")));
            }

            @Override public void onFeelingUpdate(String newFeeling) {
                prevFeeling = newFeeling;
            }
        });

        findViewById(ResourceUtil.get_id( "pp_main_me_setting")).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PPMainMe.this, PPMemberSetting.class);
                startActivityForResult(i, 1223200);
            }
        });

        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PPMainMe.this, PPGameInfo.class);
                // The clicked position indexes the adapter, and the chosen app's id and title are
                // passed as extras.
                App app = gameAdapter.getItem(position).getApp();
                i.putExtra("APP_ID", app.getAppId());
                i.putExtra("APP_TITLE", app.getAppTitle());
                startActivity(i);
            }
        });
    }

    @Override
    protected void reloadData() {
        // isLoadingData is set here and checked here, so a reload requested while one is already
        // running is dropped.
        if(isLoadingData.get()) return;

        isLoadingData.set(true);
        showLoadingSplash();

        // The cached login member fills the profile at once, before the network response arrives.
        setMemberProfileInfo();
        
        // Paging parameters for the first page, extended with the "@self" member id, are used only
        // for the "my_games" item.
        Map<String, Object> paramMap = new PagingParam(0).toMap();
        paramMap.putAll(Util.newMap("member_id", "@self"));

        CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
        
        req.addReqItem(new CompositeReqItem("my_info", RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self")));
        req.addReqItem(new CompositeReqItem("my_games", RequestFactory.MEMBER_APPS, paramMap));

        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String,CompositeRespItem>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, CompositeRespItem> result) {
                CompositeRespItem resp = result.get("my_info");
                MemberInfo myInfo = (MemberInfo)resp.getResultObject();
                
                // The achievement summary is filled before the game list, and initFinished runs
                // only after both.
                setMemberSummaryInfo(myInfo);
                
                CompositeRespItem resp1 = result.get("my_games");
                setGameList((PagingList<App>)resp1.getResultObject());

                initFinished();
            }
            
            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }
            
        }, req,null);
    }

    private void setGameList(PagingList<App> myGameList){
        // The placeholder icon and image width are made once and captured by the load-more
        // callback, so later pages reuse them.
        final BitmapDrawable icon = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), ResourceUtil.get_drawable("pp_loading_icon_game")));
        final int imgWidth = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_app"));

        gameAdapter.clear();
        for(App game : myGameList.getList()) {
            gameAdapter.add(new PPGameItem( game ,icon ,imgWidth));
        }
        // The adapter keeps the next-page parameters, which it later hands to onMore.
        gameAdapter.setPagingParam(myGameList.nextPageParam());
        // more event listener
        gameAdapter.setOnMoreListener(new OnMoreListener(){
            @Override
            public void onMore(PagingParam nextPagingParam) {
                // Each further page is fetched with the adapter's next paging parameters, and
                // addItem appends every returned App with the same icon and width.
                PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {
                    @Override
                    public void addItem(List<App> list) {
                        for(App game : list) {
                            gameAdapter.add(new PPGameItem( game, icon, imgWidth ));
                        }
                    }
                }, -1, nextPagingParam);
            }
        });
        gameAdapter.notifyDataSetChanged();

        // The plural form is picked from Utility.getPPQuantity of the total and then filled with
        // the number: a total of 5 picks the form for getPPQuantity(5), and applyFormatArg then
        // inserts 5.
        String strQuanText = getApplicationContext().getResources().getQuantityString(ResourceUtil.get_plurals("pp_me_own_games"), Utility.getPPQuantity(myGameList.getTotal()));
        ((TextView)findViewById(ResourceUtil.get_id("pp_main_me_own_games"))).setText(strQuanText);
        Utility.applyFormatArg((TextView)findViewById(ResourceUtil.get_id("pp_main_me_own_games")), myGameList.getTotal());
        // The achievement panel also receives the total game count.
        achvInfo.setTotalGameCount(myGameList.getTotal());
    }

    protected void setMemberProfileInfo(){
        Member loggedInMem = PPCore.getInstance().getLoginMember();

        // PPUrlImage is given a loading placeholder, a default user icon and the profile URL. The
        // drawable that getIcon returns is shown first, and the callback replaces it once the
        // image has loaded.
        playerInfo.getImage().setBackgroundDrawable(new PPUrlImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_default"), getResources()),
                Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_default"), getResources()),
                loggedInMem.getProfileImgUrl())
                .setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
                .getIcon(new PPImageCallback() {

            @Override
            public void onImageLoaded(BitmapDrawable content) {
                playerInfo.getImage().setBackgroundDrawable(content);
            }
        }) );

        playerInfo.getNick().setText(loggedInMem.getNickname());
        playerInfo.getFeeling().setText(loggedInMem.getFeeling());
    }

    private void setMemberSummaryInfo(MemberInfo myInfo) {
    	//update feeling
    	prevFeeling = myInfo.getFeeling();
    	
        MemberAchvSummary summary = myInfo.getSummary();
        // The point pair is total and earned, and the count pair is total and achieved.
        this.achvInfo.setPoint(summary.getTotalPoint(), summary.getEarnedPoint());
        this.achvInfo.setCount(summary.getTotalCount(), summary.getAchievedCount());
	}
    
    
    @Override
    int getContentId() {
        return ResourceUtil.get_layout("pp_main_me");
    }
}
