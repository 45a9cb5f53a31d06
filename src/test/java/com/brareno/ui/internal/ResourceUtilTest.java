package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** The screens find every resource by name through ResourceUtil, in the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

	@Test
	public void findsResourcesByNameAfterInit() {
		Context ctx = RuntimeEnvironment.getApplication();
		ResourceUtil.init(ctx);
		assertEquals("Close", ctx.getString(ResourceUtil.get_string("pp_close")));
		assertEquals(0, ResourceUtil.get_string("pp_no_such_name"));
	}
}
