/*
 * Implements every AutoLoginResultHandler callback with an empty body, so each auto-login outcome
 * given to it, error included, is received and then dropped.
 */
package com.brareno.ui;

public class AutoLoginResultHandlerImpl implements AutoLoginResultHandler {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Throwable exception) {

    }

    @Override
    public void onAutoLoginNotFinished() {

    }

    @Override
    public void onMemberMergeRequired() {

    }

    @Override
    public void onPasswordInputRequired() {

    }

    @Override
    public void onAdultAuthenticationRequired() {

    }

    @Override
    public void onAutoLoginNotTried() {

    }
}
