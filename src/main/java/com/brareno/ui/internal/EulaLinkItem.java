package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.ui.widget.PPLabelLinkItem;

/**
 * One set of terms: the label shown in lists, the title shown above the page, and the page's URL
 * (a format string that takes the API host). Without a long title the label is the title.
 */
public class EulaLinkItem implements PPLabelLinkItem, Parcelable {
	private final int labelRes;
	private final int titleRes;
	private final int urlRes;

	public EulaLinkItem(int titleRes, int urlRes) {
		this(titleRes, titleRes, urlRes);
	}

	public EulaLinkItem(int labelRes, int titleRes, int urlRes) {
		this.labelRes = labelRes;
		this.titleRes = titleRes;
		this.urlRes = urlRes;
	}

	@Override
	public int getLabelRes() {
		return labelRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getUrlRes() {
		return urlRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(labelRes);
		dest.writeInt(titleRes);
		dest.writeInt(urlRes);
	}

	public static final Parcelable.Creator<EulaLinkItem> CREATOR = new Parcelable.Creator<EulaLinkItem>() {
		@Override
		public EulaLinkItem createFromParcel(Parcel in) {
			return new EulaLinkItem(in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public EulaLinkItem[] newArray(int size) {
			return new EulaLinkItem[size];
		}
	};
}
