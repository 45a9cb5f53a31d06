package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.brareno.test.TestSupport;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.dialog.login.PPLogin;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: a PPDialog screen covers itself with the loading overlay while its request runs. */
@RunWith(RobolectricTestRunner.class)
public class PPDialogLoadingTest {

	@Test
	public void loadingOverlayShowsUntilTheAnswerThenTheErrorFollows() {
		TestSupport.initSdk(new PPDelegateImpl());
		PPLogin login = Robolectric.buildActivity(PPLogin.class).setup().get();
		((PPDialogEditItem) login.findViewById(ResourceUtil.get_id("pp_diag_login_email"))).getEdit().setText("alice@example.com");
		((PPDialogEditItem) login.findViewById(ResourceUtil.get_id("pp_diag_login_pass"))).getEdit().setText("wrong");
		login.findViewById(ResourceUtil.get_id("pp_diag_btn_login")).performClick();

		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(ResourceUtil.get_id("pp_loading_progress")));
		assertTrue(login.isLoading());

		TestSupport.idleUntil(() -> !loading.isShowing());
		TextView message = ShadowDialog.getLatestDialog().findViewById(UIHelper.CONFIRM_DIAG_MSG_ID);
		assertEquals(login.getString(ResourceUtil.get_string("pp_login_fail")), message.getText().toString().trim());
	}
}
