/*
 * Callbacks for a dialog's outcome: completion with a Bundle, plain or Aldanex error with a
 * Bundle, cancellation, or onAdultAuthError.
 */
package com.aldanex.connect;

import android.os.Bundle;

public interface AldanexConnectorDialogListener {

    public void onComplete(Bundle values);

    public void onError();
    
    public void onAldanexError(Bundle values);

    public void onCancel();

    public void onAdultAuthError();
}
