/*
 * Adapts an ArrayAdapter for paged lists by adding one extra "more" row after the real items
 * whenever a next page is known. setPagingParam decides whether that row exists. Tapping the row
 * asks the OnMoreListener for the next page. A MoreApiCallback given to that request toggles the
 * row's spinner, appends the returned items and stores the following page. The isLoadingMore flag
 * is shared by the click handler and the callback and blocks a second request until the first
 * ends. setListViewHeightAutoChange can keep a ListView sized to its rows and hide it, along with
 * any registered views, when the adapter is empty.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPListAdapter<T> extends ArrayAdapter<T> {
    /**
     * True exactly when nextPaging is non-null; setPagingParam writes both together, and remove
     * keeps a non-null page non-null. When true, getCount adds the extra row.
     */
    private AtomicBoolean haveMore = new AtomicBoolean(false);
    OnMoreListener onMoreListener = null;
    List<View> emptyGoneViews = Util.newList();

    private PagingParam nextPaging = null;
    AtomicBoolean isLoadingMore = new AtomicBoolean(false);
    final LayoutInflater layoutInflater;

    /**
     * Constructor
     * 
     * @param context
     *            context
     * @param resource
     *            row layout resource id
     */
    public PPListAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<T>());
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 10 items with a next page gives 11, and the last index (10) is the more row.
        return count + (haveMore.get() ? 1 : 0);
    }

    public int getItemCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the AdapterView ignore type, so the more row is never handed back for recycling as
        // an item view.
        return position == super.getCount() ? -1 : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // One extra type is reserved for the more row.
        return super.getViewTypeCount() + 1;
    }

    private View viewMore;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount() && haveMore.get()) {
            if (viewMore == null) {
                initViewMore(parent);
            }

            return viewMore;
        } else {
            // A recycled view that is the more row must not be rebound as an item, so the subclass
            // gets null and inflates a fresh row.
            if (viewMore == convertView) {
                convertView = null;
            }

            return getItemView(position, convertView, parent);
        }
    }

    /**
     * Subclasses supply the row for a real item; on this path position is always below
     * getItemCount.
     */
    abstract View getItemView(int position, View convertView, ViewGroup parent);

    private void initViewMore(ViewGroup parent) {
        viewMore = layoutInflater.inflate(ResourceUtil.get_layout("pp_row_more"), parent, false);
        viewMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onMoreListener != null) {
                    // getAndSet claims the loading flag atomically, so repeated taps before the
                    // callback clears it send only one request.
                    if (!isLoadingMore.getAndSet(true)) {
                        if (nextPaging != null) {
                            onMoreListener.onMore(nextPaging);
                        }
                    }
                }
            }
        });
    }

    public void setListViewHeightAutoChange(final ListView lv) {
        // Automatic notification is turned off, so callers must call notifyDataSetChanged after
        // changes for the observer below to run.
        setNotifyOnChange(false);
        registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                // isEmpty relies on getCount, so a list with no items but a pending more row still
                // counts as non-empty.
                int visibility = isEmpty() ? View.GONE : View.VISIBLE;
                lv.setVisibility(visibility);

                for (View v : emptyGoneViews) {
                    v.setVisibility(visibility);
                }

                if (!isEmpty()) {
                    // Height is recomputed only when rows exist, because an empty list has just
                    // been hidden.
                    Utility.setListViewHeightBasedOnChildren(lv, isRowHasSameHeight());
                }
            }
        });
    }

    public void addEmptyGoneView(View v) {
        emptyGoneViews.add(v);
    }

    public View getViewMore() {
        return viewMore;
    }

    public void setViewMore(View viewMore) {
        this.viewMore = viewMore;
    }

    public boolean isRowHasSameHeight() {
        return true;
    }

    public void setPagingParam(PagingParam nextPageParam) {
        // A next page starting beyond 1000 is dropped, which ends paging: start 1001 stores null
        // and hides the more row, while start 1000 keeps it.
        this.nextPaging = (nextPageParam != null && 1000 < nextPageParam.start) ? null : nextPageParam;
        haveMore.set(nextPaging != null);
    }

    public void showMoreLoading() {
        // Assumes the more row already exists, either inflated by getView or given through
        // setViewMore.
        getViewMore().findViewById(ResourceUtil.get_id("pp_row_more_tv")).setVisibility(View.GONE);
        getViewMore().findViewById(ResourceUtil.get_id("pp_row_more_loading")).setVisibility(View.VISIBLE);
    }

    public void stopMoreLoading() {
        getViewMore().findViewById(ResourceUtil.get_id("pp_row_more_tv")).setVisibility(View.VISIBLE);
        getViewMore().findViewById(ResourceUtil.get_id("pp_row_more_loading")).setVisibility(View.GONE);

    }

    @Override
    public void remove(T object) {
        super.remove(object);
        if (nextPaging != null) {
            // Removing an item shifts later items back by one, so the next page start moves down
            // with them; for example, start 20 becomes 19 with the same size.
            nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);
            // A non-null nextPaging means the more row is counted, so a count of 1 means no items
            // are left, and the next page is requested at once.
            if (getCount() == 1 && onMoreListener != null) {
                onMoreListener.onMore(nextPaging);
            }
        }
    }

    /**
     * Inner class, so its callbacks can reach this adapter's loading flag, paging state and more
     * row; subclasses decide how the results are added.
     */
    public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {
        @Override
        public void onPrepare() {
            showMoreLoading();
        }

        @Override
        public void onError(Throwable e) {
            // Clearing the flag lets the more row be tapped again to retry.
            isLoadingMore.set(false);
            stopMoreLoading();
        }

        @Override
        public void onSuccess(final PagingList<Result> result) {
            isLoadingMore.set(false);
            // Holds notifications so that the single notifyDataSetChanged below fires only after
            // both the new items and the new paging state are in place.
            setNotifyOnChange(false);

            addItem(result.getList());
            setPagingParam(result.nextPageParam());

            stopMoreLoading();
            notifyDataSetChanged();
        }

        public abstract void addItem(List<Result> item);
    }
}
