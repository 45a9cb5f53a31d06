/*
 * Shows a three-row menu linking to the friend list, incoming friend requests and messages, with a
 * count appended to the last two rows. reloadData sends one composite GET that holds two keyed
 * sub-requests. Its success callback stores both counts in fields, rebuilds the rows through
 * listUpData and then hides the loading splash. Each row starts its screen for a result, and
 * onActivityResult uses the returned code to reload the counts, send a badge-update broadcast, or
 * both.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPLinkItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPStaticImage;

import java.util.Map;

public class PPMainFriend extends PPMainActivity{

    PPCommonAdapter<PPLinkItem> adapter;
    RoundedRectListView listView;
    
    private int cntReqFriend = 0;
    private int cntMsg = 0;
    
    
    /**
     * Each key names a sub-request in reloadData and is read back with result.get in onSuccess, so
     * both sides must use the same constant.
     */
    final String reqKeyreqFriend = "cnt_friend"; 
    final String reqKeyMessage = "cnt_message";
    
    @Override
    void init(){
        adapter = new PPCommonAdapter<PPLinkItem>(this);
        
        listView = (RoundedRectListView)findViewById(ResourceUtil.get_id( "pp_selector"));
        listView.setAdapter(adapter);
        
        
        adapter.setListViewHeightAutoChange(listView);
        
        reloadData();
    }
    
    @Override
    protected void reloadData(){
        
        CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

        // Only getTotal of this paged friend-request response is read, so the list contents are
        // never used.
        req.addReqItem(new CompositeReqItem(reqKeyreqFriend, RequestFactory.FRND_REQUEST_LIST, new PagingParam(0, 0).toMap()));
        // The result object for this item is cast to Integer in onSuccess.
        req.addReqItem(new CompositeReqItem(reqKeyMessage, RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));
        
        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, CompositeRespItem> result) {
                CompositeRespItem resp = result.get(reqKeyreqFriend);
                PagingList<FriendRequest> plistReqFriend = (PagingList<FriendRequest>)resp.getResultObject();
                
                // The paging total is narrowed to int before it is shown as a counter.
                cntReqFriend = (int)plistReqFriend.getTotal();
                cntMsg = (Integer)result.get(reqKeyMessage).getResultObject(); 
                
                // The rows are rebuilt from the new counts before the splash is removed, so the
                // menu is filled when it becomes visible.
                listUpData();
                stopLoadingSplash();
            }
            
            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }
            
        }, req, null);
    }
    
    private void listUpData(){
        // Clearing first lets every reload replace the three rows instead of appending another
        // set.
        adapter.clear();
        adapter.add(new PPLinkItem(new PPStaticImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_friend_list"), getResources())), getString(ResourceUtil.get_string("pp_friends"))));
        // The counter suffix is added only for a positive count: with cntReqFriend 3 the label is
        // followed by pp_list_counter formatted with 3, and with 0 the bare label is shown.
        adapter.add(new PPLinkItem(new PPStaticImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_request_list"), getResources())), getString(ResourceUtil.get_string("pp_request_friend")) + (cntReqFriend > 0 ? getString(ResourceUtil.get_string("pp_list_counter"), cntReqFriend) : "")));
        adapter.add(new PPLinkItem(new PPStaticImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_msg_list"), getResources())), getString(ResourceUtil.get_string("pp_message")) + (cntMsg > 0 ? getString(ResourceUtil.get_string("pp_list_counter"), cntMsg) : "") ));
        
        // The click positions 0, 1 and 2 match the order of the three add calls above, so
        // reordering the rows means changing this switch too.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                switch(position){
                case 0:         // -친구 리스트
                    intent = new Intent(PPMainFriend.this.getApplicationContext(), PPFriendsFriends.class);
                    break;
                case 1:         // -친구 신청
                    intent = new Intent(PPMainFriend.this.getApplicationContext(), PPFriendRequested.class);
                    break;
                case 2:         // -쪽지함
                    intent = new Intent(PPMainFriend.this.getApplicationContext(), PPMessageMain.class);
                    break;
                }
                // Each screen is started for a result so that its return code reaches
                // onActivityResult below.
                PPMainFriend.this.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
            }
        });
        // Called once, after all three rows are added.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 신규쪽지가 표시되었을경우 badge에서 제거해야함
        if(resultCode == UIHelper.RESULT_CODE_UPDATE){
            // This code only sends the badge broadcast and does not reload the counts.
            updateBadge();
        }
        
        // 1123899: back, 1123888: message read
        if(resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE){
            try {
                // Any other code except RESULT_CODE_FINISH reloads the counts and sends the
                // broadcast, and anything thrown is handed to gotoError.
                reloadData();
                updateBadge();
            } catch(Throwable e) { gotoError(e); }
        }
    }

    @Override
    int getContentId() {
        return ResourceUtil.get_layout( "pp_main_friend");
    }
    
    private void updateBadge(){
        // The broadcast has no extras, so receivers match it by its action string alone.
        Intent i = new Intent("com.brareno.bc.badge.update");
        getApplicationContext().sendBroadcast(i);
    }
}
