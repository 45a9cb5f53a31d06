/*
 * Runs one in-app purchase as an Android activity and hands the outcome back to its caller through
 * setResult and finish. onCreate reads the product extras, and checkPayment branches on the
 * configured payment gateway. For PAYGATE, a server check decides the next step: a password dialog
 * for stored payment info, a warning about invalid stored info, an error, or the full input
 * screen. Other gateways start a gateway-specific input activity, loaded by class name, and
 * onActivityResult relays its result back to the caller. Anonymous members are sent to a merge
 * screen first, and checkPayment runs again when the merge succeeds. Shared state includes
 * reqInfo, the error fields that feed lazily built managed dialogs, and a flag that blocks Back
 * while a charge is running.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_string;
import static com.brareno.ui.internal.ResourceUtil.get_style;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductBase.ProductType;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.PurchaseExtraInfoConsts;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.dialog.PasswordDiagFactory.OnPasswordCheckListener;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPPaymentActivity extends Activity implements PurchaseExtraInfoConsts{
	/**
	 * Ids of the managed dialogs used with showDialog, dismissDialog and removeDialog. Each one
	 * has a case in onCreateDialog, so the values must stay distinct.
	 */
	private final int DIAG_LOADING = 888;
	private final int DIAG_LOADING_PAYMENT = 892;
	private final int DIAG_ID_PAYMENT_INPUT_PASSWD = 890;
	private final int DIAG_ID_PAYMENT_FIND_PASSWD = 894;
	private final int DIAG_ID_PAYMENT_SEND_PASSWD_FAIL = 896;
	private final int DIAG_PREV_PAYINFO_DELETE_WARN  = 908;
	private final int DIAG_ERROR = 898;
	private final int DIAG_ID_PAYMENT_SUCCESS = 906;
	private final int DIAG_ID_PAYMENT_FAIL = 902;
	private final int DIAG_ID_PAYMENT_WRONG_PASSWORD = 904;
	private final int DIAG_LOADING_CHECK_ACCOUNT = 918;
	
	/**
	 * Set in processIdPayment's onPrepare and cleared on success or error. onBackPressed ignores
	 * Back while it is true.
	 */
	private final AtomicBoolean isProcessingPayment = new AtomicBoolean(false);
	
	private long productId;
	private String inAppId;
	private String tid;
	private String gameAuth;
	private ProductType productType;
	/**
	 * Null until FirstPaymentCheckCallback stores the server result or initPaymentReqInfo creates
	 * one. It survives recreation through onSaveInstanceState and onRestoreInstanceState.
	 */
	private PaymentRequestInfo reqInfo;
	private long toMemberId;
	private static Map<String, Object> initExtraInfos;

	/**
	 * Last throwable from processIdPayment's onError. makeIdPaymentErrorDiag reads it when it
	 * builds the failure dialog.
	 */
	private Throwable idPaymentFailException;
	/**
	 * String resource shown by DIAG_ERROR. showErrorDialog sets it, and a negative value means the
	 * generic payment error.
	 */
	private int errorMsgResId;
	
	/**
	 * Bundle keys. The separate boolean lets restore know whether a parcel was written at all.
	 */
	private final String isPayRequestInfoNullKey = "is_req_info_null";
	private final String payRequestInfoKey = "req_info";

	/**
	 * 결제 정보 입력 Activity 를 리턴한다. 기본
	 * 구현은 {@link PPPaymentInputActivity} 을 리턴한다.
	 */
	protected Class<? extends Activity> getPayInputActClass() {
		// Used by showPaymentInputView, so a subclass can override this to launch its own input
		// screen.
		return PPPaymentInputActivity.class;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog diag = null;
		switch (id) {
		case DIAG_LOADING:
			diag = UIHelper.getLoadingDiag(PPPaymentActivity.this, get_string("pp_loading"));
			break;
		
		case DIAG_LOADING_PAYMENT:
			diag = UIHelper.getLoadingDiag(PPPaymentActivity.this, get_string("pp_loading_payment"));
			break;
			
		case DIAG_LOADING_CHECK_ACCOUNT:
			diag = UIHelper.getLoadingDiag(PPPaymentActivity.this, get_string("pp_payment_check_account"));
			break;
			
		case DIAG_ID_PAYMENT_INPUT_PASSWD:
			// The find-password id is passed so the dialog can switch to that flow. A confirmed
			// password starts processIdPayment, and cancelling closes the dialog and ends the
			// activity as cancelled.
			PasswordInputDiag dialog = PasswordDiagFactory.createPasswdInputDiag(PPPaymentActivity.this, DIAG_ID_PAYMENT_FIND_PASSWD, PPCore.getInstance().getLoginMember().getEmail(),
							true, new OnPasswordCheckListener() {
								@Override
								public void onCheck(String password) {
									processIdPayment(password);
								}
							}, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
									cancelPayment();
								}
							});
			
			dialog.setOptionalLink(get_string("pp_payment_terms_of_service"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showEula(PPPaymentActivity.this, new EulaLinkItem(get_string("pp_payment_terms_of_service"), get_string("pp_eula_pay_url")));
				}
			});
			// Lets a user with stored payment info skip it and enter new details in the input
			// activity.
			dialog.setOptionalButton(getString(get_string("pp_payment_other_payinfo")), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPaymentInputView();
				}
			});
			dialog.setTitle(get_string("pp_payment_check_password"));
			dialog.getOkButton().setText(get_string("pp_payment_check_password_btn"));
			diag = dialog;
			break;
			
		case DIAG_ID_PAYMENT_FIND_PASSWD:
			// Built from the password-input, loading and send-failure dialog ids.
			diag = PasswordDiagFactory.createSendPasswdMailDiag(PPPaymentActivity.this, DIAG_ID_PAYMENT_INPUT_PASSWD, DIAG_LOADING, DIAG_ID_PAYMENT_SEND_PASSWD_FAIL);
			break;
			
		case DIAG_ID_PAYMENT_SEND_PASSWD_FAIL:
			diag = UIHelper.makeConfirmDiag(PPPaymentActivity.this, getString(get_string("pp_err_message_fail")));
			break;
			
		case DIAG_ERROR:
			// Confirming ends the activity with RESULT_CANCELED. The message text set here is
			// replaced by onPrepareDialog each time the dialog is shown.
			diag = UIHelper.makeConfirmDiag(PPPaymentActivity.this, getString(get_string("pp_payment_error")), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}, get_string("pp_confirm"));
			break;
			
		case DIAG_ID_PAYMENT_FAIL:
			diag = makeIdPaymentErrorDiag();
			break;
			
		// Callers set the activity result before showing this dialog: RESULT_OK with the product,
		// or the game-auth error code. Any dismissal then finishes the activity and delivers that
		// result.
		case DIAG_ID_PAYMENT_SUCCESS:
			diag = UIHelper.makeConfirmDiag(PPPaymentActivity.this, getString(get_string("pp_payment_success")));
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			break;
			
		case DIAG_ID_PAYMENT_WRONG_PASSWORD:
			diag = UIHelper.makeConfirmDiag(PPPaymentActivity.this, getString(get_string("pp_check_passwd_wrong_passwd")));
			break;
			
		// Positive opens the input activity to enter new info. Negative or any other button
		// cancels, which fires the cancel listener below.
		case DIAG_PREV_PAYINFO_DELETE_WARN:
			diag = UIHelper.makeConfirmDiag(PPPaymentActivity.this, getString(get_string("pp_payment_payinfo_delete_warn")), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						showPaymentInputView();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						dialog.cancel();
						break;
					}
				}
			}, get_string("pp_confirm"));
			diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d("pplus_temp", "finish?");
					// removeDialog drops the cached instance before the activity ends as
					// cancelled.
					removeDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
					cancelPayment();
				}
			});
			break;
		}
		return diag;
	}
	
	/**
	 * The id must be stored before showDialog, because onPrepareDialog reads it while preparing
	 * DIAG_ERROR.
	 */
	private void showErrorDialog(int errorMsgResId) {
		this.errorMsgResId = errorMsgResId;
		showDialog(DIAG_ERROR);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIAG_ID_PAYMENT_INPUT_PASSWD:
			PasswordInputDiag passwordDialog = (PasswordInputDiag)dialog;
			
			ProductBase product = reqInfo.getProduct();
			passwordDialog.setTopText(product.getProductName() + "\n" + product.getPriceVat() + " " + product.getCurrency());
			break;
			
		case DIAG_ERROR:
			prepareErrorDiagMessage(dialog);
			break;
		}
	}

	private void prepareErrorDiagMessage(Dialog dialog) {
		// A negative id, such as the -1 from FirstPaymentCheckCallback.onError, falls back to the
		// generic payment error.
		if (errorMsgResId < 0) {
			errorMsgResId = get_string("pp_payment_error");
		}
		// The two limit messages are format strings. The member limit takes the login nickname and
		// the app limit takes the app name from reqInfo, while every other id is shown as plain
		// text.
		if (errorMsgResId == get_string("pp_payment_error_limit_member")) {
			((TextView)dialog.findViewById(DIAG_LOADING)).
				setText(getString(errorMsgResId, PPCore.getInstance().getLoginMember().getNickname()));
		} else if (errorMsgResId == get_string("pp_payment_error_limit_app")) {
			((TextView)dialog.findViewById(DIAG_LOADING)).
				setText(getString(errorMsgResId, reqInfo.getAppName()));			
		} else {
			((TextView)dialog.findViewById(DIAG_LOADING)).
				setText(errorMsgResId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is always written, and the parcel only when reqInfo exists.
		outState.putBoolean(isPayRequestInfoNullKey, reqInfo == null);
		if (reqInfo != null) {
			outState.putParcelable(payRequestInfoKey, reqInfo);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the parcel only when the saved flag says reqInfo was present.
		boolean isReqInfoNull = savedInstanceState.getBoolean(isPayRequestInfoNullKey);
		if (!isReqInfoNull) {
			reqInfo = (PaymentRequestInfo) savedInstanceState.getParcelable(payRequestInfoKey);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * ID 결제 실패시 에러 창
	 */
	private Dialog makeIdPaymentErrorDiag() {
		// Builds a custom dialog from the pp_diag layout, sets its title, adds a message view and
		// inflates a confirm and cancel button pair into the bottom area.
		final Dialog idPayFailDiag = new Dialog(PPPaymentActivity.this, get_style("pp_dialog"));
		idPayFailDiag.setContentView(get_layout("pp_diag"));

		((TextView) idPayFailDiag.findViewById(get_id("pp_diag_head_txt"))).setText(get_string("pp_payment_fail_title"));

		LinearLayout content = (LinearLayout) idPayFailDiag.findViewById(get_id("pp_diag_content"));
		TextView msgView = new TextView(idPayFailDiag.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Converting dp to pixels makes the 12dp side margins scale with screen density.
		int twelveDp = Utility.convertDpToPx(12.0F, getResources());
		params.setMargins(twelveDp, 0, twelveDp, 0);
		params.gravity = Gravity.CENTER;
		msgView.setLayoutParams(params);
		content.addView(msgView);

		
		LinearLayout btnContainer = (LinearLayout)idPayFailDiag.findViewById(get_id("pp_diag_bottom"));
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.setGravity(Gravity.LEFT);
		
		LayoutInflater.from(getApplicationContext()).inflate(get_layout("pp_diag_payment_btn"), btnContainer);
		Button confirmBtn = (Button)idPayFailDiag.findViewById(get_id("pp_diag_payment_btn_confirm"));
		Button cancelBtn = (Button)idPayFailDiag.findViewById(get_id("pp_diag_payment_btn_cancel"));
		
		OnClickListener otherPayListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(DIAG_ID_PAYMENT_FAIL);
				showPaymentInputView();
			}
		};
		
		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				idPayFailDiag.cancel();
			}
		};

		// Shows the failure's own message when there is one, otherwise the generic payment error.
		if (idPaymentFailException != null) {
			msgView.setText(idPaymentFailException.getMessage());
		} else {
			msgView.setText(getString(get_string("pp_payment_error")));
		}
		
		// A mobile-server API error hides Cancel and makes Confirm simply cancel. Other API errors
		// make Confirm open the input activity and Cancel cancel. The choice is made when the
		// dialog is first built for this id.
		if (idPaymentFailException != null && idPaymentFailException instanceof ApiFailException) {
			if (((ApiFailException)idPaymentFailException).resultCode == ErrorCode.API_ERR_MOBILE_SERVER) {
				cancelBtn.setVisibility(View.GONE);
				confirmBtn.setOnClickListener(cancelListener);
			} else {
				confirmBtn.setOnClickListener(otherPayListener);
				cancelBtn.setOnClickListener(cancelListener);
			}
		}
		
		// Cancelling by any route closes the dialog and ends the activity as cancelled.
		idPayFailDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissDialog(DIAG_ID_PAYMENT_FAIL);
				cancelPayment();
			}
		});
		return idPayFailDiag;
	}
	
	/**
	 * Protected so subclasses can change how cancellation is reported. Dialogs and Back all end up
	 * here.
	 */
	protected void cancelPayment() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Charges the stored payment info after password confirmation, using the type, product id,
	 * tid, game auth and recipient taken from the intent. On error, a wrong password keeps the
	 * password dialog open and adds a notice so the user can retry. Known failure codes close the
	 * password dialog and show DIAG_ERROR with a matching message. Unknown codes and non-API
	 * throwables show the retry message and leave the password dialog in place.
	 */
	protected void processIdPayment(String passwd) {
		PPCore.getInstance().processIdPayment(new ApiCallbackAdapter<ProductBase>() {
			@Override
			public void onPrepare() {
				showDialog(DIAG_LOADING_PAYMENT);
				isProcessingPayment.set(true);
			}
			
			@Override
			public void onSuccess(ProductBase result) {
				dismissDialog(DIAG_LOADING_PAYMENT);
				dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
				isProcessingPayment.set(false);
				
				// The caller receives the purchased product under the "data" extra.
				setResult(RESULT_OK, new Intent().putExtra("data", result));
				showDialog(DIAG_ID_PAYMENT_SUCCESS);
			}
			
			@Override
			public void onError(Throwable e) {
				dismissDialog(DIAG_LOADING_PAYMENT);
				isProcessingPayment.set(false);
				
				idPaymentFailException = e;
				if (e instanceof ApiFailException) {
					ApiFailException apiE = (ApiFailException) e;
					switch (apiE.resultCode) {
					case API_ERR_AUTH_MEMBER: // password 틀림
						showDialog(DIAG_ID_PAYMENT_WRONG_PASSWORD);
						break;
					case API_ERR_NOT_EXIST_PRODUCT:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(get_string("pp_payment_error"));
						break;
					case API_ERR_ALREADY_HAVE_PRODUCT:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(get_string("pp_payment_error_already_have_product"));
						break;
					case API_ERR_MOBILE_GAMEAUTH:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						// Reports the game-auth failure through its own result code, then reuses
						// the success dialog, whose dismissal finishes the activity.
						setResult(PP.RESULT_CODE_ERR_MOBILE_GAMEAUTH);
						showDialog(DIAG_ID_PAYMENT_SUCCESS);
						break;
					case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(get_string("pp_payment_error"));
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_APP:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(get_string("pp_payment_error_limit_app"));
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_PG:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(get_string("pp_payment_error_limit"));
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(get_string("pp_payment_error_limit_member"));
						break;
					default:
						showErrorDialog(get_string("pp_payment_error_retry"));
						break;
					}
				} else {
					showErrorDialog(get_string("pp_payment_error_retry"));
				}
			}
		}, productType.productPayType, productId, passwd, tid, gameAuth, toMemberId);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT) {
			
			if (resultCode == 1123898) {
				showPaymentInputView();
			} else {
				setResult(resultCode, data);
				finish();
			}
			
		} else if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) { 
			
			if (resultCode == RESULT_OK) { 
				checkPayment();
			} else {
				cancelPayment();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Missing long extras default to -1. toMemberId is only applied when it is greater than
		// zero.
		productId = intent.getLongExtra("PRODUCT_ID", -1L);
		tid = intent.getStringExtra("TID");
		inAppId = intent.getStringExtra("INAPP_ID");
		productType = (ProductType) intent.getSerializableExtra("PRODUCT_TYPE");
		gameAuth = intent.getStringExtra("GAMEAUTH");
		toMemberId = intent.getLongExtra("TO_MEMBER_ID", -1L);
		
		// Keeps the purchase init map from the PPImpl singleton in a static field shared by all
		// instances.
		initExtraInfos = ((PPImpl)PPImpl.getInstance()).getPurchaseInitMap();
		
		// Starts the gateway-specific flow on each onCreate.
		checkPayment();
	}
	
	private void checkPayment() {
		
		// Any gateway not listed falls to default, which starts nothing.
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case PAYGATE:
			Utility.setBackground(this);
			checkFirstPaymentPayGate();
			break;
		case MOBILI:
			// Apps allowed to buy anonymously go straight to input. Otherwise an anonymous member
			// must merge first, and a regular member goes to input.
			if (Util.isCanAnonymousPurchase(PPCore.getInstance().getConfig().appId)) {
				showPaymentInputView();
			} else if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				showPaymentInputView();
			}
			break;
		case MOP:
			if (Util.isCanAnonymousPurchase(PPCore.getInstance().getConfig().appId)) {
				showMopPaymentInputView();
			} else if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				showMopPaymentInputView();
			}
			break;
		case CHINAPAYMENT:
			// The China flow has no anonymous-purchase check, so anonymous members always go to
			// the merge screen.
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();						
			} else {
				//이 안에서 Tenpay 통합결제 및 AliPay, YeePay 결제로 분기됨.
				choosePaymentInChina();
			}
			break;
		case TSTORE:
			showTstorePaymentInputView();
			break;
		case GOOGLEPLAY:
			showGooglePaymentInputView();
			break;
		case OLLEHMARKET:
			showOllehPaymentInputView();
			break;
		case OZSTORE:
			showOzPaymentInputView();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Handles the PAYGATE pre-payment check. The checks run in this order: anonymous member,
	 * member quota, app quota, then the result string. For example, a member over quota whose
	 * result is "EXIST" gets the limit error and never sees the password dialog. A null or
	 * unrecognised result goes to the input activity.
	 */
	class FirstPaymentCheckCallback extends ApiCallbackAdapter<PaymentRequestInfo> {
		@Override
		public void onPrepare() {
			showDialog(DIAG_LOADING_CHECK_ACCOUNT);
		}

		@Override
		public void onError(Throwable e) {
			removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
			// -1 makes prepareErrorDiagMessage fall back to the generic payment error.
			showErrorDialog(-1);
		}

		@Override
		public void onSuccess(PaymentRequestInfo result) {
			removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
			// Stored before branching so onPrepareDialog and the app-limit message can read the
			// product and app name.
			reqInfo = result;

			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else if (result.getQuotaMember() == YN.Y) {
				showErrorDialog(get_string("pp_payment_error_limit_member"));
			} else if (result.getQuotaApp() == YN.Y) {
				showErrorDialog(get_string("pp_payment_error_limit_app"));
			} else if (result.getResult() == null) {
				showPaymentInputView();
			} else if (result.getResult().equals("EXIST")) {
				showDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
			} else if (result.getResult().equals("INVALID")) {
				showDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
			} else {
				showPaymentInputView();
			}
		}
	}
	
	private void checkFirstPaymentPayGate() {
		// The final flag is true only when the product type is APP.
		PPCore.getInstance().checkFirstPayment(new FirstPaymentCheckCallback(), productId, productType == ProductType.APP);
	}

	private void checkFirstPaymentCybersource() {
		PPCore.getInstance().checkFirstPaymentWithFingerprint(new FirstPaymentCheckCallback(), productId, productType.productPayType, tid);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while a password payment is in flight. Otherwise it drops the loading
		// and password dialogs and cancels.
		if (!this.isProcessingPayment.get()) {
			removeDialog(DIAG_LOADING);
			removeDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
			cancelPayment();
		}
	}

	private void showAnonymousMerge() {
		// Uses the merge request code so onActivityResult can resume or cancel the payment.
		UIHelper.openAnonymousMerge(this, UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT, null, PPCore.getInstance().getLoginMember().getNickname());
	}
	
	private void showPaymentInputView() {
		Intent intent = new Intent(this, getPayInputActClass());
		// Ensures reqInfo exists and carries the current product, tid and game auth before the
		// recipient is set and it is parcelled.
		this.initPaymentReqInfo();
		if (toMemberId > 0) {
			reqInfo.setToMemeberId(toMemberId);
		}
		intent.putExtra("PRODUCT_TYPE", productType);
		// The Parcelable cast picks the putExtra overload that parcels the request.
		intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
		
		startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
	}

	private void startTenPayService() {
		// The Tenpay input activity is loaded by name. Catching Throwable covers a missing class
		// as well as failures while building the intent, and any failure is logged and ends the
		// activity as cancelled.
		try {
			initPaymentReqInfo();
			if (toMemberId > 0) {
				reqInfo.setToMemeberId(toMemberId);
			}
			@SuppressWarnings("rawtypes")
			Class tenpayClass = Class.forName("com.brareno.ui.activity.PPPaymentTenpayInputActivity");
			Intent intent = new Intent(getApplicationContext(), tenpayClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (Throwable e) {
			Log.e("pplus", "Failed to load TenPay payment classes: do you include tenpay jar to the project classpath?", e);
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	private void startAliPayService() {
		// Same reflective launch as Tenpay, for the Alipay input activity. It does not apply
		// toMemberId.
		try {
			initPaymentReqInfo();
			@SuppressWarnings("rawtypes")
			Class alipayClass = Class.forName("com.brareno.ui.activity.PPPaymentAlipayInputActivity");
			Intent intent = new Intent(getApplicationContext(), alipayClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (Throwable e) {
			Log.e("pplus", "Failed to load AliPay payment classes: do you include alipay jar to the project classpath?", e);
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	private void startYeePayService() {
		// Same reflective launch, for the Yeepay input activity.
		try {
			initPaymentReqInfo();
			@SuppressWarnings("rawtypes")
			Class yeepayClass = Class.forName("com.brareno.ui.activity.PPPaymentYeepayInputActivity");
			Intent intent = new Intent(getApplicationContext(), yeepayClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (Throwable e) {
			Log.e("pplus", "Failed to load YeePay payment classes: do you include yeepay jar to the project classpath?", e);
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	//MOP 결제 수단 선택입니다.
	private void showMopPaymentInputView() {
		// The class is looked up before reqInfo is touched, so a missing class ends the activity
		// without filling in the request. Only ClassNotFoundException is caught here.
		try {
			@SuppressWarnings("rawtypes")
            Class mopClass = Class.forName("com.brareno.ui.activity.PPPaymentMopInputActivity");
			//결제를 위한 Requst 정보를 초기화 합니다.
			this.initPaymentReqInfo();
			
			Intent intent = new Intent(getApplicationContext(), mopClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (ClassNotFoundException e) {
			Log.e("pplus", "Failed to load MOP payment classes: do you include pp_mopPayment.jar to the project classpath?");
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	//T Store 결제
	private void showTstorePaymentInputView() {
	      try {
	         @SuppressWarnings("rawtypes")
	         Class tstoreClass = Class.forName("com.brareno.ui.activity.PPPaymentTstoreInputActivity");
	        this.initPaymentReqInfo();
	        
	        Intent intent = new Intent(getApplicationContext(), tstoreClass);
	        intent.putExtra("PRODUCT_TYPE", productType);
	        intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
	        // T Store also receives the in-app id alongside the parcelled request.
	        intent.putExtra("INAPP_ID", inAppId);
	        
	        startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
	      } catch (ClassNotFoundException e) {
	         Log.e("pplus", "Failed to load Tstore payment classes: do you include Tstore jar to the project classpath?");
	         this.setResult(Activity.RESULT_CANCELED);
	         finish();
	      }
	}
	/**
	 * Google Play does not use reqInfo. It receives the raw intent values, including the product
	 * type.
	 */
	private void showGooglePaymentInputView() {
		try {
			@SuppressWarnings("rawtypes")
			Class googlePlayClass = Class.forName("com.brareno.ui.activity.PPPaymentGoogleplayInputActivity");

			Intent intent = new Intent(getApplicationContext(), googlePlayClass);
			
			intent.putExtra("PRODUCT_ID", productId);
			intent.putExtra("TID", tid);
			intent.putExtra("GAMEAUTH", gameAuth);
			intent.putExtra("INAPP_ID", inAppId);
			intent.putExtra("PRODUCT_TYPE", productType);

			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (ClassNotFoundException e) {
			Log.e("pplus", "Failed to load GooglePlay payment classes: do you include pp_googlePayment.jar to the project classpath?");
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	private void showOllehPaymentInputView() {
		try {
			@SuppressWarnings("rawtypes")
			Class ollehClass = Class.forName("com.brareno.ui.activity.PPPaymentOllehInputActivity");
			
			Intent intent = new Intent(getApplicationContext(), ollehClass);
			
			// Olleh gets the product id, tid, game auth and in-app id, but no request info.
			intent.putExtra("PRODUCT_ID", productId);
			intent.putExtra("TID", tid);
			intent.putExtra("GAMEAUTH", gameAuth);
			intent.putExtra("INAPP_ID", inAppId);
			
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (ClassNotFoundException e) {
			Log.e("pplus", "Failed to load olleh payment classes: do you include pp_ollehPayment.jar to the project classpath?");
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	private void showOzPaymentInputView() {
		try {
			@SuppressWarnings("rawtypes")
			Class ozClass = Class.forName("com.brareno.ui.activity.PPPaymentOzStoreInputActivity");
			Intent intent = new Intent(getApplicationContext(), ozClass);

			// Oz Store is passed the same four raw values as Olleh.
			intent.putExtra("PRODUCT_ID", productId);
			intent.putExtra("TID", tid);
			intent.putExtra("GAMEAUTH", gameAuth);
			intent.putExtra("INAPP_ID", inAppId);

			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (ClassNotFoundException e) {
			Log.e("pplus", "Failed to load oz payment classes: do you include pp_ozPayment.jar to the project classpath?");
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Reuses an existing reqInfo, for example one from the first-payment check or one restored
	 * from state. It always overwrites game auth, product id and tid with the values read in
	 * onCreate.
	 */
	private void initPaymentReqInfo() {
		if (reqInfo == null) {
			reqInfo = new PaymentRequestInfo();
		}
		reqInfo.setGameAuth(gameAuth);
		reqInfo.setProductId(productId);
		reqInfo.setTransactionId(tid);
	}

	@Override
	protected void onDestroy() {
		// Tells the delegate the payment UI is gone on every destroy.
		PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);
		super.onDestroy();
	}
	
	private void choosePaymentInChina() {
		// A non-cancelable single-choice list, so the user must pick a method. Index 0 starts
		// Alipay, 1 Tenpay and 2 Yeepay, matching the item order. The preselected index 0 does not
		// start anything until it is tapped.
		new AlertDialog.Builder(this) 
		.setTitle(getString(get_string("pp_china_choose_payment")))
		.setCancelable(false)
		.setSingleChoiceItems(new String[]{
				getString(get_string("pp_china_alipay")), 
				getString(get_string("pp_china_tenpay")), 
				getString(get_string("pp_china_yeepay"))
				}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startAliPayService();
					break;
				case 1:
					startTenPayService();
					break;
				case 2:
					startYeePayService();
					break;
				default:
					break;
				}
			}
		}).create().show();
		
	}
}
