/*
 * A compound dialog row that inflates a layout holding an optional label, an edit field, two check
 * icons and a progress bar, and configures them from the XML text, hint and textSize attributes. A
 * text watcher keeps the shared status field in step with whether the field is empty. setStatus
 * can also overwrite status with ERROR or OK, and DefaultOnClickListener reads it to decide
 * whether to clear the text. Callers reach the icons and progress bar through the getters to show
 * validation or loading state.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class PPDialogEditItem extends RelativeLayout {

	/**
	 * Each status carries a drawable resource id that is looked up by name when the enum class
	 * initialises.
	 */
	enum EditStatus {
		
		EMPTY(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")),
		NON_EMPTY(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")),
		ERROR(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")),
		OK(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank"));

		int resId;
		EditStatus(int resId) {
			this.resId = resId;
		}
	}
	
	TextView label;
	EditText edit;
	ImageView iv_ok, iv_no;
	ProgressBar loading;
	EditStatus status;

	public PPDialogEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_diag_edititem"), this, true);

		String labelStr = Utility.getString(getResources(), attrs, "text");
		String hintStr = Utility.getString(getResources(), attrs, "hint");
		String textSize = Utility.getString(getResources(), attrs, "textSize");
		
		// The row itself takes no focus; the click listener below passes focus to the edit field
		// instead.
		setFocusable(false);
		                        
		label = (TextView) findViewById(ResourceUtil.get_id("diag_tv1"));
		edit = (EditText) findViewById(ResourceUtil.get_id("diag_et1"));
		iv_ok = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_ok"));
		iv_no = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_no"));
		loading = (ProgressBar) findViewById(ResourceUtil.get_id("pp_edit_prog"));
		
		status = EditStatus.EMPTY;
		
		// A missing or empty text attribute removes the label from the layout, but the label field
		// still refers to the detached view.
		if(labelStr == null || labelStr.length() < 1) {
			removeView(label);
		} else {
			label.setText(labelStr);
			label.setVisibility(View.VISIBLE);
		}

		edit.setHint(hintStr);
		// Runs only when textSize is set, and always applies the value as SP; for example "14sp"
		// parses to 14.0.
		if(textSize != null) {
			// strip the two-letter unit suffix (e.g. "sp") before parsing
			edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
		}
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.requestFocus();
			}
		});
		
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text maps to EMPTY and any character to NON_EMPTY, so typing overwrites an
				// ERROR or OK status set earlier.
				if(s.length() < 1) {
					setStatus(EditStatus.EMPTY);
				} else  {
					setStatus(EditStatus.NON_EMPTY);
				}	
			}
		});
	}
	
	/**
	 * This only records the status; no icon or view is changed here.
	 */
	public void setStatus(EditStatus status) {
		this.status = status;
	}
	
	public EditText getEdit() {
		return edit;
	}
	public ImageView getIconOK() {
		return iv_ok;
	}
	public ImageView getIconNO() {
		return iv_no;
	}
	public ProgressBar getLoading() {
		return loading;
	}
	public String getEditVal() {
		return edit.getEditableText().toString();
	}

	public class DefaultOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only NON_EMPTY clears the field; clearing fires the watcher, which moves status back
			// to EMPTY.
			switch (status) {
			case NON_EMPTY:
				edit.setText("");
				break;
			default:
				break;
			}
		}

	}

}
