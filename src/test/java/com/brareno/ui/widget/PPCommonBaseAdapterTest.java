/*
 * Robolectric tests of PPCommonBaseAdapter through a small subclass that puts each String item
 * into a TextView row. One test checks that a row is bound from its item and that a passed-in row
 * is reused and rebound. The other checks that a paging parameter adds a row past the items, and
 * that removing the last item asks the OnMoreListener for a page.
 */
package com.brareno.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.model.PagingParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPCommonBaseAdapterTest {

	static class TextAdapter extends PPCommonBaseAdapter<String> {
		TextAdapter() {
			// android.R.layout.simple_list_item_1 is a layout whose root is a TextView, which is
			// why setItemContent and the assertions can cast the row straight to TextView.
			super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
		}

		@Override
		protected void setItemContent(int position, View view, String item) {
			((TextView) view).setText(item);
		}
	}

	@Test
	public void rowsAreBoundAndRecycled() {
		TextAdapter adapter = new TextAdapter();
		adapter.add("a");
		adapter.add("b");
		// The ListView serves only as the parent passed to getView when a row is built.
		ListView parent = new ListView(RuntimeEnvironment.getApplication());

		View first = adapter.getView(0, null, parent);
		assertEquals("a", ((TextView) first).getText().toString());
		// With first passed as the row to reuse, getView must give back that same view and not
		// inflate a new one.
		assertSame(first, adapter.getView(1, first, parent));
		// The reused row now shows the item at position 1, so getView rebinds it and does not keep
		// the old text.
		assertEquals("b", ((TextView) first).getText().toString());
	}

	@Test
	public void moreRowFollowsPagingAndRemovalAsksForNextPage() {
		TextAdapter adapter = new TextAdapter();
		final List<PagingParam> asked = new ArrayList<PagingParam>();
		// Records each paging parameter the adapter asks for, so the test can count the requests
		// and read their start.
		adapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam next) {
				asked.add(next);
			}
		});
		adapter.add("a");
		adapter.setPagingParam(new PagingParam(20, 20));
		// One item gives a count of 2, so after setPagingParam the adapter counts one row beyond
		// its items.
		assertEquals(2, adapter.getCount());

		// the last item goes: the next page starts one earlier and is fetched at once
		adapter.remove("a");
		assertEquals(1, asked.size());
		// PagingParam(20, 20) was set, and the page asked for starts at 19, one before that.
		assertEquals(19, asked.get(0).start);

		adapter.setPagingParam(new PagingParam(1001, 20));
		// With no items left, this paging parameter gives a count of 0, so no extra row is
		// counted.
		assertEquals(0, adapter.getCount());
	}
}
