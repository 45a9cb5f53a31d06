/*
 * Lists notices in a scroll view, and each row folds open to show its content. reloadData fetches
 * the first page through PPCore. setNoticeList then refills the adapter and installs a
 * more-listener that appends later pages. Because the ListView sits inside a ScrollView, its
 * height is set by hand in modifyListviewHeight, from row count, divider height and the measured
 * height of the open description. The adapter's observer re-runs that sizing on every data change.
 * Row backgrounds are built once per BgType, with rounded corners and insets chosen by the row's
 * place in the list.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.image.PPImage;

import java.util.HashMap;
import java.util.List;

public class PPNoticeList extends PPTitleActivity {

	NoticeAdapter noticeAdapter;
	ListView noticeList;
	ScrollView scrollView;
	LinearLayout linearlayout;
	/**
	 * The item clicked last; a click on another row folds this one, so after a click at most one
	 * row is left unfolded.
	 */
	PPNoticeItem oldP = null;
	/**
	 * Measured pixel height of the open description, added to the list height; a click on the same
	 * row as last time resets it to 0.
	 */
	private int expandedViewHeight = 0;
	/**
	 * Description view last bound in unfolded state; the posted runnable measures it and reads its
	 * parent row.
	 */
	View expendedView = null;
	PPNoticeItem expandedNoticeItem = null;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_noticelist");
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_notifications")));

		noticeList = (ListView)findViewById(ResourceUtil.get_id("pp_main_game_notification_listview"));

		noticeAdapter = new NoticeAdapter(this);
		noticeList.setAdapter(noticeAdapter);
		// Every notifyDataSetChanged resizes the list, since the list's height is set explicitly
		// rather than from its content.
		noticeAdapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				modifyListviewHeight();
			}
		});
		noticeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		scrollView = (ScrollView)findViewById(ResourceUtil.get_id("pp_loaded"));
		linearlayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_title_screen_content"));
		
		// Loads the first page as soon as the views are found, so the adapter and scroll view must
		// be set first.
		reloadData();
	}

	@Override
	protected void reloadData() {
		// Requests the first page with PagingParam(0L); failure goes to gotoError, success
		// replaces the whole list.
		PPCore.getInstance().listNotices(new ApiCallbackAdapter<PagingList<Notice>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
			@Override
			public void onSuccess(PagingList<Notice> result) {
				setNoticeList(result);
			}

		}, new PagingParam(0L));

	}

	void setNoticeList(PagingList<Notice> notices){
		noticeAdapter.clear();
		// Notification is turned off so the adds below do not each notify; the single
		// notifyDataSetChanged at the end updates and resizes the list once.
		noticeAdapter.setNotifyOnChange(false);
		for(Notice notice : notices.getList()){
			NoticeItem item = new NoticeItem(notice);
			noticeAdapter.add(item);
		}
		noticeAdapter.setPagingParam(notices.nextPageParam());
		noticeAdapter.setOnMoreListener(new OnMoreListener() {
			
			@Override
			public void onMore(PagingParam nextPagingParam) {
				// Later pages arrive through the adapter's MoreApiCallback; addItem appends each
				// notice as a new, folded NoticeItem.
				PPCore.getInstance().listNotices(noticeAdapter.new MoreApiCallback<Notice>() {
					
					@Override
					public void addItem(List<Notice> list) {
						for (Notice notice : list) {
							noticeAdapter.add(new NoticeItem(notice));
						}
					}
				}, nextPagingParam);
			}
		});
		noticeAdapter.notifyDataSetChanged();
		stopLoadingSplash();
	}

	/**
	 * Wraps a Notice for the adapter; the date text is formatted once at construction, and a new
	 * item starts folded.
	 */
	static class NoticeItem implements PPNoticeItem {
		boolean folded = true;
		final Notice notice;
		final String updDt;

		public NoticeItem(Notice notice) {
			this.notice = notice;
			updDt = Utility.getLastPlayedTxt(notice.getUpdDt());
		}

		public CharSequence getTopString() {
			return notice.getTitle();
		}

		public CharSequence getBottomString(Context ctx) {
			return updDt;
		}

		public PPImage getIcon() {
			return null;
		}

		public CharSequence getDescription() {
			return notice.getContent();
		}

		@Override
		public boolean isFolding() {
			return folded;
		}

		@Override
		public boolean setFolding(boolean fold) {
			// Stores the new state and returns it.
			return (folded = fold);
		}
	}

	/**
	 * Row position in the list: first, middle, only, or last; selects corner rounding and edge
	 * insets.
	 */
	enum BgType {
		TOP,
		NONE,
		BOTH,
		BOTTOM,
	}

	interface PPNoticeItem extends PPCommonBaseItem {
		CharSequence getDescription();

		boolean isFolding();
		boolean setFolding(boolean fold);
	}

	class NoticeAdapter extends PPCommonBaseAdapter<PPNoticeItem> {
		HashMap<BgType, Drawable> bgDrawablePressedMap;
		HashMap<BgType, Drawable> bgDrawableNormMap;

		public NoticeAdapter(Context context) {
			super(context, ResourceUtil.get_layout("pp_row_notice"));

			initNoticeBg();
		}


		@Override
		protected void setItemContent(int position, View v, final PPNoticeItem p) {
			TextView tv;
			tv = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_title"));
			if (tv != null) {
				tv.setText(p.getTopString());
			}

			tv = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_registered"));
			if (tv != null) {
				CharSequence t = p.getBottomString(getContext());
				if(t!= null){
					tv.setText(p.getBottomString(getContext()));
				}
			}

			tv = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_description"));

			if (tv != null) {
				CharSequence t = p.getDescription();
				if(t!= null){
					tv.setText(t);
				}

				if (p.isFolding()) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
					
					
					// The measurement is posted so that it runs after layout, when the now-visible
					// description has a real measured height; the list is resized only if that
					// height changed.
					expendedView = tv;
					expendedView.post(new Runnable() {
						@Override
						public void run() {
							/////// list item의 height를 변경시켜주기 위해 리스트뷰의 높이도 재계산해 주어야 한다.
							int oldViewHeight = expandedViewHeight;
							expandedViewHeight = expendedView.getMeasuredHeight();
							if(oldViewHeight != expandedViewHeight){
								modifyListviewHeight();
							}
							
							// If the row's top lies above the current scroll offset, scroll up by
							// the gap plus 50 px; e.g. top 300 and scrollY 500 give a gap of -200,
							// so scrollBy(0, -250).
							int listItemTop = ((View)expendedView.getParent()).getTop();
							int scrollViewTop = scrollView.getScrollY();
							int scrollDiff = listItemTop - scrollViewTop;
							
							if(scrollDiff < 0){
								scrollView.scrollBy(0, scrollDiff - 50);
							}
						}
					});
				}
			}

			View viewFold = v.findViewById(ResourceUtil.get_id("pp_row_notice_fold"));
			View viewUnfold = v.findViewById(ResourceUtil.get_id("pp_row_notice_unfold"));
			if (p.isFolding()) {
				viewFold.setVisibility(View.VISIBLE);
				viewUnfold.setVisibility(View.GONE);
			} else {
				viewFold.setVisibility(View.GONE);
				viewUnfold.setVisibility(View.VISIBLE);
			}
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Toggles this row; a repeat click on the same row zeroes the extra height,
					// and a click on a different row folds the previous one before the list is
					// redrawn and resized.
					p.setFolding(!p.isFolding());
					if(p == oldP){
						expandedViewHeight = 0;
					}
					
					if (oldP != null && oldP != p) {
						oldP.setFolding(true);
					}
					oldP = p;
					noticeAdapter.notifyDataSetChanged();
				}

			});

			// Unfolded rows get the selected background.
			setBg(position, v, !p.isFolding());

		}


		/**
		 * Picks the background type from position: one item gives BOTH; with three, positions 0, 1
		 * and 2 give TOP, NONE and BOTTOM.
		 */
		private void setBg(int position, View v, boolean isSelected) {
			final BgType type;
			if (position == 0 && noticeAdapter.getCount() == 1) {
				type = BgType.BOTH;
			} else if (position == 0) {
				type = BgType.TOP;
			} else if (position == noticeAdapter.getCount() - 1) {
				type = BgType.BOTTOM;
			} else {
				type = BgType.NONE;
			}

			StateListDrawable bg = getBg(type, isSelected);

			v.setBackgroundDrawable(bg);
		}

		/**
		 * A new state list is built on each bind, but it reuses the shared drawables from the
		 * maps; an unfolded row shows the pressed colour in any enabled state, while a folded row
		 * switches colour with touch.
		 */
		private StateListDrawable getBg(BgType type, boolean isSelected) {
			StateListDrawable shape = new StateListDrawable();
			if (isSelected) {
				shape.addState(new int[] { android.R.attr.state_enabled }, bgDrawablePressedMap.get(type));
			} else {
				shape.addState(new int[] { android.R.attr.state_pressed }, bgDrawablePressedMap.get(type));
				shape.addState(new int[] { -android.R.attr.state_pressed }, bgDrawableNormMap.get(type));
			}
			return shape;
		}

		/**
		 * For each BgType, builds a normal and a pressed round rect, sharing one shape and radius,
		 * inset per type; this must run before any row is bound.
		 */
		void initNoticeBg() {
			bgDrawablePressedMap = new HashMap<PPNoticeList.BgType, Drawable>();
			bgDrawableNormMap = new HashMap<PPNoticeList.BgType, Drawable>();

			int radius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_listview_radius"));
			for (BgType type : BgType.values()) {
				float[] radr = getRadius(type, radius);

				int[] inset = getInset(type);

				Shape bgShape = new RoundRectShape(radr, null, null);

				ShapeDrawable bgDrawable = new ShapeDrawable(bgShape);
				bgDrawable.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg")));

				ShapeDrawable bgDrawablePressed = new ShapeDrawable(bgShape);
				bgDrawablePressed.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg_pressed")));

				bgDrawableNormMap.put(type, new InsetDrawable(bgDrawable, inset[0], inset[1], inset[2], inset[3]));
				bgDrawablePressedMap.put(type, new InsetDrawable(bgDrawablePressed, inset[0], inset[1], inset[2], inset[3]));

			}
		}

		/**
		 * Left and right are always inset by 1 px; the top is inset only on the first row and the
		 * bottom only on the last.
		 */
		private int[] getInset(BgType type) {
			// l, t, r b
			int[] inset;
			switch (type) {
			case BOTH:
				inset = new int[] { 1, 1, 1, 1 };
				break;
			case BOTTOM:
				inset = new int[] { 1, 0, 1, 1 };
				break;
			case NONE:
				inset = new int[] { 1, 0, 1, 0 };
				break;
			case TOP:
				inset = new int[] { 1, 1, 1, 0 };
				break;
			default:
				inset = new int[] { 1, 0, 1, 0 };
			}

			return inset;
		}

		/**
		 * RoundRectShape takes x/y radius pairs for the corners clockwise from top-left, so TOP
		 * rounds the first two corners and BOTTOM the last two.
		 */
		private float[] getRadius(BgType type, int radius) {
			float[] radr;
			switch (type) {
			case BOTH:
				radr = new float[] { radius, radius, radius, radius, radius, radius,
						radius, radius };
				break;
			case BOTTOM:
				radr = new float[] { 0, 0, 0, 0, radius, radius,
						radius, radius };
				break;
			case NONE:
				radr = new float[] { 0, 0, 0, 0, 0, 0,
						0, 0 };
				break;
			case TOP:
				radr = new float[] { radius, radius, radius, radius, 0, 0,
						0, 0 };
				break;
			default:
				radr = new float[] { 0, 0, 0, 0, 0, 0,
						0, 0 };
			}

			return radr;
		}


	}
	
	/**
	 * Height = count × row height + count × divider + expanded height; e.g. 4 rows of 60 px, 1 px
	 * dividers and a 120 px description give 240 + 4 + 120 = 364.
	 */
	public void modifyListviewHeight() {
		ViewGroup.LayoutParams par = noticeList.getLayoutParams(); 

		int height = noticeAdapter.getCount() * 
				getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_table_row_height_notice")) +  
				(noticeList.getDividerHeight() * noticeAdapter.getCount());
		
		height += expandedViewHeight; 
					
				
		par.height = height;

		noticeList.setLayoutParams(par);
		noticeList.requestLayout(); 
	}
}
