/*
 * Shows one leaderboard as a global ranking list and, for email-authenticated members, a friend
 * ranking list, with a footer that holds the viewer's own rank, ratio and profile image. init
 * reads the board from the intent, builds a LeaderboardParam from the county, period and board
 * serials, and calls loadData. Logged-out users get one global request; logged-in users get a
 * composite request whose keyed results feed setGlobalScore and setFriendRankingList, which fill
 * PPLBAdapter lists and attach page-by-page loading. Period or family tabs and the district picker
 * change those serials, rebuild lbParam and reload. onActivityResult handles district picks,
 * anonymous-merge flows and friend-request marks coming back from the friend info screen.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.WrappedApiCallback;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.core.model.Leaderboard;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScoreBoardEvent;
import com.brareno.core.model.ScoreBoardEventPeriod;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPLeaderBoard extends PPWhiteLabelSupportingActivity {

    /**
     * constant values
     */
    static final int countyCdDefault = -100;

    PPTitle title;

    BitmapDrawable defaultIcon;
    BitmapDrawable loadingIcon;
    String defaultStr;

    /**
     * The query used for every request, including the "more" page callbacks. It must be rebuilt
     * with generateLeaderbodParam after countySrl, periodSrl or boardSrl change, or requests keep
     * using the old selection.
     */
    LeaderboardParam lbParam;

    public PPLeaderBoard() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// getExtras() can be null when the activity is started without extras, so the white-label
    	// flag keeps its false default in that case.
    	super.onCreate(savedInstanceState);
    	if (getIntent().getExtras() != null) {
    		isTopOfWhitelabeling = getIntent().getExtras().getBoolean("WHITELABEL_TOP", false);
	    }
    }
    /**
     * Dialog id for the share confirmation. It only has to differ from the literal ids 2 and 3
     * handled in onCreateDialog.
     */
    final int DIAG_SHARE_SNS = 56;
    @Override
    protected Dialog onCreateDialog(int id) {
        // Share flow: tapping your own row shows DIAG_SHARE_SNS, its positive button shows dialog
        // 3 (the SNS action sheet), and picking a service there either posts or opens the SNS
        // login.
        if (id == 3) {
            return getPostSnsActionSheet(snsLoginCb);
        } else if (id == 2) {
            return UIHelper.findFriend(this, snsLoginCb);
        } else if (id == DIAG_SHARE_SNS) {
            return UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_share_sns_confirm")), true, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the positive button moves on to the action sheet; every other
                        // button does nothing here.
                        case DialogInterface.BUTTON_POSITIVE:
                            showDialog(3);
                            break;

                        default:
                            break;
                    }
                }
            }, ResourceUtil.get_string("pp_confirm"));
        } else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * Builds the SNS picker. The order of the services array has to match the order of the string
     * array resource, because the click index selects from services directly. For example, index 1
     * in the non-Chinese list is SnsService.TWT.
     */
    private Dialog getPostSnsActionSheet(final SnsLoginAdapter snsLoginCb) {
        Dialog dialog = null;
        int arrayResId;
        final SnsService[] services;
        if (PPCore.getInstance().isUsingChineseSNS()) {
            arrayResId = ResourceUtil.get_array("pp_share_types_chinese");
            services = new SnsService[] { SnsService.WEIBO, SnsService.KAIXIN };
        } else {
            arrayResId = ResourceUtil.get_array("pp_share_types");
            services = new SnsService[] { SnsService.FB, SnsService.TWT };
        }

        dialog = UIHelper.makeActionSheet(this, ResourceUtil.get_string("pp_share"), arrayResId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SnsService svc = services[which];

                // A connected service posts right away. Otherwise login opens with
                // REQ_CODE_SNS_LOGIN_FOR_POST, and its result is routed through
                // SnsLoginHelper.handleActivityResult in onActivityResult using the same
                // snsLoginCb.
                if (svc == null || PPCore.getInstance().isSnsConnected(svc)) {
                    UIHelper.openSnsPost(PPLeaderBoard.this, svc, snsLoginCb);
                } else {
                    SnsLoginHelper.openSnsLogin(PPLeaderBoard.this, svc, UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST);
                }
            }
        });

        return dialog;
    }

    @Override
    int getContentId() {
        return ResourceUtil.get_layout("pp_leader_board");
    }

    @Override
    boolean useFooter() {
        return true;
    }

    @Override
    public int getFooterId() {
        return ResourceUtil.get_layout("pp_leader_board_footer");
    }

    /**
     * Read from the APP_ID extra in init. It is sent in every LeaderboardParam and app-info
     * request and is passed to Util.isTapSonic to choose how tabs behave.
     */
    long appId;

    @Override
    void init() {

        // Must run before loadData, because loading clears and fills the adapters and TextViews
        // that setWidget creates.
        setWidget();

        appId = getIntent().getExtras().getLong("APP_ID");
        LeaderboardMenu board = (LeaderboardMenu) getIntent().getExtras().get("BOARD");

        // A LeaderboardMenu extra supplies the serial, geo flag and title. Without one, only
        // BOARD_SRL is read and a generic title is shown. setGlobalScore later overwrites useGeo
        // and boardName from the server response either way.
        if (board != null) {
            boardSrl = board.getBoardSrl();
			useGeo = board.isUseGeo();
			boardName = board.getMenuName();
            setTitle(boardName);
        } else {
            boardSrl = getIntent().getExtras().getLong("BOARD_SRL");
            setTitle(getString(ResourceUtil.get_string("pp_leaderboard")));
        }

        // Used by RankingMember.isMe to highlight the viewer's row. It stays -1 when nobody is
        // logged in.
        if (PPCore.getInstance().isLoggedIn()) {
            loggedInMemberId = PPCore.getInstance().getMemerId();
        }


        // Built before loadData because makeReq reads lbParam. At this point countySrl is
        // countyCdDefault and periodSrl is -1, so the first request carries the area name (or
        // county 9999) and no period.
        lbParam = generateLeaderbodParam();
        loadData();
    }

    RoundedRectListView friendList, globalList;
    PPLBAdapter adapterFrnd, adapterGlobal;

    private void setWidget() {
        title = (PPTitle) findViewById(ResourceUtil.get_id("pp_title"));
        defaultStr = "%,d%s";
        loadingIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_small"), getResources());
        defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_small"), getResources());

        // period
        View eventTab = LayoutInflater.from(getApplicationContext()).inflate(ResourceUtil.get_layout("pp_leader_board_period_tab"), null);
        ViewGroup content = (ViewGroup) findViewById(ResourceUtil.get_id("pp_title_screen_main"));
        content.addView(eventTab, 0);

        eventDateTxt = (TextView) findViewById(ResourceUtil.get_id("pp_lb_evnt_date"));
        selectedLocation = (Button) findViewById(ResourceUtil.get_id("selectedlocation"));
        globalPlayerCount = (TextView) findViewById(ResourceUtil.get_id("pp_lb_rank_txt_total"));
        frndTxt = (TextView) findViewById(ResourceUtil.get_id("pp_lb_rank_txt_frnd"));
        switcher = (ViewSwitcher) findViewById(ResourceUtil.get_id("pp_lb_sub_period"));
        
        
        
        LinearLayout contentLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_title_screen_content"));
        // Only the bottom padding is zeroed here. The left and right padding of the same view are
        // zeroed at the end of this method.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), 0);

        setShareButton();

        // show list
        PPLeaderBoard.OnItemClickListenerEx frndListener = new PPLeaderBoard.OnItemClickListenerEx();
        PPLeaderBoard.OnItemClickListenerEx globalListener = new PPLeaderBoard.OnItemClickListenerEx();
        frndListener.isGlobal = false;
        globalListener.isGlobal = true;
        
        friendList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_lb_rank_friend_list"));
        adapterFrnd = new PPLBAdapter(this.getApplicationContext());
        friendList.setAdapter(adapterFrnd);
        adapterFrnd.setListViewHeightAutoChange(friendList);
        adapterFrnd.addEmptyGoneView(frndTxt);
        friendList.setOnItemClickListener(frndListener);
        
        globalList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_lb_rank_total_list"));
        adapterGlobal = new PPLBAdapter(this.getApplicationContext());
        globalList.setAdapter(adapterGlobal);
        adapterGlobal.setListViewHeightAutoChange(globalList); 
        adapterGlobal.addEmptyGoneView(globalPlayerCount);
        globalList.setOnItemClickListener(globalListener);
        
        View titleScreenContent = findViewById(ResourceUtil.get_id("pp_title_screen_content"));
        titleScreenContent.setPadding(0, titleScreenContent.getPaddingTop(), 0, titleScreenContent.getPaddingBottom());
    }

    /**
     * Anonymous users get a visible find-friend button, and the share button is relabelled for a
     * profile change. Both open the anonymous merge screen, each with its own request code handled
     * in onActivityResult. Email members get a share button that opens dialog 3. Logged-out users
     * get no listener at all.
     */
    private void setShareButton() {
        // setting share button
        Button shareBtn = (Button) findViewById(ResourceUtil.get_id("pp_lb_footer_share"));
        if (isAnonyUser()) {
            Button findFrndButton = (Button) findViewById(ResourceUtil.get_id("pp_anony_find_frnd"));
            findFrndButton.setVisibility(View.VISIBLE);
            findFrndButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND, null, PPCore.getInstance()
                            .getLoginMember().getNickname());
                }
            });
            shareBtn.setText(getString(ResourceUtil.get_string("pp_profile_change")));
            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Anonymous member, go to profile tab
                    UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE, null, PPCore.getInstance()
                            .getLoginMember().getNickname());
                }
            });
        } else if (isEmailAuthMember()) {
            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(3);
                }
            });
        }
    }

    /**
     * Both checks return false when nobody is logged in, and the login member is only read after
     * isLoggedIn() is true. They query PPCore on every call.
     */
    private boolean isAnonyUser() {
        return PPCore.getInstance().isLoggedIn() && PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y;
    }

    private boolean isEmailAuthMember() {
        return PPCore.getInstance().isLoggedIn() && PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N;
    }

    /**
     * Evaluated once, when the activity object is constructed. loadData and loadPeriodData branch
     * on isLoggedIn, and snsLoginCb reads isAnonymous, instead of calling PPCore again.
     */
    boolean isLoggedIn = PPCore.getInstance().isLoggedIn();

    boolean isAnonymous = isAnonyUser();

    /**
     * Set from the WHITELABEL_TOP extra in onCreate and returned by isTopOfWhiteLabeling.
     */
    boolean isTopOfWhitelabeling = false;

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * This values are globally held
     */
    private PagingList<Ranker> rankers_global; //it is for pagination
    private PagingList<Ranker> rankers_friend; //it is for pagination

    /**
     * Member ids reported as friend-requested from the friend info screen. setGlobalList
     * re-applies them whenever it rebuilds the global list, so the request badges survive reloads.
     */
    HashSet<Long> hashFriendRequested = new HashSet<Long>();
    /**
     * Filled from DONE_REQUEST_FRIEND results and cleared each time setGlobalList rebuilds the
     * global list.
     */
    HashSet<Long> hashDoneFriend = new HashSet<Long>();
    /**
     * App info from the composite request's "app" entry. It is filled only by loadData for
     * logged-in users and stays null otherwise, which makes getSnsPostContent return an empty
     * string.
     */
    App app;

    /**
     * constructs the view
     */
    /* sets global score */
    private void setGlobalScore(Scores score) {
        myRank = score.getMyRanking();
        totalPlayers = score.getRankers().getTotal();
        periodSrl = score.getPeriodSrl();

        setGlobalList(score, myRank, totalPlayers);

		// The server's board flag replaces the value taken from the intent's menu.
		useGeo = YN.getBoolean(score.getBoard().getUseGeoYn());
		boardName = score.getBoard().getName();
		
		// setGeoInfo does its work only once, guarded by isGeoInfoSet, no matter how many reloads
		// call it.
		if (useGeo) {
			setGeoInfo();
		}
        setTitle(boardName);
        if (headerLoaded == false) {
            setEventHeader(score);
            headerLoaded = true;
        }
        // Only the automatic selections (9999 or countyCdDefault) take their label from the
        // response's county name. A district picked by hand was already labelled in
        // onActivityResult.
        if(useGeo && (countySrl == 9999 || countySrl == -100)) {
	        setLocationBtnText(score.getCountyName(), null);
        }
        
        setFooter(score, myRank, totalPlayers);
    }

    /**
     * Chooses the label from countySrl. Example: 0 gives the global text, 9999 gives districtName
     * alone, and any other county such as district "A" with county "B" gives "A B".
     * countyCdDefault ignores both arguments and uses the area-name text. That label is shown bare
     * only when countySrl is countyCdDefault and PPCore has no area name; every other label is
     * wrapped in the leaderboard name format.
     */
    private void setLocationBtnText(String districtName, String countyName) {
        String locationText;

        switch (countySrl) {
            case countyCdDefault:
                locationText = this.getString(ResourceUtil.get_string("pp_district_current_position_f"), Utility.getAreaNameTxt(getResources()));
                break;
            case 0:
                locationText = this.getString(ResourceUtil.get_string("pp_district_global"));
                break;
            case 9999:
                locationText = districtName;
                break;
            default:
                locationText = districtName + " " + countyName;
                break;
        }
        
        if(countySrl == countyCdDefault && PPCore.getInstance().getAreaName() == null) {
        	selectedLocation.setText(locationText);
        } else {
        	selectedLocation.setText(getString(ResourceUtil.get_string("pp_leaderboardname_format"), locationText));
        }
        
    }

    /**
     * Both stay -1 until a score arrives. getSnsPostContent only builds text when myRank is above
     * 0.
     */
    long myRank = -1;
    long totalPlayers = -1;

    /**
     * Rebuilds the global adapter from the first page and marks members already friend-requested.
     * It then wires paging: each "more" call requests the next page with the current lbParam.
     * WrappedApiCallback unwraps Scores into its ranker page through getOrignial(), and addItem
     * keeps only rankers that pass checkLimit. The footer is refreshed with every page's ranking
     * data.
     */
    private void setGlobalList(Scores score, long myRank, long totalPlayers) {
        // The plural form is chosen from Utility.getPPQuantity(totalPlayers), and the same total
        // is then formatted into it.
        String strQuanText = getApplicationContext().getResources().getQuantityString(ResourceUtil.get_plurals("pp_rankingintotal"), Utility.getPPQuantity(totalPlayers));
        globalPlayerCount.setText(String.format(strQuanText, totalPlayers));

        rankers_global = score.getRankers();

        final String unit = score.getUnit();
        adapterGlobal.clear();
        hashDoneFriend.clear();

        for (Ranker ranker : rankers_global.getList()) {
            RankingMember pplb = new RankingMember(ranker, unit);
            // The size check lets an empty request set skip the lookup; either way only ids
            // returned from friend info are marked.
            if (hashFriendRequested.size() > 0 && hashFriendRequested.contains(pplb.getRanker().getMemberId())) {
                pplb.setFriendRequested(true);
            }

            adapterGlobal.add(pplb);
        }
        adapterGlobal.setPagingParam(rankers_global.nextPageParam());

        adapterGlobal.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam nextPagingParam) {

                PPCore.getInstance().listLeaderboardRankInGlobal(new WrappedApiCallback<PagingList<Ranker>, Scores>(adapterGlobal
                    .new MoreApiCallback<Ranker>() {
                    @Override
                    public void addItem(List<Ranker> list) {
                        for (Ranker r : list) {
                            // The rank limit is applied only to pages after the first; the first
                            // page is added unfiltered.
                            if (!checkLimit(r)) {
                                continue;
                            }
                            adapterGlobal.add(new RankingMember(r, unit));
                        }
                    }
                }) {
                    @Override
                    public void onSuccess(Scores scores) {
                        getOrignial().onSuccess(scores.getRankers());
                        setFooter(scores, scores.getMyRanking(), scores.getRankers().getTotal());
                    }
                }, lbParam, nextPagingParam);
            }
        });
        adapterGlobal.notifyDataSetChanged();
        // A total below 1 means the board has no rankers, so the empty placeholder is shown;
        // otherwise it is hidden.
        if (score.getRankers().getTotal() < 1) {        	
            LinearLayout emptyView = (LinearLayout) findViewById(ResourceUtil.get_id("pp_empty"));            
            emptyView.setVisibility(View.VISIBLE);
        } else {
            View emptyView = findViewById(ResourceUtil.get_id("pp_empty"));
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The footer is shown only when the viewer has a ranking above 0. The first line is the
     * ranking plus the rank suffix, and the second is the formatted score plus unit. The ratio
     * title and rate come from the myRank and totalPlayers arguments. The profile image is fetched
     * asynchronously and resized to the footer ImageView's current size.
     */
    private void setFooter(Scores score, long myRank, long totalPlayers) {
        if (score.getMyRanking() > 0) {
            ((TextView) findViewById(ResourceUtil.get_id("pp_lb_footer_rank"))).setText(score.getMyRanking() + getString(ResourceUtil.get_string("pp_rank"))
                + "\n" + score.getMyScoreFmt() + score.getUnit());
            ((TextView) findViewById(ResourceUtil.get_id("pp_lb_footer_top"))).setText(Utility.getRatioTitle(myRank, totalPlayers, getResources()));
            TextView rateTextView = (TextView) findViewById(ResourceUtil.get_id("pp_lb_footer_rate"));
            Utility.applyFormatArg(rateTextView, Utility.convertRankToRatio(myRank, totalPlayers));
            findViewById(ResourceUtil.get_id("pp_title_screen_footer")).setVisibility(View.VISIBLE);

            if (PPCore.getInstance().isLoggedIn()) {
                ImageGetter.getImage(new ImageCallbackAdapter() {

                    @Override
                    public void onLoad(Bitmap content) {
                        final ImageView iv = (ImageView) findViewById(ResourceUtil.get_id("pp_lb_footer_image"));
                        // The size array is ordered height first, then width, as passed to
                        // ImageGetter.resize.
                        int[] size = new int[] { iv.getHeight(), iv.getWidth() };
                        iv.setBackgroundDrawable(new BitmapDrawable(ImageGetter.resize(content, null, size)));
                    }

                }, PPCore.getInstance().getLoginMember().getProfileImgUrl(), true);
            }
        } else {
            View footerView = findViewById(ResourceUtil.get_id("pp_title_screen_footer"));
            footerView.setVisibility(View.GONE);
        }
    }

    Button[] tabs;
    
    /**
     * An active event shows only its start and end dates, with no tabs. Otherwise one tab is built
     * per section. Tabs appear when Util.isTapSonic holds (unless there are no sections) or when
     * there are at least two sections. Example: a normal board with one period hides the tab bar,
     * while one with three periods shows three buttons.
     */
    private void setEventHeader(Scores score) {
        final ScoreBoardEvent event = score.getBoard().getActiveEvent();

        LinearLayout eventTab = (LinearLayout) findViewById(ResourceUtil.get_id("pp_lb_event_tab"));
        if (event != null) {
            Utility.applyFormatArg(eventDateTxt, event.getStartDate(), event.getEndDate());
            eventDateTxt.setVisibility(View.VISIBLE);
        } else {
            setTitle(boardName);
            ArrayList<SectionItem> collection = generateSectionItems(score);
            final BtnSelectProcessor btnProcessor = generateBtnProcessor();

            if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId) || collection.size() >= 2) {
                if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId) && collection.size() == 0) {
                    eventTab.setVisibility(View.GONE);
                    return;
                }
                final int sectionSize = collection.size();

                tabs = new Button[sectionSize];

                // Marks only the clicked button as selected, then hands its serial to the
                // processor, which reloads only when the serial changed.
                final View.OnClickListener btnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for(Button btn : tabs){
                            btn.setSelected(btn == view);
                        }
                        // The tag is the long from SectionItem.getTag, autoboxed to Long by setTag
                        // in createSectionBtn.
                        final long srl = (Long) view.getTag();
                        btnProcessor.process(srl);
                    }
                };

                // The first button gets the left-edge segment, the last the right-edge one, and
                // the others the middle one. Example: with 2 sections, index 0 gets pp_segment1
                // and index 1 gets pp_segment3. A single section gets pp_segment1 because the
                // first-index check wins.
                for (int l = 0; l < sectionSize; l++) {
                    SectionItem item = collection.get(l);
                    int resId = ResourceUtil.get_drawable("pp_segment2");
                    if (l == 0) {
                        resId = ResourceUtil.get_drawable("pp_segment1");
                    } else if (l == sectionSize-1) {
                        resId = ResourceUtil.get_drawable("pp_segment3");
                    }

                    Button btn = createSectionBtn(btnClickListener, item, resId);
                    tabs[l] = btn;
                    eventTab.addView(btn);
                }
                eventTab.invalidate();

            } else {
                eventTab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When Util.isTapSonic is true, tab tags are family board serials, so a click switches
     * boardSrl. Otherwise they are period serials and switch periodSrl. Tapping the tab that is
     * already selected sends no request.
     */
    private BtnSelectProcessor generateBtnProcessor() {
        if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
            return new BtnSelectProcessor() {
                @Override
                public void process(long srl) {
                    if (boardSrl != srl) {
                        boardSrl = srl;
                        loadPeriodData();
                    }
                }
            };
        } else {
            return new BtnSelectProcessor() {

                @Override
                public void process(long srl) {
                    if (periodSrl != srl) {
                        periodSrl = srl;
                        loadPeriodData();
                    }
                }
            };
        }
    }

    /**
     * Family boards become sections when Util.isTapSonic is true; a null family list gives an
     * empty collection, which hides the tab bar. Otherwise the periods of the board's first event
     * are used, so the events list must have at least one entry or get(0) throws.
     */
    private ArrayList<SectionItem> generateSectionItems(Scores score) {
        ArrayList<SectionItem> collection = new ArrayList<SectionItem>();
        List<ScoreBoardEventPeriod> period;
        if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
            List<Leaderboard.FamilyBoard> boards = score.getBoard().getFamilies();
            if (boards != null) {
                for (Leaderboard.FamilyBoard family : boards) {
                    collection.add(new FamilySectionItem(family, boardSrl));
                }
                return collection;
            }
        } else {
            period = score.getBoard().getEvents().get(0).getPeriod();
            for (ScoreBoardEventPeriod p : period) {
                collection.add(new PerioidSectionItem(p));
            }
        }
        return collection;
    }

	/**
	 * Every button gets weight 1 in the tab row. The pixel text size is set after
	 * setTextAppearance so the dimension resource replaces any size the style sets. A section
	 * flagged as default starts out selected.
	 */
	private Button createSectionBtn(View.OnClickListener btnClickListener, SectionItem item, int resId) {
		Button btn = new Button(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight = 1;
		btn.setLayoutParams(param);
		
		btn.setText(item.getTitle());
		btn.setTextAppearance(getApplicationContext(), ResourceUtil.get_style("pp_leaderboard_period_btn_text"));
		btn.setEllipsize(TextUtils.TruncateAt.END);
		btn.setSingleLine(true);
		btn.setTag(item.getTag());
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_btn_lb_period")));
		btn.setBackgroundResource(resId);
		if (item.isDefault()) {
		    btn.setSelected(true);
		}
		btn.setOnClickListener(btnClickListener);
		return btn;
	}

	/**
	 * Receives the serial of the clicked tab. The implementations come from generateBtnProcessor.
	 */
	interface BtnSelectProcessor{
		void process(long srl); 
	}	

	/**
	 * One tab's data: the label, the serial carried in the button tag, and whether it starts out
	 * selected.
	 */
	interface SectionItem {
		boolean isDefault();

		String getTitle();

		long getTag();
	}

	/**
	 * A period tab. Its tag is the period serial, and its label is looked up by the period name.
	 */
	class PerioidSectionItem implements SectionItem {

		ScoreBoardEventPeriod period;

		public PerioidSectionItem(ScoreBoardEventPeriod period) {
			this.period = period;
		}

		@Override
		public boolean isDefault() {
			return period.isDefault();
		}

		@Override
		public String getTitle() {
			return getPeriodText(period.getPeriodName());
		}

		@Override
		public long getTag() {
			return period.getPeriodSrl();
		}
	}

	/**
	 * A family-board tab. It starts out selected when its serial equals boardSrl as it was when
	 * the item was built.
	 */
	class FamilySectionItem implements SectionItem {

		Leaderboard.FamilyBoard board;
		long curBoardSrl;

		public FamilySectionItem(Leaderboard.FamilyBoard familyBoard, long curBoardSrl) {
			this.board = familyBoard;
			this.curBoardSrl = curBoardSrl;
		}

		@Override
		public boolean isDefault() {
			return board.getBoardSrl() == curBoardSrl;
		}

		@Override
		public String getTitle() {
			return board.getBoardName();
		}

		@Override
		public long getTag() {
			return board.getBoardSrl();
		}

	}

	/**
	 * Builds the resource name "pp_lb_period_" plus the period name, e.g. "X" gives
	 * "pp_lb_period_X". getIdentifier returns 0 when no such string exists, and getString(0) then
	 * throws Resources.NotFoundException.
	 */
	private String getPeriodText(String name) {
		String resId = "pp_lb_period_" + name;
		String text = getString(getResources().getIdentifier(resId, "string", getApplicationContext().getPackageName()));
		return text;
	}

    Button selectedLocation;
    String boardName = "";

    /**
     * Location and query state. periodSrl -1 means no period is sent, and boardSrl stays -1 until
     * init sets it.
     */
    int countySrl = countyCdDefault;
    String areaName = null;
    long periodSrl = -1;
    long boardSrl = -1;
    boolean useGeo = false;
    
    int tabIndex = 0;
    private AtomicBoolean isGeoInfoSet = new AtomicBoolean(false); // prevents setting up the location info more than once

    /**
     * constructs the location information
     */
    private void setGeoInfo() {

        if (isGeoInfoSet.getAndSet(true)) { return; }
        selectedLocation.setVisibility(View.VISIBLE);

        // 먼저 기본적으로 가져옴
        areaName = PPCore.getInstance().getAreaName();
        if (areaName != null) {
            countySrl = countyCdDefault;
        } else {
            countySrl = 9999;
        }

        // 클릭시
        selectedLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 선택
                openSelectDistrictActivity();
            }
        });
    }

    /**
     * Maps the current state to a query. Example: countySrl countyCdDefault with area "X" sends
     * addr X, with no area it sends county 9999, and countySrl 0 sends county 0. A period is
     * included only when periodSrl is 0 or more; board serial and app id are always set.
     */
    private LeaderboardParam generateLeaderbodParam() {
        LeaderboardParam param = new LeaderboardParam();

        switch (countySrl) {
            case countyCdDefault:
                // 현재 설정된 값에서 country를 가져옴
                String areaName = PPCore.getInstance().getAreaName();
                if (areaName != null) {
                    param.setAddr(areaName);
                } else {
                    param.setCounty(9999L);
                }
                break;

            default:
                param.setCounty(countySrl);
                break;
        }

        if (periodSrl >= 0) {
            param.setPeriodSrl(periodSrl);
        }
        param.setBoardSrl(boardSrl);
        param.setAppId(appId);
        return param;
    }

    /**
     * Passes the current county so the picker knows it, along with the white-label flag. The
     * chosen district comes back under REQ_CODE_GET_DISTRICT_CODE.
     */
    private void openSelectDistrictActivity() {
        final Intent i = new Intent(this, PPSelectDistrict.class);
        i.putExtra("county_srl", countySrl);
        i.putExtra("WHITELABEL", isWhiteLabel);
        startActivityForResult(i, UIHelper.REQ_CODE_GET_DISTRICT_CODE);
    }

    /**
     * end of the location information
     */

    ViewSwitcher switcher;
    ImageView periodLoadingImage;

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.LEADERBOARD;
    }

    long loggedInMemberId = -1;
    /**
     * For anonymous users, moving to the find or post screen closes this activity through exit.
     * The post text uses the lower or upper template depending on whether
     * Utility.getAbsRatio(myRank, totalPlayers) exceeds 50, and fills in the app title, rank,
     * ratio title, ratio and shop URL. It stays empty while app is null or myRank is not above 0.
     */
    private SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {
        @Override
        public void onMoveToFindScreen() {
            if (PPLeaderBoard.this.isAnonymous) {
                exit(PPLeaderBoard.this, false);
            }
        }

        @Override
        public void onMoveToPostScreen() {
            if (PPLeaderBoard.this.isAnonymous) {
                exit(PPLeaderBoard.this, false);
            }
        }

        @Override
        public String getSnsPostContent() {
            String shareContent = "";
            if (null != app) {
                if (myRank > 0) {
                    int share_string_resource;
                    if (Utility.getAbsRatio(myRank, totalPlayers) > 50) {
                        share_string_resource = ResourceUtil.get_string("pp_post_sns_lb_lower");
                    } else {
                        share_string_resource = ResourceUtil.get_string("pp_post_sns_lb_upper");
                    }
                    shareContent = getString(share_string_resource, app.getAppTitle(), myRank, Utility.getRatioTitle(myRank, totalPlayers, getResources()),
                        Utility.convertRankToRatio(myRank, totalPlayers), app.getShortShopUrl());
                }
            }
            return shareContent;
        }
    };


    /* INNER CLASS ONITEMCLICKLISTENER */
    public class OnItemClickListenerEx implements AdapterView.OnItemClickListener {
        public boolean isGlobal = false;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// We are synced with ListView, so clicked Object
			// exists in adapter.
			PPLB pplb;
			if (isGlobal) {
				pplb = adapterGlobal.getItem(position);
			} else {
				pplb = adapterFrnd.getItem(position);
			}

			if (isAnonyUser()) {
				if (pplb != null && pplb.isMe()) {
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE, null, PPCore.getInstance().getLoginMember()
							.getNickname());
				} else {
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND, null, PPCore.getInstance().getLoginMember()
							.getNickname());

				}
			} else {
				// if it's me, call share dialog.
				if (pplb != null && pplb.isMe()) {
					showDialog(DIAG_SHARE_SNS);
					return;
				}

				// The instanceof check guards the cast; rows that are not RankingMember open
				// nothing.
				final Object itemTemp = parent.getItemAtPosition(position);
				if (itemTemp instanceof RankingMember) {
					final RankingMember item = (RankingMember) itemTemp;
					final Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
					intent.putExtra("MEMBER_NAME", item.getRanker().getNickname());
					intent.putExtra("MEMBER_ID", item.getRanker().getMemberId());
					intent.putExtra("LIST_POSITION", position);
					intent.putExtra("IS_FRIEND", item.isFriend());
					intent.putExtra("IS_FRIEND_REQUESTED", item.isFriendRequested());
					// Recorded so the friend-info result updates the same adapter the row came
					// from.
					friendInfoFromGlobal = isGlobal;
					startActivityForResult(intent, UIHelper.REQ_CODE_FRIEND_INFO);
				}
			}
		}
    }
    /* INNER CLASS ONITEMCLICKLISTENER */

    boolean friendInfoFromGlobal = true;

    /**
     * SnsLoginHelper gets first claim on every result; when it handles one, nothing below runs.
     * RESULT_OK results are handled by request code, then super is called, and then friend-info
     * results are processed whatever the result code was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, PPLeaderBoard.this, snsLoginCb)) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case UIHelper.REQ_CODE_GET_DISTRICT_CODE:
                        // countySrl first takes the picked county and is then overridden by the
                        // district serial. Example: district serial 0 sets county 0 and the global
                        // label, while any unlisted district keeps the county and shows "district
                        // county".
                        District districtInfo = (District) data.getExtras().getParcelable("county");
                        countySrl = districtInfo.getCountySrl();
                        switch (districtInfo.getDistrictSrl()) {
                            case countyCdDefault:
                                countySrl = countyCdDefault;
                                setLocationBtnText(null, null);
                                break;
							case 0:
								// Global
								countySrl = 0;
							    setLocationBtnText(districtInfo.getDistrictName(), null);
								break;

                            case 9999:
                                // no area id
								countySrl = 9999;
                                setLocationBtnText(districtInfo.getDistrictName(), null);
                                break;
                            default:
                                countySrl = districtInfo.getCountySrl();
                                setLocationBtnText(districtInfo.getDistrictName(), districtInfo.getCountyName());
                                break;
                        }

                        // The new county only reaches the server once lbParam is rebuilt; loadData
                        // then clears and refills both lists.
                        lbParam = generateLeaderbodParam();
                        loadData();
                        break;
                    case UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND: {
                        Intent intent = new Intent(this, PPFriendsFriends.class);
                        startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
                        exit(this, false);
                        break;
                    }
                    case UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE:
                        exit(this, false);
                        UIHelper.openDashboard(this, BrareNoMain.TabId.Me);
                        break;
                    // Refreshes the status text after the merge. Any exception from
                    // UIHelper.getUserName is ignored so the reload below still runs.
                    case UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND:
                        TextView topStatusText = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
                        if (topStatusText != null) {
                            try {
                                topStatusText.setText(UIHelper.getUserName(getApplicationContext()));
                            } catch (Exception e) {
                            }
                        }

                        loadData();
                        break;
                    default:
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);

            // Handled outside the RESULT_OK switch, so a friend-info result with data is processed
            // whatever its result code.
            switch (requestCode) {
                case UIHelper.REQ_CODE_FRIEND_INFO:
                    if (data == null)
                        break;
                    // -1 is the default when no position was returned, and it skips all updates.
                    int listPosition = data.getIntExtra("LIST_POSITION", -1);

                    if (listPosition >= 0) {

                        // 요청된 친구 처리
                        long requestFriendId = data.getLongExtra("REQUEST_FRIEND", 0);
                        if (requestFriendId != 0) {
                            hashFriendRequested.add(requestFriendId);
                        }

                        // 이미 친구임.
                        long doneRequestFriendId = data.getLongExtra("DONE_REQUEST_FRIEND", 0);
                        if (doneRequestFriendId != 0) {
                            hashDoneFriend.add(doneRequestFriendId);
                        }

                        // Assumes the row at listPosition is the one that was clicked, so the list
                        // must not have been rebuilt in between; a null item is skipped.
                        PPLBAdapter targetAdapter = friendInfoFromGlobal ? adapterGlobal : adapterFrnd;
                        RankingMember rm = (RankingMember) targetAdapter.getItem(listPosition);
                        if (rm != null) {

                            if (requestFriendId != 0) {
                                rm.setFriendRequested(true);
                            }

                            if (doneRequestFriendId != 0) {
                                rm.setIsDoneFriend(true);
                            }
                            // The adapter is refreshed only when one of the two flags actually
                            // changed.
                            if (requestFriendId != 0 || doneRequestFriendId != 0) {
                                targetAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    }

    boolean headerLoaded = false;

    TextView eventDateTxt;

    TextView globalPlayerCount;

    TextView frndTxt;
    /**
     * Full reload. It shows the splash, clears both lists, and then fetches. Logged-out users get
     * only the first global page. Logged-in users get a composite request with app info, and the
     * friend list is filled only for email members. The splash is stopped after success, and
     * errors go to gotoError.
     */
    private void loadData() {
        showLoadingSplash();

        adapterGlobal.clear();
        adapterFrnd.clear();
        // Captured once so the request built by makeReq and the response handling agree on whether
        // a "frnd" entry exists; reading resultMap for "frnd" without it would yield null.
        final boolean isEmailAuthMember = isEmailAuthMember();
        if (!isLoggedIn) {
    		adapterFrnd.notifyDataSetChanged();
            PPCore.getInstance().listLeaderboardRankInGlobal(new NonLoggedInUserCallback(), lbParam, new PagingParam(0));
		} else {
            PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
                @Override
                public void onSuccess(Map<String, CompositeRespItem> resultMap) {
                    // App info is stored before the lists are filled so sharing has it as soon as
                    // rankings show.
                    app = (App) resultMap.get(reqKeyApp).getResultObject();
                    if (isEmailAuthMember) {
                        setFriendRankingList((Scores) resultMap.get(reqKeyFrnd).getResultObject());
                    } else {
                        adapterFrnd.clear();
                        adapterFrnd.notifyDataSetChanged();
                    }
					setGlobalScore((Scores) resultMap.get(reqKeyTotal).getResultObject());
                    stopLoadingSplash();
				}

                @Override
                public void onError(Throwable e) {
                    gotoError(e);
				}
			}, makeReq(isEmailAuthMember, true), null);
		}
	}

	/**
	 * Used for logged-out loads. loadPeriodData subclasses it to add list hiding and the period
	 * spinner around the same success and error handling.
	 */
	class NonLoggedInUserCallback extends ApiCallbackAdapter<Scores> {

		@Override
		public void onError(Throwable e) {
			gotoError(e);
		}

		@Override
		public void onSuccess(Scores score) {
			setGlobalScore(score);
			stopLoadingSplash();

		}
	}
	
	/**
	 * The global and friend entries share one parameter map, lbParam plus page 0, so both lists
	 * show the same board, period and county. The keys "total", "frnd" and "app" must match the
	 * lookups in the callbacks.
	 */
	private CompositeUrlRequest makeReq(boolean isEmailAuth, boolean includeReqApp) {
		CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);

		PagingParam pparma = new PagingParam(0);
        Map<String, Object> reqParams = lbParam.toMap();
        reqParams.putAll(pparma.toMap());
		compReq.addReqItem(new CompositeReqItem(reqKeyTotal, RequestFactory.APP_LB_GLOBAL_LOGIN, reqParams));
		if (isEmailAuth) {
			compReq.addReqItem(new CompositeReqItem(reqKeyFrnd, RequestFactory.APP_LB_FRIEND, reqParams));
		}

		if (includeReqApp) {
			compReq.addReqItem(new CompositeReqItem(reqKeyApp, RequestFactory.APP_INFO, Util.newMap("app_id", appId,
					"device_cd", "ANDROID")));
		}
		return compReq;
	}

	/**
	 * Reloads after a tab change without the full splash or app info. lbParam is rebuilt first so
	 * the new period or board is sent. For logged-out users the lists are hidden while loading and
	 * shown again on success or error. For logged-in users the page is scrolled to the top after
	 * the update.
	 */
	private void loadPeriodData() {
		lbParam = generateLeaderbodParam();
		
		if (!isLoggedIn) {
			PPCore.getInstance().listLeaderboardRankInGlobal(new NonLoggedInUserCallback() {
				@Override
				public void onPrepare() {
					showPeriodLoading();
					friendList.setVisibility(View.GONE);
					globalList.setVisibility(View.GONE);
				}

				@Override
				public void onError(Throwable e) {
					friendList.setVisibility(View.VISIBLE);
					globalList.setVisibility(View.VISIBLE);
					stopPeriodLoading();
					super.onError(e);
				}

				@Override
				public void onSuccess(Scores result) {
					friendList.setVisibility(View.VISIBLE);
					globalList.setVisibility(View.VISIBLE);
					// super.onSuccess fills the global list and stops the splash, and then the
					// period spinner is stopped.
					super.onSuccess(result);
					stopPeriodLoading();
				}
			}, lbParam, new PagingParam(0));
		} else {

			CompositeUrlRequest req = makeReq(isEmailAuthMember(), false);
			PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
				@Override
				public void onPrepare() {
					showPeriodLoading();
				}

				@Override
				public void onError(Throwable e) {
					stopPeriodLoading();
					gotoError(e);
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> resultMap) {
					// Queried again here rather than captured, so it must still match the value
					// used when makeReq built the request, or the "frnd" lookup returns null.
					if (isEmailAuthMember()) {
						setFriendRankingList((Scores) resultMap.get(reqKeyFrnd).getResultObject());
					}

					setGlobalScore((Scores) resultMap.get(reqKeyTotal).getResultObject());

					final ScrollView v = ((ScrollView) findViewById(ResourceUtil.get_id("pp_loaded")));

					// Queued on the ScrollView so the scroll runs after the current list update
					// has been handled, rather than before the new rows are laid out.
					v.post(new Runnable() {
						@Override
						public void run() {
							v.setSmoothScrollingEnabled(false);
							v.scrollTo(0, 0);
						}
					});

					stopPeriodLoading();
					frndTxt.requestFocus();
				}
			}, req, null);
		}
	}

    /**
     * showNext and showPrevious move the switcher between the data child and the loading child.
     * Every showPeriodLoading must be paired with exactly one stopPeriodLoading, or the switcher
     * is left on the wrong child.
     */
    protected void showPeriodLoading() {
        switcher.showNext();
        View subPeriodView = findViewById(ResourceUtil.get_id("pp_lb_sub_period"));
        subPeriodView.requestLayout();
    }

    protected void stopPeriodLoading() {
    	View view = findViewById(ResourceUtil.get_id("pp_lb_sub_data"));
        view.invalidate();
        switcher.showPrevious();
        scrollToTop();
    }

    /**
     * Keys that tie each composite sub-request to its entry in the result map.
     */
    final String reqKeyTotal = "total";
    final String reqKeyFrnd = "frnd";
    final String reqKeyApp = "app";

    /**
     * Like setGlobalList, but the quantity string goes into the friend label's tag before
     * applyFormatArg is called with the total. No friend-request marks are applied, and "more"
     * pages come from listFriendRanking without refreshing the footer.
     */
    private void setFriendRankingList(Scores score) {
        final String unit = score.getUnit();

        String strQuanText = getApplicationContext().getResources().getQuantityString(ResourceUtil.get_plurals("pp_rankinginfriends"), Utility.getPPQuantity(score.getRankers()
                .getTotal()));

        frndTxt.setTag(strQuanText);

        rankers_friend = score.getRankers();

        adapterFrnd.clear();
        for (Ranker ranker : rankers_friend.getList()) {
            RankingMember pplb = new RankingMember(ranker, score.getUnit());
            adapterFrnd.add(pplb);
        }

        adapterFrnd.setPagingParam(rankers_friend.nextPageParam());
        adapterFrnd.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam nextPagingParam) {

            	PPCore.getInstance().listFriendRanking(new WrappedApiCallback<PagingList<Ranker>, Scores>(adapterFrnd.new MoreApiCallback<Ranker>() {
                    @Override
                    public void addItem(List<Ranker> list) {
                        for (Ranker r : list) {
                            if (!checkLimit(r)) {
                                continue;
                            }
                            adapterFrnd.add(new RankingMember(r, unit));
                        }
                    }
                }) {
                    @Override
                    public void onSuccess(Scores scores) {
                        getOrignial().onSuccess(scores.getRankers());
                    }
                }, lbParam, nextPagingParam);
            }
        });
        adapterFrnd.notifyDataSetChanged();
        Utility.applyFormatArg(frndTxt, score.getRankers().getTotal());
    }

    /**
     * Ranks below 1000 pass. Example: rank 999 is added and rank 1000 is dropped. It is applied
     * only to rankers from "more" pages.
     */
    boolean checkLimit(Ranker ranker) {
        return ranker.getRanking() < 1000;
    }

    /**
     * The row contract PPLBAdapter draws: rank, own-row highlight, friend badges and score.
     */
    interface PPLB extends PPCommonBaseItem {
        long getRanking();

        boolean isMe();

        boolean isFriend();

        boolean isFriendRequested();

        String getPoint();
    }

    /**
     * Wraps one Ranker with its score unit and a URL icon. The icon uses loadingIcon and
     * defaultIcon, so members must only be created after setWidget has loaded them. The
     * friend-requested and done-friend flags are set only locally, from friend-info results.
     */
    class RankingMember implements PPLB {
        Ranker ranker;
        PPImage icon;
        String unit;
        boolean isFriendRequested = false;
        boolean isDoneFriend = false;

        public RankingMember(Ranker ranker, String unit) {
            super();
            this.ranker = ranker;
            icon = new PPUrlImage(loadingIcon, defaultIcon, ranker.getProfileImgUrl());
            this.unit = unit;
        }

        @Override
        public CharSequence getTopString() {
            return ranker.getNickname();
        }

        @Override
        public CharSequence getBottomString(Context ctx) {
            // The formatted score is followed directly by the unit, with no separator.
            return ranker.getScoreFmt() + unit;
        }

        @Override
        public PPImage getIcon() {
            return icon;
        }

        @Override
        public long getRanking() {
            return ranker.getRanking();
        }

        @Override
        public String getPoint() {
            return ranker.getScoreFmt();
        }

        public String getUnit() {
            return unit;
        }

        @Override
        public boolean isMe() {
            return ranker.getMemberId() == loggedInMemberId;
        }

        public Ranker getRanker() {
            return ranker;
        }

        /**
         * A member counts as a friend when the server says so or when the friend info screen
         * reported the request as done.
         */
        @Override
        public boolean isFriend() {
            return (ranker.getFriendYn() == YN.Y) || isDoneFriend;
        }

        @Override
        public boolean isFriendRequested() {
            return isFriendRequested;
        }

        public void setFriendRequested(boolean flag) {
            isFriendRequested = flag;
        }

        public void setIsDoneFriend(boolean flag) {
            isDoneFriend = flag;
        }
    }

    /**
     * The colors are read in field initializers, which run after the super constructor has stored
     * the context. Screens with densityDpi of 300 or more get 75% of each score dimension.
     * Example: a 40px dimension becomes 30px after the int cast.
     */
    static class PPLBAdapter extends PPCommonBaseAdapter<PPLB> {

        int myRankColor = getContext().getResources().getColor(ResourceUtil.get_color("pp_text_red"));
        int defaultTextColor = getContext().getResources().getColor(ResourceUtil.get_color("pp_text_default"));
        int over100TextSize;
        int defaultTextSize;

        public PPLBAdapter(Context context) {
            super(context, ResourceUtil.get_layout("pp_row_leaderboard"));

            int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;

            // high density screens get smaller score text
            if (300 > densityDpi) {
                over100TextSize = getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_lb_score_text_over_100"));
                defaultTextSize = getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_lb_score_text_under_100"));

            } else {
                over100TextSize = (int) (getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_lb_score_text_over_100")) * 0.75f);
                defaultTextSize = (int) (getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_lb_score_text_under_100")) * 0.75f);
            }
        }

        /**
         * Reuses a PPLBTag holder kept in the row's tag, so findViewById runs once per recycled
         * view. The viewer's row uses the red color. Ranks of 100 and above use the over-100 size.
         * The icon callback invalidates the list so a late-loading image gets drawn. The badge
         * shows friend first, then requested, then the plain background.
         */
        @Override
        protected void setItemContent(int position, View convertView, PPLB p) {
            PPLBTag tag = (PPLBTag) convertView.getTag();

            if (tag == null) {
                tag = new PPLBTag(convertView);
                convertView.setTag(tag);
            }
            final long rank = p.getRanking();

            final int textColor;
            if (p.isMe()) {
                textColor = myRankColor;
            } else {
                textColor = defaultTextColor;
            }
            TextView tt = tag.name;
            tt.setText(p.getTopString());
            tt.setTextColor(textColor);

            TextView bt = tag.point;
            bt.setTextColor(textColor);
            bt.setText(p.getBottomString(getContext()));

            TextView ranking = tag.ranking;

            if (rank >= 100) {
                ranking.setTextSize(TypedValue.COMPLEX_UNIT_PX, over100TextSize);
            } else {
                ranking.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
            ranking.setTextColor(textColor);

            Utility.applyFormatArg(ranking, rank);

            final PPImage icon = p.getIcon();
            tag.imageView.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {

                @Override
                public void onImageLoaded(BitmapDrawable image) {
                    notifyDataSetInvalidated();
                }
            }));

            if (p.isFriend()) {
                tag.friendImageView.setImageResource(ResourceUtil.get_drawable("pp_list_row_friend_offline"));
            } else if (p.isFriendRequested()) {
                tag.friendImageView.setImageResource(ResourceUtil.get_drawable("pp_list_row_friend_request"));
            } else {
                tag.friendImageView.setImageResource(ResourceUtil.get_drawable("pp_list_row_friend_bg"));
            }
        }
    }

    /**
     * View holder caching the row's child views; it is created once per row view in
     * setItemContent.
     */
    static class PPLBTag {
        final ImageView friendImageView;
        final ImageView imageView;
        final TextView name;
        final TextView point;
        final TextView ranking;

        PPLBTag(View view) {
            friendImageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_friend_image"));
            imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
            name = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
            point = (TextView) view.findViewById(ResourceUtil.get_id("pp_point"));
            ranking = (TextView) view.findViewById(ResourceUtil.get_id("pp_ranking"));
        }
    }


    /**
     * Reloading runs the full loadData path, including the splash and the app-info request for
     * logged-in users.
     */
    @Override
    protected void reloadData() {
        loadData();
    }

    @Override
    boolean isTopOfWhiteLabeling() {
    	return isTopOfWhitelabeling;
    }
}
