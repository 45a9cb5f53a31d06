/*
 * Searches members by keyword and lists the results in a paged list. init inserts a search bar
 * above the main content and routes both the search button and the keyboard's search action to
 * doSearch. doSearch rejects an empty keyword, shows the loading view, hides the keyboard and asks
 * PPCore for the first page. On success the adapter is refilled and given a listener that fetches
 * later pages with the same query, or the empty view is shown when nothing matched.
 */
package com.brareno.ui.activity;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Objects;

public class PPFindPPFriend extends PPTitleActivity {

  RoundedRectListView listViewFriend;

  PPFriendRequestAdapter adapterFriend;

  ViewSwitcher switcher;

  View emptyView;

  InputMethodManager imm;

  EditText keywordEt;

  /**
   * The shared entry point for button taps and the keyboard search action.
   */
  void doSearch() {
    final String keyword = keywordEt.getText().toString();
    // Only the exact empty string is rejected; a keyword of spaces is still sent.
    if (keyword.equals("")) {
      UIHelper.showConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_find_pp_friend")));
      return;
    }

    // Switches to the loading child; the success path returns with showPrevious, and errors go to
    // gotoError.
    switcher.showNext();
    imm.hideSoftInputFromWindow(keywordEt.getWindowToken(), 0);
    // Asks for the first page with PagingParam(0); later pages repeat the same keyword and "all",
    // -1 and 0 arguments and change only the paging parameter.
    PPCore.getInstance().searchMembers(new ApiCallbackAdapter<PagingList<MemberInfo>>() {

      @Override
      public void onError(Throwable e) {
        gotoError(e);
      }

      @Override
      public void onSuccess(PagingList<MemberInfo> result) {
        // Clearing first makes a new search replace the old results instead of adding to them.
        adapterFriend.clear();

        if (result.getList().size() > 0) {
          for (MemberInfo app : result.getList()) {
            adapterFriend.add(app);
          }
          // The adapter keeps the next-page parameter and later passes it to onMore.
          adapterFriend.setPagingParam(result.nextPageParam());
          adapterFriend.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam nextPagingParam) {
              // The final keyword captured here keeps paging on the original query even if the
              // text field has changed since.
              PPCore.getInstance().searchMembers(
                      Objects.requireNonNull(adapterFriend).new MoreApiCallback<MemberInfo>() {
                        @Override
                        public void addItem(List<MemberInfo> list) {
                          for (MemberInfo app : list) {
                            adapterFriend.add(app);
                          }
                        }
                      }, keyword, "all", nextPagingParam, -1, 0);
            }
          });

          // Notified once after the bulk add, not once per item.
          adapterFriend.notifyDataSetChanged();
          listViewFriend.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
        } else {
          listViewFriend.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
        }

        switcher.showPrevious();
      }
    }, keyword, "all", new PagingParam(0l), -1, 0);
  }

  @Override
  void init() {
    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    String title = getString(ResourceUtil.get_string("pp_pp_friends"));
    setTitle(title);

    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    // Inflated without a parent, then inserted at index 0 so the search bar sits above the rest of
    // the main container.
    View searchView = inflater.inflate(ResourceUtil.get_layout("pp_find_pp_friends_top"), null);

    ViewGroup root = (ViewGroup) findViewById(ResourceUtil.get_id("pp_title_screen_main"));
    root.addView(searchView, 0);

    switcher = (ViewSwitcher) findViewById(ResourceUtil.get_id("pp_loading_switcher"));
    emptyView = findViewById(ResourceUtil.get_id("pp_empty"));

    keywordEt = (EditText) findViewById(ResourceUtil.get_id("pp_search_text"));
    ImageButton buttonSearch = (ImageButton) findViewById(ResourceUtil.get_id("pp_search_button"));

    View.OnClickListener onSearch = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSearch();
      }
    };

    buttonSearch.setOnClickListener(onSearch);
    keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor's default handling in place; other IME actions do not
        // search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
          doSearch();

        return false;
      }
    });

    listViewFriend = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_friendlist"));
    listViewFriend.setFocusable(false);
    adapterFriend = new PPFriendRequestAdapter(getApplicationContext());
    listViewFriend.setAdapter(adapterFriend);
    adapterFriend.setListViewHeightAutoChange(listViewFriend);

    // Nothing loads until the user searches, so the splash ends as soon as the views are wired.
    stopLoadingSplash();
  }

  /**
   * Left empty because results come only from an explicit search.
   */
  @Override
  protected void reloadData() {
  }

  @Override
  int getContentId() {
    // The layout id the base activity uses for this screen.
    return ResourceUtil.get_layout("pp_find_pp_friends");
  }

}
