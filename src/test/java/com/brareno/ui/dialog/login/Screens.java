package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.test.TestSupport;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays Android and the person for the login flows: brings up each login screen the SDK starts
 * (com.brareno.ui.dialog... and the emoticon picker) on top of the one that started it, hands the
 * result of each that finishes to its starter (the game's host activity keeps it in hostResult),
 * and types into and presses the views of the top screen. Other screens it starts (dashboard,
 * friend finder) are only kept in others.
 */
final class Screens {

	private static final class Screen {
		ActivityController<? extends Activity> controller;
		IntentForResult start;
	}

	final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Intent> others = new ArrayList<>();
	Integer hostResult;
	Intent hostData;
	private final List<Screen> stack = new ArrayList<>();

	/** Runs the SDK until no screen starts or finishes any more. */
	Screens settle() {
		for (boolean busy = true; busy;) {
			TestSupport.idle();
			busy = false;
			for (IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null;) {
				busy = true;
				String cls = next.intent.getComponent() == null ? "" : next.intent.getComponent().getClassName();
				if (!cls.startsWith("com.brareno.ui.dialog") && !cls.endsWith(".PPChooseEmoticon")) {
					others.add(next.intent);
					continue;
				}
				Screen s = new Screen();
				s.start = next;
				try {
					s.controller = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next.intent).setup();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				stack.add(s);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				Activity a = s.controller.get();
				if (!a.isFinishing()) {
					continue;
				}
				busy = true;
				stack.remove(i);
				int code = shadowOf(a).getResultCode();
				Intent data = shadowOf(a).getResultIntent();
				if (i == 0) {
					hostResult = s.start.requestCode >= 0 ? code : null;
					hostData = data;
				} else if (s.start.requestCode >= 0) {
					ReflectionHelpers.callInstanceMethod(stack.get(i - 1).controller.get(), "onActivityResult",
							ClassParameter.from(int.class, s.start.requestCode), ClassParameter.from(int.class, code),
							ClassParameter.from(Intent.class, data));
				}
				s.controller.pause().stop().destroy();
			}
		}
		return this;
	}

	Activity top() {
		assertTrue("no login screen is up", !stack.isEmpty());
		return stack.get(stack.size() - 1).controller.get();
	}

	<T extends Activity> T top(Class<T> cls) {
		assertEquals(cls, top().getClass());
		return cls.cast(top());
	}

	boolean isEmpty() {
		return stack.isEmpty();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(String id) {
		View v = top().findViewById(ResourceUtil.get_id(id));
		assertNotNull(id, v);
		return (T) v;
	}

	/** Types text into the field (a PPDialogEditItem or an EditText) of the top screen. */
	Screens type(String id, String text) {
		View v = view(id);
		EditText e = v instanceof PPDialogEditItem ? ((PPDialogEditItem) v).getEdit() : (EditText) v;
		e.setText(text);
		return settle();
	}

	/** Presses a shown, enabled view of the top screen. */
	Screens press(String id) {
		View v = view(id);
		assertTrue(id + " is shown and enabled", v.isShown() && v.isEnabled());
		v.performClick();
		return settle();
	}

	/** The shown text of a view of the top screen, or null when it is hidden. */
	String shown(String id) {
		TextView v = view(id);
		return v.isShown() ? v.getText().toString() : null;
	}

	/** The message of the confirm dialog that is up. */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a dialog is up", d != null && d.isShowing());
		return ((TextView) d.findViewById(UIHelper.CONFIRM_DIAG_MSG_ID)).getText().toString().trim();
	}

	/** Presses a button (DialogInterface.BUTTON_...) of the alert dialog that is up. */
	Screens answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a dialog is up", d != null && d.isShowing());
		d.getButton(button).performClick();
		return settle();
	}

	/** Picks the item with that label in the list dialog (action sheet) that is up. */
	Screens pick(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a dialog is up", d != null && d.isShowing());
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(label)) {
				shadowOf(d).clickOnItem(i);
				return settle();
			}
		}
		throw new AssertionError("no item " + label);
	}

	static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(ResourceUtil.get_string(name));
	}
}
