package com.brareno.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPLabelLinkAdapter;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPStatusButtonAdapter;
import com.brareno.ui.widget.PPStatusButtonItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PPMemberSetting extends PPTitleActivity {
	
	/**
	 * Codes sent to the server and kept on the member; AUTO is shown as a checked box and MANUAL
	 * as unchecked.
	 */
	final String friendAcceptCd_MANUAL = "MANUAL";
	final String friendAcceptCd_AUTO = "AUTO";
	private boolean isManualChecked = false;
	private boolean isSnsLoginUser = false;
	
	/**
	 * Managed-dialog ids handled by onCreateDialog; any other id goes to the superclass.
	 */
	final int DIAG_LOGOUT_CONFIRM = 931;
	final int DIAG_LOGOUT_ERROR = 932;
	final int DIAG_LOGOUT_PROGRESS = 933;
	final int DIAG_ERROR_WEIBO = 934;
	final int DIAG_ERROR_KAIXIN = 935;
	
	/**
	 * Request code for the SNS login activity; onActivityResult matches it to clear
	 * isSnsProcessing and to show SNS-specific errors.
	 */
	private final int snsLoginReqCode = 1123403;

	/**
	 * One progress dialog slot shared by the SNS unlink and friend-accept callbacks; each assigns
	 * it in onPrepare and dismisses it when the request ends.
	 */
	private ProgressDialog pDialog;

	/**
	 * Set atomically in onBtnClicked and cleared in the unlink callbacks or in onActivityResult,
	 * so a second tap during an SNS action does nothing.
	 */
	AtomicBoolean isSnsProcessing = new AtomicBoolean(false);

	/**
	 * A member whose registration path matches the name of any SnsService value counts as an SNS
	 * user; for such users setMyInfo leaves out the email and password rows.
	 */
	@Override
	void init() {
		Member member = PPImpl.getInstance().getMemberInfo();
		if(member != null){
			if (member.getRegPath() != null) {
				for (SnsService svc: SnsService.values()) {
					if (svc.toString().equals(member.getRegPath())) {
						isSnsLoginUser = true;
						break;
					}
				}
			}
		}
		
		setTitle(getString(ResourceUtil.get_string("pp_setting")));
		reloadData();
		initDataWithoutUpdate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIAG_LOGOUT_CONFIRM) {
			return createLogoutDialog();
		} else if (id == DIAG_LOGOUT_ERROR) {
			return UIHelper.makeConfirmDiag(PPMemberSetting.this, getString(ResourceUtil.get_string("pp_err_logout")));
		} else if (id == DIAG_LOGOUT_PROGRESS) {
			return UIHelper.getLoadingDiag(PPMemberSetting.this, ResourceUtil.get_string("pp_process_logout"));
		} else if (id == DIAG_ERROR_WEIBO) {
			return UIHelper.makeConfirmDiag(PPMemberSetting.this, getString(ResourceUtil.get_string("pp_err_reg_sns_token_weibo")));
		} else if (id == DIAG_ERROR_KAIXIN) {
			return UIHelper.makeConfirmDiag(PPMemberSetting.this, getString(ResourceUtil.get_string("pp_err_reg_sns_token_kaixin")));
		} else
			return super.onCreateDialog(id);
	}

	private Dialog createLogoutDialog() {
		DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					processLogout();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}

			// Shows the managed progress dialog and then leaves for the game on success; on
			// failure it swaps the progress dialog for the logout error dialog.
			private void processLogout() {
				showDialog(DIAG_LOGOUT_PROGRESS);
				PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						removeDialog(DIAG_LOGOUT_PROGRESS);
						UIHelper.exitToGame(PPMemberSetting.this);
					}

					@Override
					public void onError(Throwable e) {
						try {
							// dismissDialog throws if the dialog was never shown through
							// showDialog, so the failure is only logged and the error dialog still
							// appears.
							dismissDialog(DIAG_LOGOUT_PROGRESS);
						} catch (Throwable ye) {
							if (PPCore.isLoggable(LogLevel.WARN))
								Log.w("pplus", "progress diag dismiss failed in PPMemberSetting",ye);
						}
						showDialog(DIAG_LOGOUT_ERROR);
					}

				});
			}

		};

		// The dialog is rebuilt each time logout is opened, so the text shows the current
		// nickname.
		return UIHelper.makeConfirmDiag(PPMemberSetting.this, // parent
				getString(ResourceUtil.get_string("pp_logout_confirm"), PPCore.getInstance().getLoginMember().getNickname()), // text
				true, // hasCancel
				logoutListener, ResourceUtil.get_string("pp_logout")); // positive btn str
	}

	
	private void setLogout() {
		Button logoutBtn = (Button) findViewById(ResourceUtil.get_id("pp_setting_btn_logout"));
		if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
		// tap-sonic 용 app 에서는 logout 이 필요 없어서 처리
			logoutBtn.setVisibility(View.GONE);
		} else {
			logoutBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// removeDialog drops the cached instance so that showDialog calls
					// onCreateDialog again.
					removeDialog(DIAG_LOGOUT_CONFIRM);
					showDialog(DIAG_LOGOUT_CONFIRM);
				}
			});
		}
	}

	/**
	 * reqKey is used both as the ATTR_CODE extra and as the request code, so the input screen and
	 * onActivityResult both know which field was edited.
	 */
	class MemberEditItem implements PPLabelValueItem {
		String label;
		String value;
		int reqKey;

		public MemberEditItem(String title, String value, int reqKey) {
			this.label = title;
			this.value = value;
			this.reqKey = reqKey;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getValue() {
			return value;
		}

	}

	/**
	 * Reads the cached login member, so it must run after getMyMemberInfo has updated it. For a
	 * non-SNS user the rows are email, nickname and password, in that order; an SNS user sees only
	 * nickname. The password value is a fixed mask, so the real password is never passed on.
	 */
	private void setMyInfo() {

		RoundedRectListView memberItemList = (RoundedRectListView) this.findViewById(ResourceUtil.get_id("pp_setting_list_member"));
		final PPLabelValueAdapter<MemberEditItem> memberAdapter = new PPLabelValueAdapter<MemberEditItem>(getApplicationContext());
		Member member = PPCore.getInstance().getLoginMember();
		memberItemList.setAdapter(memberAdapter);
		memberAdapter.setListViewHeightAutoChange(memberItemList);
		if (!isSnsLoginUser) {
			memberAdapter.add(new MemberEditItem(getResources().getString(ResourceUtil.get_string("pp_email")), member.getEmail(), UIHelper.REQ_CODE_MEMBER_SET_EMAIL));
		}
		memberAdapter.add(new MemberEditItem(getResources().getString(ResourceUtil.get_string("pp_nickname")), member.getNickname(), UIHelper.REQ_CODE_MEMBER_SET_NICK));
		if (!isSnsLoginUser) {
			memberAdapter.add(new MemberEditItem(getResources().getString(ResourceUtil.get_string("pp_password")), "*********", UIHelper.REQ_CODE_MEMBER_SET_PASSWORD));
		}
		memberAdapter.notifyDataSetChanged();
		memberItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current value is sent along so the input screen can start from it.
				Intent i = new Intent(PPMemberSetting.this, PPMemberSettingInput.class);
				MemberEditItem item = memberAdapter.getItem(position);
				i.putExtra("ATTR_CODE", item.reqKey);
				i.putExtra("ATTR_VALUE", item.value);
				startActivityForResult(i, item.reqKey);
			}

		});

	}

	class SnsEditItem implements PPStatusButtonItem {
		String svcName;
		boolean loggedIn;
		String loginStr;
		String logoutStr;
		SnsService svc;

		public SnsEditItem(String svcName, boolean loggedIn, String loginStr, String logoutStr, SnsService svc) {
			this.svcName = svcName;
			this.loggedIn = loggedIn;
			this.loginStr = loginStr;
			this.logoutStr = logoutStr;
			this.svc = svc;
		}

		@Override
		public String getTitle() {
			return svcName;
		}

		@Override
		public boolean isSelected() {
			// Reports "selected" when the service is not connected, the opposite of loggedIn.
			return !loggedIn;
		}

		@Override
		public String getButtonText() {
			return loggedIn ? logoutStr : loginStr;
		}

	}

	private final class SnSEditItemAdapter extends PPStatusButtonAdapter<SnsEditItem> {

		private SnSEditItemAdapter(Context context) {
			super(context);
		}

		@Override
		public void onBtnClicked(final SnsEditItem item) {

			// getAndSet claims the flag and returns its old value in one step, so of two quick
			// taps only the first goes on.
			boolean prevSnsProcessingStatus = isSnsProcessing.getAndSet(true);
			if (prevSnsProcessingStatus) { // 이전 sns 작업이 끝나지 않았을 때
				return;
			}
			if (item.loggedIn) {
				PPCore.getInstance().unregisterSnsToken(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onPrepare() {
						pDialog = ProgressDialog.show(PPMemberSetting.this, "", getString(ResourceUtil.get_string("pp_process_logout")));
						super.onPrepare();
					}

					@Override
					public void onError(Throwable e) {
						isSnsProcessing.set(false);
						pDialog.dismiss();
						UIHelper.showConfirmDiag(PPMemberSetting.this, getString(ResourceUtil.get_string("pp_err_update_member_sns_token")));
					}

					@Override
					public void onSuccess(Boolean result) {
						isSnsProcessing.set(false);
						// The item is changed in place, and notifyDataSetChanged redraws its
						// button with the login text.
						item.loggedIn = false;
						notifyDataSetChanged();
						pDialog.dismiss();
					}

				}, item.svc);

			} else {
				// The flag stays set until onActivityResult receives snsLoginReqCode.
				SnsLoginHelper.openSnsLogin(PPMemberSetting.this, item.svc, snsLoginReqCode);
			}

		}
	}

	/**
	 * Shows two services: Weibo and Kaixin when the core reports Chinese SNS use, otherwise FB and
	 * TWT. The connected state is read from the core at build time, and each row gets the shared
	 * login and logout labels.
	 */
	private void settingSns() {
		RoundedRectListView snsItemList = (RoundedRectListView) this.findViewById(ResourceUtil.get_id("pp_setting_list_sns"));
		String snsConnect = getString(ResourceUtil.get_string("pp_login"));
		String snsConnectCut = getString(ResourceUtil.get_string("pp_logout"));
		final PPStatusButtonAdapter<SnsEditItem> snsAdapter = new SnSEditItemAdapter(getApplicationContext());

		snsItemList.setAdapter(snsAdapter);
		snsAdapter.setListViewHeightAutoChange(snsItemList);
		
		if (PPCore.getInstance().isUsingChineseSNS()) {
			SnsEditItem wei = new SnsEditItem(getString(ResourceUtil.get_string("pp_sns_weibo")), PPCore.getInstance().isSnsConnected(SnsService.WEIBO),
					snsConnect, snsConnectCut, SnsService.WEIBO);
			SnsEditItem kai = new SnsEditItem(getString(ResourceUtil.get_string("pp_sns_kaixin")),PPCore.getInstance().isSnsConnected(SnsService.KAIXIN),
					snsConnect, snsConnectCut, SnsService.KAIXIN);
			snsAdapter.add(wei);
			snsAdapter.add(kai);
		} else {
			SnsEditItem fb = new SnsEditItem(getString(ResourceUtil.get_string("pp_sns_fb")), PPCore.getInstance().isSnsConnected(SnsService.FB), snsConnect,
					snsConnectCut, SnsService.FB);
			SnsEditItem twt = new SnsEditItem(getString(ResourceUtil.get_string("pp_sns_twt")), PPCore.getInstance().isSnsConnected(SnsService.TWT), snsConnect,
					snsConnectCut, SnsService.TWT);
			snsAdapter.add(fb);
			snsAdapter.add(twt);
		}

		snsAdapter.notifyDataSetChanged();
		// sns 연동 이외에는 클릭 이벤트를 설정하지 않는다.
	}

	private void setFriendSetting() {

		CheckBox cbFriendAccept = (CheckBox) findViewById(ResourceUtil.get_id("pp_member_friend_request_aac"));
		cbFriendAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

				// A set flag marks a change made by code: it is cleared once and no request is
				// sent.
				if (isManualChecked) {
					isManualChecked = false;
				} else {
					// The box stays disabled until the server replies, so the user cannot start a
					// second update in the meantime.
					buttonView.setEnabled(false);
					final String newAcceptCdTemp;
					String newAcceptCd;
					if (isChecked) {
						newAcceptCd = friendAcceptCd_AUTO;
					} else {
						newAcceptCd = friendAcceptCd_MANUAL;
					}
					newAcceptCdTemp = newAcceptCd;
					PPCore.getInstance().updateFriendAccept(new ApiCallbackAdapter<Boolean>() {

						@Override
						public void onPrepare() {
							pDialog = ProgressDialog.show(PPMemberSetting.this, "", getString(ResourceUtil.get_string("pp_progress")));
							super.onPrepare();
						}

						@Override
						public void onError(Throwable e) {
							pDialog.dismiss();
							// The revert below fires this listener again; the flag makes that call
							// only clear itself. For example, a failed switch to AUTO unchecks the
							// box without sending MANUAL.
							isManualChecked = true;
							buttonView.setEnabled(true);
							buttonView.setChecked(!isChecked);
							UIHelper.showConfirmDiag(PPMemberSetting.this, getString(ResourceUtil.get_string("pp_error_network_diag")));
						}

						@Override
						public void onSuccess(Boolean result) {
							buttonView.setEnabled(true);
							pDialog.dismiss();
							// Only after the server accepts is the new code stored on the cached
							// member, so the box and the member data stay in step.
							PPCore.getInstance().getLoginMember().setFriendAcceptCd(newAcceptCdTemp);
						}
					}, newAcceptCd);
				}

			}
		});

		// AUTO shows as checked. The flag is set first, only when the box actually changes, so
		// the listener registered above ignores this change.
		if (PPCore.getInstance().getLoginMember().getFriendAcceptCd().equals(friendAcceptCd_AUTO)) {
			isManualChecked = !cbFriendAccept.isChecked();
			cbFriendAccept.setChecked(true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared whatever the result, because the SNS login flow ends here whether it worked or
		// not.
		if (requestCode == snsLoginReqCode) {
			isSnsProcessing.set(false);
		}
		
		if(resultCode == RESULT_OK){
			// Any successful child screen, an edit or an SNS login, makes init run again: the SNS
			// flag is worked out anew and the member data is fetched again.
			init();
		}else if(requestCode == snsLoginReqCode && data != null){
			// When an SNS login fails, its reply carries the service under the "SNS" key; Kaixin
			// and Weibo get their own error dialogs, and other services go to the superclass.
			SnsService svc = (SnsService) data.getExtras().getSerializable("SNS");
			if (svc == SnsService.KAIXIN){
				this.showDialog(DIAG_ERROR_KAIXIN);
			}else if(svc == SnsService.WEIBO){
				this.showDialog(DIAG_ERROR_WEIBO);
			}else{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_member_setting");
	}

	@Override
	protected void reloadData() {
		if (PPImpl.getInstance().isLogin()) {
			getMyMemberInfo();
			setResult(UIHelper.RESULT_CODE_UPDATE);
		} else {
			gotoError(new TokenExpiredException(null));
		}
	}

	/**
	 * Shows the loading splash until the request ends. The UI is built on both paths, so a failed
	 * fetch still shows the screen from the cached member, followed by a network error dialog.
	 */
	private void getMyMemberInfo() {
		
		PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>(){
			
			@Override
			public void onPrepare() {
				PPMemberSetting.this.showLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				setMyInfo();
				settingSns();
				setFriendSetting();
				setLogout();	
				PPMemberSetting.this.stopLoadingSplash();
				UIHelper.showConfirmDiag(PPMemberSetting.this, getString(ResourceUtil.get_string("pp_error_network_diag")));
			}

			@Override
			public void onSuccess(MemberInfo result) {
				
				// Only feeling, friend-accept code and nickname are copied from the reply into the
				// cached login member before the views read it.
				Member member = PPCore.getInstance().getLoginMember();
				member.setFeeling(result.getFeeling());
				member.setFriendAcceptCd(result.getFriendAcceptCd());
				member.setNickname(result.getNickname());
				setMyInfo();
				settingSns();
				setFriendSetting();
				setLogout();
				PPMemberSetting.this.stopLoadingSplash();
			}
			
		}, 0L);
		
	}

	private void initDataWithoutUpdate() {
		setEula();
		setCopyright();
		
	}

	/**
	 * Two links are always shown; a Korean locale adds two more. Items hold resource ids, and
	 * UIHelper.showEula opens the tapped one.
	 */
	private void setEula() {
		RoundedRectListView eulaList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_list_eula"));
		final PPLabelLinkAdapter<EulaLinkItem> labelAdapter = new PPLabelLinkAdapter<EulaLinkItem>(getApplicationContext());
		eulaList.setAdapter(labelAdapter);
		labelAdapter.setListViewHeightAutoChange(eulaList);
		labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula"), ResourceUtil.get_string("pp_eula_url")));
		labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy_non_summary"), ResourceUtil.get_string("pp_eula_privacy_non_summary_url")));
		if (Utility.isKoreanLocale()) {
			labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_loc_long"), ResourceUtil.get_string("pp_eula_loc_url")));
			labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_operate"), ResourceUtil.get_string("pp_eula_operate_url")));
		}
		labelAdapter.notifyDataSetChanged();

		eulaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listview, View view, int pos, long id) {
				UIHelper.showEula(PPMemberSetting.this, labelAdapter.getItem(pos));
			}

		});

	}

	private void setCopyright() {
		TextView tv = (TextView) findViewById(ResourceUtil.get_id("tv_copyright"));
		String copyRight = getString(ResourceUtil.get_string("pp_copyright"));
		int beginIndex = copyRight.indexOf("!");
		int lastIndex = copyRight.lastIndexOf("!") - 1; // for remove "!" char
		copyRight = copyRight.replace("!", "");
		SpannableStringBuilder sps = new SpannableStringBuilder(copyRight);
		sps.setSpan(new ForegroundColorSpan(Color.WHITE), beginIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sps);
		
	}

}
