/*
 * Singleton that keeps, for each integer type, a display state and a lazily created queue of
 * pending toast infos. updateToastBannerDisplayState drives the queue: state 0 clears a shared
 * interrupt flag and has the delegate poll and show the next toast, and state 1 sets the flag.
 * pollToast returns null while the flag is set, which pauses every type at once.
 */
package com.brareno.ui.internal;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;

import java.util.HashMap;

public class ExtendedToastQueueHelper {

	private HashMap<Integer, Integer> toastBannerStateMap = new HashMap<Integer, Integer>();

	private HashMap<Integer, ExtendedToastQueue> toastBannerQueueMap = new HashMap<Integer, ExtendedToastQueue>();

	private boolean interruptShowingQueuedToast;

	private static ExtendedToastQueueHelper sInstance;

	public static ExtendedToastQueueHelper getInstance() {
		if (sInstance == null)
			sInstance = new ExtendedToastQueueHelper();
		return sInstance;
	}

	/**
	 * Registers each type with state 0, and a repeated type is reset to 0.
	 */
	public void setQueueTypes(int... types) {
		for (int i = 0; i < types.length; i++) {
			toastBannerStateMap.put(types[i], 0);
		}

	}

	public int getToastBannerDisplayState(int type) {
		return toastBannerStateMap.get(type);
	}

	public void updateToastBannerDisplayState(PPDelegate delegate, int type, int state) {
		toastBannerStateMap.put(type, state);
		// With an empty or absent queue the state is still stored, but the interrupt flag keeps
		// its value.
		if (isEmptyQueue(type))
			return;

		switch (state) {
		// The delegate must be a PPDelegateImpl, or this cast throws ClassCastException.
		case 0:
			interruptShowingQueuedToast = false;
			((PPDelegateImpl) delegate).pollAndShowToast(type);
			break;
		case 1:
			interruptShowingQueuedToast = true;
			break;
		}
	}

	public ExtendedToastInfo pollToast(int type) {
		if (isEmptyQueue(type) || interruptShowingQueuedToast)
			return null;
		return toastBannerQueueMap.get(type).poll();
	}

	public void queuingToastMessage(int type, ExtendedToastInfo toastInfo) {
		if (toastBannerQueueMap.get(type) == null)
			toastBannerQueueMap.put(type, new ExtendedToastQueue());

		toastBannerQueueMap.get(type).offer(toastInfo);
	}

	private boolean isEmptyQueue(int type) {
		return toastBannerQueueMap.get(type) == null || toastBannerQueueMap.get(type).isEmpty();
	}

}
