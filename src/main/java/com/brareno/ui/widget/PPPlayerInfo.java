/*
 * Shows a player's image, nickname and feeling text in a compound view inflated from a layout, and
 * lets the user edit the image and the feeling. Taps on the image, its edit button and the chat
 * box ask the host Activity to show managed dialogs. The host builds those dialogs with
 * makeProfileEditDialog and makeFeelingEditDialog, and can call prepareEditFeelingDialog before
 * showing one. Confirming the feeling dialog sends the text through PPCore, shows a progress
 * dialog while the request runs, writes the text into the feeling view on success, and reports
 * each stage to an optional PlayerFeelingUpdateListener.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;

public class PPPlayerInfo extends RelativeLayout
{
    /**
     * View id given to the feeling EditText, so that prepareEditFeelingDialog can find the field
     * again inside the dialog.
     */
    private int FEELING_TEXT_ID = 888;

    private Context mContext;

    ImageView image;
    TextView nick;
    TextView feeling;
    Button imageEditBtn;
    LinearLayout chatbox;

    /**
     * When true, prepareEditFeelingDialog leaves the field empty instead of filling it with the
     * current feeling.
     */
    private boolean usingDialog = false;

    PlayerFeelingUpdateListener listener = null;

    /**
     * Receives the stages of a feeling update: prepare before the request, then either the new
     * text or the error.
     */
    public interface PlayerFeelingUpdateListener
    {
        public void prepareFeelingUpdate();
        public void onFeelingUpdate(String feeling);
        public void onFeelingUpdateFail(Throwable e);
    }

    public PPPlayerInfo(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_widget_player_info"), this);

        image = (ImageView) findViewById(ResourceUtil.get_id("pp_player_image"));
        nick = (TextView) findViewById(ResourceUtil.get_id("pp_player_nick"));
        feeling = (TextView) findViewById(ResourceUtil.get_id("pp_player_feeling"));
        imageEditBtn = (Button) findViewById(ResourceUtil.get_id("pp_player_image_btn"));
        chatbox = (LinearLayout) findViewById(ResourceUtil.get_id("pp_player_chatbox"));

        // Listeners are attached only after every view lookup, because they reference chatbox,
        // image and imageEditBtn.
        setListener();
        
        // The feeling text is display-only here; it is edited only through the dialog.
        feeling.setEnabled(false);
        feeling.setFocusable(false);
    }

    public PPPlayerInfo(Context context)
    {
        this(context, null);
    }

    public PPPlayerInfo(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void setListener()
    {
        chatbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Dialogs are shown only when the context is an Activity; with any other context
                // the tap does nothing.
                if (mContext instanceof Activity) {
                    // feeling edit dialog
                    ((Activity)mContext).showDialog(4);
                }
            }
        });

        OnClickListener profileClickListener = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mContext instanceof Activity) {
                    // profile image dialog
                    ((Activity)mContext).showDialog(1);
                }
            }
        };
        // The image and the edit button share one handler, so both open the same dialog.
        image.setOnClickListener(profileClickListener);
        imageEditBtn.setOnClickListener(profileClickListener);
    }

    public ImageView getImage() {
        return this.image;
    }

    /**
     * These setters replace only the field; the view inside the inflated layout and its click
     * listeners stay unchanged.
     */
    public void setImage(ImageView image) {
        this.image = image;
    }

    public TextView getNick() {
        return nick;
    }

    public void setNick(TextView nick) {
        this.nick = nick;
    }

    public TextView getFeeling() {
        return feeling;
    }

    public void setFeeling(EditText state) {
        this.feeling = state;
    }

    /**
     * Hides the edit button and removes the image and chat box listeners, so neither dialog can be
     * opened from this view.
     */
    public void setNonEditable()
    {
        imageEditBtn.setVisibility(View.GONE);
        image.setFocusable(false);
        setFocusable(false);
        image.setOnClickListener(null);
        chatbox.setOnClickListener(null);
    }

    public void setUsingDialog() {
        this.usingDialog = true;
    }

    public PlayerFeelingUpdateListener getFeelingUpdateListener() {
        return this.listener;
    }
    public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
        this.listener = listener;
    }
    public void setContext(Activity ctx) {
        this.mContext = ctx;
    }

    public Dialog  makeProfileEditDialog()
    {
        AlertDialog actionSheet;

        // The camera choice is offered only when the app declares the camera permission and the
        // device reports a camera.
        if (UIHelper.checkManifestPermission(PPCore.getInstance().getCtx(), android.Manifest.permission.CAMERA) && UIHelper.checkSystemFeature(PPCore.getInstance().getCtx(), PackageManager.FEATURE_CAMERA)){
           actionSheet = UIHelper.makeActionSheet(mContext, ResourceUtil.get_string("pp_profile_image_title"), ResourceUtil.get_array("pp_profile_image_types"), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // which indexes the full choice array: 0 opens the camera, 1 the image
                     // library and 2 the emoticon picker, each needing mContext to be an Activity.
                     switch (which) {
                         case 0:
                             try {
                                 UIHelper.openCamera((Activity)mContext);
                             } catch (IOException e) {
                                 // A camera IOException is shown to the user as an error dialog
                                 // instead of being thrown.
                                 UIHelper.showConfirmDiag(mContext, mContext.getText(ResourceUtil.get_string("pp_err_camera")).toString(), false, null);
                             }
                             break;
                         case 1:
                             UIHelper.openImageLibrary((Activity)mContext);
                             break;
                         case 2:
                             UIHelper.openEmoticon((Activity)mContext);
                             break;
                     }
                 }
             });
        }else{
            /*camera permission or camera feature is not available*/
            String[] types = PPCore.getInstance().getCtx().getResources().getStringArray(ResourceUtil.get_array("pp_profile_image_types"));
            // Without a camera the sheet uses only entries 1 and 2 of the array, so the indices
            // shift down by one: here which 0 is the library, not the camera.
            String[] itemRes = new String[]{types[1], types[2]};

            actionSheet = UIHelper.makeActionSheet(mContext, ResourceUtil.get_string("pp_profile_image_title"), itemRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            UIHelper.openImageLibrary((Activity)mContext);
                            break;
                        case 1:
                            UIHelper.openEmoticon((Activity)mContext);
                            break;
                    }
                }
            });
        }
        return actionSheet;
    }

    public Dialog makeFeelingEditDialog(Activity act)
    {
        // The dialog is created up front so the editor listener below can press its positive
        // button.
        final AlertDialog alertDiag = new AlertDialog.Builder(act).create();
        alertDiag.setTitle(act.getString(ResourceUtil.get_string("pp_request_feeling")));

        EditText ed = new EditText(act);
        ed.setId(FEELING_TEXT_ID);

        ed.append(getFeeling().getText().toString());

        // Limits input to MAX_FEELING_LENGTH (28) characters; longer pasted text is cut to that
        // length.
        ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_FEELING_LENGTH) });

        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's Done action confirms the dialog as if the positive button were
                // tapped.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    alertDiag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                // Reports the event as handled only for an Enter key event; a Done action with no
                // key event returns false.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        alertDiag.setView(ed);
        // The positive button sends the edited text through FeelingUpdateListener.
        alertDiag.setButton(act.getString(ResourceUtil.get_string("pp_confirm")), new FeelingUpdateListener(ed, act));
        alertDiag.setButton2(act.getString(ResourceUtil.get_string("pp_cancel")), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only hides the keyboard using this widget's window token; the dialog
                // button closes the dialog itself.
                UIHelper.hideKeyboard(getContext(), getWindowToken());
            }
        });

        return alertDiag;
    }

    /**
     * 상태 메시지 변경 dialog 띄우기 전 설정
     *
     */
    public void prepareEditFeelingDialog(Dialog dialog)
    {
        // 키보드 나타나게 하기.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // ADJUST_RESIZE shrinks the window for the keyboard so the field stays in view.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // Pins the dialog near the top, moved down by the pp_diag_margin_top dimension.
        params.gravity = Gravity.TOP;
        params.y = getResources().getDimensionPixelOffset(ResourceUtil.get_dimen("pp_diag_margin_top"));

        // The dialog must be one built by makeFeelingEditDialog, because only that field carries
        // FEELING_TEXT_ID.
        EditText et = ((EditText)dialog.findViewById(FEELING_TEXT_ID));
        // Cleared first so the feeling is not appended after text already in the field, such as
        // the text filled in at creation.
        et.setText("");

        if (!usingDialog) {
            et.append(getFeeling().getText().toString());
        }
        // The changed attributes take effect only once they are written back to the window.
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Inner class, so its callback can reach the widget's listener, its feeling view and its
     * window token.
     */
    class FeelingUpdateListener implements DialogInterface.OnClickListener
    {
        EditText ed;
        Activity act;

        public FeelingUpdateListener(EditText ed, Activity act) {
            this.ed = ed;
            this.act = act;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Each confirm builds a new callback, so its progress dialog belongs to that one
            // request.
            ApiCallbackAdapter<Boolean> acb = new ApiCallbackAdapter<Boolean>() {
                ProgressDialog diag;
                @Override
                public void onPrepare()
                {
                    // present loading dialog
                    diag = UIHelper.getLoadingDiag(act, ResourceUtil.get_string("pp_progress"));
                    diag.show();

                    if (listener != null) {
                        listener.prepareFeelingUpdate();
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    UIHelper.dismissDialogSafely(diag);

                    if (listener != null) {
                        listener.onFeelingUpdateFail(e);
                    }

                    UIHelper.hideKeyboard(getContext(), getWindowToken());
                }

                @Override
                public void onSuccess(Boolean result)
                {
                    UIHelper.dismissDialogSafely(diag);

                    if (listener != null) {
                        listener.onFeelingUpdate(ed.getText().toString());
                    }
                    // On success the displayed feeling becomes the field's text as read at this
                    // moment.
                    feeling.setText(ed.getText().toString());

                    UIHelper.hideKeyboard(getContext(), getWindowToken());
                }
            };

            // Sends the field's text as it stands when the confirm button is tapped.
            PPCore.getInstance().updateFeeling(acb, ed.getText().toString());
        }
    }

    /**
     * Upper bound on feeling length, used by the input filter in makeFeelingEditDialog.
     */
    private final int MAX_FEELING_LENGTH = 28;
}
