/*
 * Turns a downward drag at the top of the list into pull-to-refresh. The constructor measures the
 * header and adds it as an unselectable first row, hidden by a negative top padding equal to its
 * height. onTouchEvent follows the finger from downY, moves the header through that padding and
 * switches between PULL and RELEASE. Lifting in RELEASE enters REFRESHING and calls the listener,
 * until onRefreshComplete returns to PULL. setState keeps the label, arrow and progress views in
 * step with the state and hasMore.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

import java.util.Date;

/**
 * ListView with the pull_to_refresh_header as row 0, hidden above the list. Pulling down at the
 * top shows it, and letting go once it is fully shown starts a refresh, which lasts until
 * onRefreshComplete is called. After onRefreshComplete(null) nothing older is left: the header
 * says so and a pull no longer starts a refresh.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * PULL while the header is not fully shown, RELEASE once it is and a refresh may start,
	 * REFRESHING until onRefreshComplete.
	 */
	private enum State { PULL, RELEASE, REFRESHING }

	private OnRefreshListener onRefreshListener;
	private final View header;
	private final TextView headerText;
	private final ImageView headerImage;
	private final View headerProgress;
	/**
	 * A top padding of minus this hides the header fully; 0 shows it fully.
	 */
	private final int headerHeight;
	private State state = State.PULL;
	/**
	 * Set only by onRefreshComplete(Date); while false, a pull never reaches RELEASE, so no
	 * refresh can start.
	 */
	private boolean hasMore = true;
	/**
	 * Finger y where the pull began, or -1 while no pull is being tracked.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pull_to_refresh_header"), this, false);
		headerText = (TextView) header.findViewById(ResourceUtil.get_id("pull_to_refresh_text"));
		headerImage = (ImageView) header.findViewById(ResourceUtil.get_id("pull_to_refresh_image"));
		headerProgress = header.findViewById(ResourceUtil.get_id("pull_to_refresh_progress"));
		// Measured before any layout so that headerHeight is known when setState hides the header
		// below.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		setState(State.PULL);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		setState(State.PULL);
	}

	/**
	 * @param before where the next, older page starts; null when there is none
	 */
	public void onRefreshComplete(Date before) {
		hasMore = before != null;
		onRefreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != State.REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only start when the list shows its top row.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Starts the pull mid-gesture once the list reaches its top, counting from this
				// move.
				if (downY < 0 && getFirstVisiblePosition() == 0) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					// The header follows half of the finger's way down.
					int top = (int) ((ev.getY() - downY) / 2) - headerHeight;
					// With headerHeight 60, a 100 px drag gives top -10 (still PULL) and 120 px
					// gives 0 (RELEASE). Dragging above downY clamps to -60, fully hidden.
					header.setPadding(0, Math.max(top, -headerHeight), 0, 0);
					// false keeps the padding just set instead of snapping the header back.
					setState(top >= 0 && hasMore ? State.RELEASE : State.PULL, false);
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancel counts as a lift, so it also starts a refresh from RELEASE.
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				if (state == State.RELEASE) {
					setState(State.REFRESHING);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					setState(State.PULL);
				}
				break;
			}
		}
		// The list still scrolls as usual; during REFRESHING only this call runs.
		return super.onTouchEvent(ev);
	}

	private void setState(State newState) {
		setState(newState, true);
	}

	private void setState(State newState, boolean placeHeader) {
		state = newState;
		int label;
		if (newState == State.REFRESHING) {
			label = ResourceUtil.get_string("pull_to_refresh_refreshing_label");
		} else if (!hasMore) {
			label = ResourceUtil.get_string("pull_to_refresh_last");
		} else if (newState == State.RELEASE) {
			label = ResourceUtil.get_string("pull_to_refresh_release_label");
		} else {
			label = ResourceUtil.get_string("pull_to_refresh_pull_label");
		}
		headerText.setText(label);
		headerProgress.setVisibility(newState == State.REFRESHING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(newState == State.REFRESHING || !hasMore ? View.GONE : View.VISIBLE);
		headerImage.setRotation(newState == State.RELEASE ? 180 : 0);
		if (placeHeader) {
			// The header stays fully shown while refreshing and is hidden in every other state.
			header.setPadding(0, newState == State.REFRESHING ? 0 : -headerHeight, 0, 0);
		}
	}
}
