/*
 * First-in-first-out queue of ExtendedToastInfo backed by an ArrayList: offer appends at the end,
 * while peek and poll read index 0 and return null when the queue is empty.
 */
package com.brareno.ui.internal;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;

public class ExtendedToastQueue extends AbstractQueue<ExtendedToastInfo> {

	private ArrayList<ExtendedToastInfo> elements = new ArrayList<ExtendedToastInfo>();

	@Override
	public Iterator<ExtendedToastInfo> iterator() {
		return null;
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public boolean offer(ExtendedToastInfo newElement) {
		assert newElement != null;
		return elements.add(newElement);
	}

	@Override
	public ExtendedToastInfo peek() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	@Override
	public ExtendedToastInfo poll() {
		if (elements.isEmpty()) {
			return null;
		}
		ExtendedToastInfo item = elements.get(0);

		// Removes by object, and the first element equal to item is index 0 itself.
		elements.remove(item);
		return item;
	}
}
