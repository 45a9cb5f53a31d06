/*
 * Callback contract for an authorization flow: completion with a result bundle, an error object,
 * and three separate cancel signals.
 */
package com.lanterel.connect.listener;

import android.os.Bundle;

import com.lanterel.connect.exception.KaixinAuthError;

public interface KaixinAuthListener {

	public  void onAuthComplete(Bundle values);

	public  void onAuthError(KaixinAuthError error);

	public  void onAuthCancel(Bundle values);
	
	public void  onAuthCancelLogin();
	public void onCancel();
}
