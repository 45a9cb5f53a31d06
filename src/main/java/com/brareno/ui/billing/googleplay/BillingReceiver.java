package com.brareno.ui.billing.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Android Market's in-app billing broadcasts and hands each to {@link BillingService}:
 * a notification becomes a request for its purchase information; a purchase state change and a
 * response code pass on with their extras.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent command = new Intent(context, BillingService.class);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			command.setAction("com.brareno.sample.billing.GET_PURCHASE_INFORMATION");
			command.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
				|| "com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			command.setAction(action);
			command.putExtras(intent);
		} else {
			return;
		}
		context.startService(command);
	}
}
