/*
 * Callback contract for a web dialog's page events and cancel. It also declares three int
 * constants, 0 to 2, and onPageBegin returns an int.
 */
package com.lanterel.connect.listener;

public interface KaixinDialogListener {

    public static final int UNPROCCESS = 0;
    public static final int PROCCESSED = 1;
    public static final int DIALOG_PROCCESS = 2;

    public void onCancel();

    public int onPageBegin(String url);

    public void onReceivedError(int errorCode, String description, String failingUrl);

    public boolean onPageStart(String url);

    public void onPageFinished(String url);
}
