package com.brareno.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter whose rows are all inflated from one row layout. A recycled row is reused as it is,
 * and subclasses fill it in setItemContent.
 */
public abstract class PPCommonBaseAdapter<T> extends PPListAdapter<T> {

	private final int rowLayoutId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean invalidatePosted = false;

	private final Runnable invalidate = new Runnable() {
		@Override
		public void run() {
			invalidatePosted = false;
			notifyDataSetChanged();
		}
	};

	public PPCommonBaseAdapter(Context context, int rowLayoutId) {
		super(context, rowLayoutId);
		this.rowLayoutId = rowLayoutId;
	}

	protected abstract void setItemContent(int position, View view, T item);

	@Override
	View getItemView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(rowLayoutId, parent, false);
		}
		setItemContent(position, view, getItem(position));
		return view;
	}

	/**
	 * Redraws the list once on the UI thread, however many rows ask for it before it runs.
	 */
	protected void requestInvalidate() {
		if (!invalidatePosted) {
			invalidatePosted = true;
			handler.post(invalidate);
		}
	}
}
