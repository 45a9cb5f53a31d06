/*
 * Checks NonSpaceInputFilter against the InputFilter contract: it returns null when the input has
 * no whitespace, meaning keep it as typed, and otherwise returns the input with all whitespace
 * removed, which may be empty.
 */
package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonSpaceInputFilterTest {

	@Test
	public void dropsWhitespaceAndKeepsTheRest() {
		NonSpaceInputFilter filter = new NonSpaceInputFilter();
		SpannableStringBuilder dest = new SpannableStringBuilder("ab");

		assertNull(filter.filter("cd", 0, 2, dest, 2, 2));
		assertEquals("xy@z", filter.filter(" x y@z\t\n", 0, 8, dest, 2, 2).toString());
		assertEquals("", filter.filter("  ", 0, 2, dest, 2, 2).toString());
	}
}
