package com.brareno.ui;

/**
 * Told the result of the last auto login by {@link PP#handleAutoLoginResult}. Exactly one method is
 * called each time.
 */
public interface AutoLoginResultHandler {
    void onSuccess();

    void onError(Throwable exception);

    void onAutoLoginNotFinished();

    void onMemberMergeRequired();

    void onPasswordInputRequired();

    void onAdultAuthenticationRequired();

    void onAutoLoginNotTried();
}
