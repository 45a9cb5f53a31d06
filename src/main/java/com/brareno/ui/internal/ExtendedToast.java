/*
 * Shows a Toast and, after a delay that matches its duration, notifies an optional OnToastListener
 * through a Handler message posted from show().
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

public class ExtendedToast extends Toast {
	private OnToastListener toastListener;
	public interface OnToastListener {
		public void onFinishToast();
	}
	
	public ExtendedToast(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(toastListener != null) toastListener.onFinishToast();
			}
		}.sendEmptyMessageDelayed(0, getDelay());
	}

	public void setText(TextView textView, CharSequence text) {
		textView.setText(text);
		show();
	}

	/**
	 * LENGTH_SHORT maps to 2000 ms and LENGTH_LONG to 3500 ms; any other duration value yields 0,
	 * so the message is sent with no delay.
	 */
	private int getDelay() {
		int delay = 0;
		switch (super.getDuration()) {
		case Toast.LENGTH_SHORT:
			delay = 2000;
			break;
		case Toast.LENGTH_LONG:
			delay = 3500;
			break;
		}
		return delay;
	}
	
	public void setOnToastListener(OnToastListener listener){
		toastListener = listener;
	}
}
