package com.aldanex.connect;

import android.os.Bundle;

/**
 * Receives the final result of AldanexConnector.authorize: error, token bundle, or cancel.
 */
public interface AldanexConnectorAuthListener {
	
	public void onAuthError();
	
	public void onAuthComplete(Bundle values );
	
	public void onCancel();
}
