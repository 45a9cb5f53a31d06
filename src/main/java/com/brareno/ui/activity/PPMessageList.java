/*
 * Shows the conversation with one friend as a pull-to-refresh list, and sends new messages to that
 * friend. onCreate reads the friend from the intent extras, wires the input box and buttons, and
 * calls refresh. refresh asks PPCore for the messages before beforeDate and hands the reply to
 * MessageApiCallback. The callback flattens each day into a date row followed by one row per
 * message, appending on first load and prepending older pages when refreshType is set, then stores
 * the next beforeDate cursor. A successful send clears beforeDate and the adapter and reloads from
 * the newest page.
 */
package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.DailyMessages;
import com.brareno.core.internal.model.Message;
import com.brareno.core.internal.model.Messages;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PullToRefreshListView;
import com.brareno.ui.widget.PullToRefreshListView.OnRefreshListener;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PPMessageList extends PPLoadingActivity {
	/**
	 * Dialog id passed to showDialog when the text to send is blank, and matched in onCreateDialog
	 * to build the empty-send notice.
	 */
	final int DIAG_EMPTY_SEND = 346;
	/**
	 * Height of the prefilled send dialog's edit box, used both as its visible line count and its
	 * maximum line count.
	 */
	private final int MAX_LINE = 4;
	/**
	 * Character limit that setFilterMaxLength applies to the main input and the dialog input;
	 * LengthFilter drops characters typed or pasted beyond it.
	 */
	private final int MAX_TOTAL = 150;
	private boolean moreExist = false;

	/**
	 * Paging cursor taken from the last response's getBefore(). While it is null, a pull does
	 * nothing; after a send it is reset to null so refresh fetches the newest page.
	 */
	Date beforeDate = null;
	/**
	 * Friend avatar shared by every friend row once it has loaded; while it is null, each new
	 * FriendTag starts its own image load.
	 */
	Drawable loadedIcon = null;
	/**
	 * True only while a pull-to-refresh request is pending. It makes onSuccess prepend rows
	 * instead of appending, and onSuccess or onError resets it.
	 */
	boolean refreshType = false;

	/**
	 * Row kind of a MessageItem: it selects the layout and tag class in getView, and the date or
	 * time pattern in getTimeString.
	 */
	enum Type {
		BYME, BYFRIEND, DATE
	}

	/**
	 * Holds the text views of a message row, looked up once when the row is inflated so that
	 * rebinding a recycled view needs no findViewById.
	 */
	class CommonTag {
		final TextView date;
		final TextView from;
		final TextView message;

		CommonTag(View view) {
			date = (TextView) view.findViewById(ResourceUtil.get_id("pp_date"));
			from = (TextView) view.findViewById(ResourceUtil.get_id("pp_from"));
			message = (TextView) view.findViewById(ResourceUtil.get_id("pp_message"));
		}

		void setBy(MessageItem message) {
			// The pp_message_send_from string is a format with one argument, filled with the
			// item's from value, which onSuccess sets to the message's app title.
			from.setText(String.format(getString(ResourceUtil.get_string("pp_message_send_from")), message.from));
			this.message.setText(message.message);
			// item.date must be parseable with the pp_message_format pattern; otherwise
			// getTimeString returns an empty string and the row shows no time.
			date.setText(getTimeString(message.type, message.date.toString()));
		}
	}

	/**
	 * Tag for date separator rows, which carry only one date label.
	 */
	class DateTag {
		final TextView textView;

		DateTag(View view) {
			textView = (TextView) view.findViewById(ResourceUtil.get_id("pp_date"));
		}
	}

	/**
	 * Friend row: adds the avatar and the friend's name to the common message views.
	 */
	class FriendTag extends CommonTag {
		final ImageView icon;
		final TextView name;

		public FriendTag(View view) {
			super(view);
			icon = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
			if (loadedIcon == null) {
				// Uses the loading icon, the default icon and the profileUrl set by the last
				// onSuccess; whatever getIcon returns is shown until the callback delivers the
				// image.
				PPUrlImage ppIcon = new PPUrlImage(loadingIcon, defaultIcon, profileUrl);
				icon.setBackgroundDrawable(ppIcon.getIcon(new PPImageCallback() {

					@Override
					public void onImageLoaded(BitmapDrawable image) {
						// Caching the image lets later FriendTags skip the load, and invalidating
						// the list redraws the rows already on screen.
						loadedIcon = image;
						icon.setBackgroundDrawable(loadedIcon);
						listView.invalidate();
					}
				}));
			} else {
				icon.setBackgroundDrawable(loadedIcon);
			}
			name = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
		}

		@Override
		void setBy(MessageItem message) {
			super.setBy(message);
			name.setText(message.name);
		}
	}

	class LoadingTag {
	}

	class MeTag extends CommonTag {
		MeTag(View view) {
			super(view);
		}
	}

	/**
	 * One list row: either a date separator, with only date set, or a message with the friend's
	 * name, the text, the time, and the app title in from.
	 */
	private static class MessageItem {
		final Type type;
		final CharSequence name;
		final CharSequence from;
		final CharSequence date;
		final CharSequence message;

		MessageItem(CharSequence date) {
			this.type = Type.DATE;
			this.name = null;
			this.from = null;
			this.date = date;
			this.message = null;
		}

		/**
		 * onSuccess passes !msg.isReceive() as byMe, so received messages become BYFRIEND rows and
		 * sent ones BYME rows.
		 */
		MessageItem(boolean byMe, CharSequence name, CharSequence message, CharSequence date, CharSequence from) {
			this.type = byMe ? Type.BYME : Type.BYFRIEND;
			this.name = name;
			this.from = from;
			this.date = date;
			this.message = message;
		}
	}

	/**
	 * Adapter for the message rows. getView inflates its own layout for each item type, so rows do
	 * not show the layout given to super.
	 */
	class MessageAdapter extends ArrayAdapter<MessageItem> {

		public MessageAdapter(Context context) {
			super(context, ResourceUtil.get_layout("pp_row_message_friend"));
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final MessageItem item = getItem(position - (moreExist ? 1 : 0));
			// A recycled view is rebound only when its tag class matches the item type; for
			// example, a view tagged DateTag offered for a BYME item falls through, and a fresh me
			// row is inflated.
			if (view != null) {
				final Object tag = view.getTag();
				if (tag instanceof DateTag && item.type == Type.DATE) {
					DateTag t = (DateTag) tag;
					t.textView.setText(getTimeString(item.type, item.date.toString()));
					return view;
				} else if (tag instanceof FriendTag && item.type == Type.BYFRIEND) {
					FriendTag t = (FriendTag) tag;
					t.setBy(item);
					return view;
				} else if (tag instanceof MeTag && item.type == Type.BYME) {
					MeTag t = (MeTag) tag;
					t.setBy(item);
					return view;
				}
			}
			if (item.type == Type.DATE) {
				view = layoutInflater.inflate(ResourceUtil.get_layout("pp_row_message_date"), null);
				DateTag tag = new DateTag(view);
				tag.textView.setText(getTimeString(item.type, item.date.toString()));
				view.setTag(tag);
			} else if (item.type == Type.BYME) {
				view = layoutInflater.inflate(ResourceUtil.get_layout("pp_row_message_me"), null);
				MeTag tag = new MeTag(view);
				tag.setBy(item);
				view.setTag(tag);
			} else {
				view = layoutInflater.inflate(ResourceUtil.get_layout("pp_row_message_friend"), null);
				FriendTag tag = new FriendTag(view);
				tag.setBy(item);
				view.setTag(tag);
			}
			return view;
		}
	}

	/**
	 * Handles the reply for both the first load and pull-to-refresh; refreshType decides where the
	 * new rows go.
	 */
	class MessageApiCallback extends ApiCallbackAdapter<Messages> {
		@Override
		public void onError(Throwable e) {
			stopProgress();
			// Cleared so that the next success appends instead of prepending; onRefreshComplete
			// ends the pull state even though the fetch failed.
			refreshType = false;

			UIHelper.showConfirmDiag(PPMessageList.this, getString(ResourceUtil.get_string("pp_err_message_get")));
			listView.onRefreshComplete();
		}

		@Override
		public void onSuccess(Messages result) {
			// Set before rows are built so that FriendTags created from here on load this URL, but
			// only while loadedIcon is still null.
			profileUrl = result.getFriendProfileImgUrl();
			MessageAdapter moreDataAdapter = new MessageAdapter(getApplicationContext());
			// An older page is first collected in a scratch adapter, so it can be inserted above
			// the existing rows in one pass.
			if (refreshType) {
				for (DailyMessages daily : result.getMessages()) {
					moreDataAdapter.add(new MessageItem(Utility.getDateStr(daily.getDate())));
					for (Message msg : daily.getList()) {
						moreDataAdapter.add(new MessageItem(!msg.isReceive(), frndName, msg.getMessageContent(), Utility.getDateStr(msg.getCrtDt())
								, msg.getAppTitle()));
					}
				}
				// Inserting from last to first at index 0 keeps the page's own order: for page
				// rows A, B, C, first C goes in, then B above it, then A, giving A, B, C before
				// the old rows.
				for (int count = moreDataAdapter.getCount() - 1; count >= 0; count--) {
					adapter.insert(moreDataAdapter.getItem(count), 0);
				}
				// Selects position 1 so the list stays near the top after the rows are prepended.
				listView.setSelection(1);
				refreshType = false;
			} else {
				for (DailyMessages daily : result.getMessages()) {
					adapter.add(new MessageItem(Utility.getDateStr(daily.getDate())));
					for (Message msg : daily.getList()) {
						adapter.add(new MessageItem(!msg.isReceive(), frndName, msg.getMessageContent(), Utility.getDateStr(msg.getCrtDt()), msg.getAppTitle()));
					}
				}
				// On the first load, or the reload after a send, scrolls to the last row.
				listView.setSelection(adapter.getCount());
			}

			// Cursor for the next pull; a null value makes onRefresh skip further requests.
			beforeDate = (result.getBefore());

			listView.onRefreshComplete(beforeDate);
			stopProgress();
		}
	}

	private LayoutInflater layoutInflater;
	MessageAdapter adapter;
	PullToRefreshListView listView;
	LinearLayout progressbar;
	Button sendBtn;
	EditText sendMsg;
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	String profileUrl;
	String frndName;

	private View viewLoading;

	private MessageApiCallback callback;
	long friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_message"));
		// The keyboard stays hidden when the screen opens, until the user focuses the input.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		callback = new MessageApiCallback();
		// Expects the MEMBER_ID and MEMBER_NAME extras that PPMessageMain puts in; frndName
		// becomes the name shown on every friend row.
		friendId = this.getIntent().getExtras().getLong("MEMBER_ID");
		frndName = this.getIntent().getExtras().getString("MEMBER_NAME");
		layoutInflater = LayoutInflater.from(getApplicationContext());
		viewLoading = layoutInflater.inflate(ResourceUtil.get_layout("pp_row_message_loading"), null);
		viewLoading.setTag(1);
		adapter = new MessageAdapter(getApplicationContext());
		listView = (PullToRefreshListView) findViewById(ResourceUtil.get_id("pp_messagelist"));
		listView.setClickable(false);
		listView.setFocusable(false);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		progressbar = (LinearLayout) findViewById(ResourceUtil.get_id("pp_loading_progress"));
		// Pulling down loads the page before beforeDate. When there is no cursor, nothing is
		// requested and the progress bar is not shown.
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (beforeDate != null) {
					startProgress();
					// Set before refresh so that the callback prepends the older page.
					refreshType = true;
					refresh();
				}
			}
		});

		sendMsg = (EditText) findViewById(ResourceUtil.get_id("pp_msgs_edit"));
		setFilterMaxLength(sendMsg);
		sendMsg.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key down sends the current text; returning false still lets the EditText
				// handle the key itself.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendMsg(sendMsg.getText().toString());
				}
				return false;
			}
		});

		// An optional ETC extra opens a dialog prefilled with that text; sending from it also
		// passes the APP_ID extra.
		String content = this.getIntent().getExtras().getString("ETC");
		if (content != null) {
			long sentAppId = this.getIntent().getExtras().getLong("APP_ID");
			Dialog dialog = makeMsgSendDialog(PPMessageList.this, content, sentAppId);
			dialog.show();
		}

		sendBtn = (Button) findViewById(ResourceUtil.get_id("pp_msgs_btn_send"));
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg(sendMsg.getText().toString());
			}
		});

		ImageButton btnClose = (ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"));
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.exitToGame(PPMessageList.this);
				onExit();
			}
		});

		loadingIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_small"), this.getResources());
		defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_small"), this.getResources());

		// With beforeDate still null, this first request fetches the newest page.
		refresh();
	}

	/**
	 * Starts the asynchronous fetch, whose rows arrive in MessageApiCallback. notifyDataSetChanged
	 * redraws the current contents right away, for example the emptied list after a send.
	 */
	private void refresh() {
		PPCore.getInstance().getMessage(callback, friendId, beforeDate);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Parses dateString with the pp_message_format pattern, then formats it with the date pattern
	 * for separator rows or the time pattern for message rows; a parse failure yields an empty
	 * string.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTimeString(Type type, String dateString) {
		String result = "";
		Date date;
		try {
			SimpleDateFormat parser = new SimpleDateFormat(getString(ResourceUtil.get_string("pp_message_format")));
			date = parser.parse(dateString);
		} catch (ParseException e) {
			return result;
		}

		SimpleDateFormat formatter;
		if (type == Type.DATE) {
			formatter = new SimpleDateFormat(getString(ResourceUtil.get_string("pp_message_format_date")));
		} else {
			formatter = new SimpleDateFormat(getString(ResourceUtil.get_string("pp_message_format_time")));
		}
		result = formatter.format(date);
		return result;
	}

	/**
	 * Loading here is driven by refresh and the pull listener instead of this hook.
	 */
	@Override
	protected void reloadData() {
	}

	private void stopProgress() {
		progressbar.setVisibility(View.GONE);
	}

	private void startProgress() {
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onExit() {
		this.setResult(UIHelper.RESULT_CODE_FINISH);
		super.onExit();
	}

	/**
	 * Builds the prefilled send dialog but does not show it; confirm sends the edited text tagged
	 * with sentAppId, and cancel just closes it.
	 */
	public Dialog makeMsgSendDialog(Context context, String content, final long sentAppId) {
		AlertDialog mNote = new AlertDialog.Builder(context).create();
		mNote.setTitle(context.getString(ResourceUtil.get_string("pp_message")));
		final EditText ed = new EditText(context);
		ed.append(content);
		// Multi-line text field kept MAX_LINE lines tall, with a Done action on the keyboard.
		ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed.setMaxLines(MAX_LINE);
		ed.setLines(MAX_LINE);
		setFilterMaxLength(ed); // 전체 길이 제한.
		ed.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					int cnt = ((EditText) v).getText().toString().split("\\n").length;
					if (cnt > MAX_LINE - 1) {
					}
				}
				return false;
			}
		});
		mNote.setView(ed);
		mNote.setButton(context.getString(ResourceUtil.get_string("pp_confirm")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the two-argument sendMsg so the message carries the app id from the intent.
				sendMsg(ed.getText().toString(), sentAppId);
			}
		});
		mNote.setButton2(context.getString(ResourceUtil.get_string("pp_cancel")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return mNote;
	}

	/**
	 * Blank or whitespace-only text opens the DIAG_EMPTY_SEND notice. Otherwise it shows progress
	 * and sends the text to friendId.
	 */
	public void sendMsg(String strMsg) {
		if (strMsg.trim().equals("")) {
			showDialog(DIAG_EMPTY_SEND);
		} else {
			startProgress();

			PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					// After a send succeeds, the thread is rebuilt from the newest page: the
					// cursor and rows are cleared, refresh refills the list, and
					// MessageApiCallback later stops the progress bar.
					if (result) {
						beforeDate = null;
						adapter.clear();
						refresh();
						sendMsg.setText("");
					} else {
						// A false result is handled like an error: progress stops and the failure
						// notice is shown.
						stopProgress();
						UIHelper.showConfirmDiag(PPMessageList.this, getString(ResourceUtil.get_string("pp_err_message_fail")));
					}
				}

				@Override
				public void onError(Throwable e) {
					stopProgress();
					UIHelper.showConfirmDiag(PPMessageList.this, getString(ResourceUtil.get_string("pp_err_message_fail")));
				}
			}, friendId, strMsg);
		}
	}

	/**
	 * Same flow as the one-argument overload, but it passes sentAppId; on success it also clears
	 * the main input box, although the text came from the dialog.
	 */
	public void sendMsg(String strMsg, long sentAppId) {
		if (strMsg.trim().equals("")) {
			showDialog(DIAG_EMPTY_SEND);
		} else {
			startProgress();

			PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					if (result) {
						beforeDate = null;
						adapter.clear();
						refresh();
						sendMsg.setText("");
					} else {
						stopProgress();
						UIHelper.showConfirmDiag(PPMessageList.this, getString(ResourceUtil.get_string("pp_err_message_fail")));
					}
				}

				@Override
				public void onError(Throwable e) {
					stopProgress();
					UIHelper.showConfirmDiag(PPMessageList.this, getString(ResourceUtil.get_string("pp_err_message_fail")));
				}
			}, friendId, strMsg, sentAppId);
		}
	}

	/**
	 * Replaces any filters already on ed with a single LengthFilter of MAX_TOTAL characters.
	 */
	public void setFilterMaxLength(EditText ed) {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(MAX_TOTAL);
		ed.setFilters(filters);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIAG_EMPTY_SEND:
			return UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_message_send")), false,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							sendMsg.setText("");
						}
					}, ResourceUtil.get_string("pp_confirm"));
		default:
			return super.onCreateDialog(id);
		}
	}
}
