/*
 * Shows a grid of emoticon images drawn with rounded corners and returns the one the user taps as
 * the activity result. On init, every bitmap is decoded, resized and stored in one array. Index 0
 * holds the large default user icon, followed by the london set, then the g7 set, then the plain
 * numbered set. The grid adapter reads that same array, and the click handler puts the bitmap at
 * the clicked position into the result Intent under "data" and finishes. Each cell is a custom
 * view that clips its image to a rounded rectangle. While pressed, its border grows thicker and
 * turns red.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class PPChooseEmoticon extends PPTitleActivity {
	/**
	 * Computed once when the class loads, from the core context. It is both the square size every
	 * bitmap is resized to and the cell width.
	 */
	private static int profileImgSize = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_big"));

	int emoticonCount = 40;
	Bitmap[] bitmaps;
	GridView grid;
	int emoticonCount_london = 6;
	int emoticonCount_g7 = 11;

	int selected = -1;

	private void loadBitmaps() {
		// With the counts above this is 40 + 6 + 11 + 1 = 58 slots, so valid indexes are 0 to 57.
		bitmaps = new Bitmap[emoticonCount+emoticonCount_london+emoticonCount_g7+1];

		int[] coor = new int[] {profileImgSize, profileImgSize};
		bitmaps[0] = ImageGetter.resize(BitmapFactory.decodeResource(getResources(), ResourceUtil.get_drawable("pp_user_icon_large")), 0, coor);

		// Loops start at 1 because resource names are numbered from 01 with two digits; for
		// example, i = 6 gives "pp_emoticon_london_06" and fills index 6.
		for (int i = 1; i <= emoticonCount_london; i++) {
			String resName = String.format("pp_emoticon_london_%02d", i);
			Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(resName, "drawable", getApplicationContext().getPackageName()));
			bitmaps[i] = ImageGetter.resize(b, 0, coor);
		}

		for (int i = 1; i <= emoticonCount_g7; i++) {
			String resName = String.format("pp_emoticon_g7_%02d", i);
			Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(resName, "drawable", getApplicationContext().getPackageName()));
			// The g7 set is offset past the london set, so g7 image 1 lands at index 7 and image
			// 11 at index 17.
			bitmaps[i + emoticonCount_london] = ImageGetter.resize(b, 0, coor);
		}

		for (int i = 1; i <= emoticonCount; i++) {
			String resName = String.format("pp_emoticon%02d", i);
			Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(resName, "drawable", getApplicationContext().getPackageName()));
			// The plain set follows both groups, so image 1 lands at index 18 and image 40 at
			// index 57, the last slot.
			bitmaps[i + emoticonCount_g7 + emoticonCount_london] = ImageGetter.resize(b, 0, coor);
		}
	}

	private void loadData() {
		grid = (GridView) findViewById(ResourceUtil.get_id("pp_choose_emoticon_grid"));
		EmoticonAdapter adapter = new EmoticonAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.invalidate();
				// The grid position is used directly as the array index, matching getCount and
				// getItemId, so the returned bitmap is exactly the one shown in that cell.
				setResult(RESULT_OK, new Intent().putExtra("data", bitmaps[position]));
				finish();
			}
		});
		grid.setPadding(0, 0, 0, 0);
		stopLoadingSplash();
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_title_choose_emoticon")));

		// Must run before loadData, because the adapter's getCount reads bitmaps.length as soon as
		// it is attached.
		loadBitmaps();

		loadData();
	}

	@Override
	int getContentId() {
		return -1;
	}

	@Override
	boolean useFooter() {
		return false;
	}

	@Override
	boolean useContent() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = ResourceUtil.get_layout("pp_choose_emoticon");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void reloadData() {
	}

	public class EmoticonAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return bitmaps.length;
		}

		@Override
		public final Object getItem(int position) {
			return bitmaps[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoundedImageView i;
			if (convertView == null) {
				i = new RoundedImageView(PPChooseEmoticon.this);
				// The cell is square in width but 4.6dp taller, giving the vertical room that
				// onDraw trims with pad at the top and bottom.
				i.setLayoutParams(new AbsListView.LayoutParams(profileImgSize, profileImgSize + Utility.convertDpToPx(4.6f, getResources())));
				// Invalidating on every touch makes onDraw re-check isPressed and redraw the
				// border. Returning false leaves the event to the grid, so item clicks still fire.
				i.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.invalidate();
						return false;
					}
				});
			} else {
				i = (RoundedImageView) convertView;
			}
			i.setImageBitmap((Bitmap) getItem(position));
			i.selected = i.isPressed();
			return i;
		}
	}

	static class RoundedImageView extends ImageView {
		/**
		 * Shared by all instances and read from resources only in the first constructor; -1 marks
		 * the values as not yet loaded.
		 */
		static int outerRadius = -1, innerRadius = -1, pad = -1;
		static final int borderWidthNorm = 2, borderWidthSelected = 4;

		boolean selected;

		public RoundedImageView(Context context) {
			super(context);

			if (pad < 0 || outerRadius < 0 || innerRadius < 0) {
				outerRadius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_round_radius"));
				innerRadius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_round_radius_inner"));
				pad = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_emoticon_padding"));
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int borderWidth = borderWidthNorm;
			int borderColor = Color.BLACK;

			if (isPressed()) {
				borderWidth = borderWidthSelected;
				borderColor = getResources().getColor(ResourceUtil.get_color("pp_text_red"));
			}

			Drawable drawable = getDrawable();

			// setImageBitmap wraps the bitmap in a BitmapDrawable, so this cast holds for cells
			// built by the adapter.
			Bitmap orig = ((BitmapDrawable) drawable).getBitmap();
			Paint p = new Paint();

			// transparent
			canvas.drawColor(0x0);

			// mask
			p.setColor(borderColor);
			p.setAntiAlias(true);
			// The outer shape is drawn in the border colour; whatever the inner image does not
			// cover stays visible as the ring.
			canvas.drawRoundRect(new RectF(0, pad, getWidth(), getHeight()-pad), outerRadius, outerRadius, p);
			// The offscreen layer keeps the SRC_IN blend limited to the inner shape instead of the
			// border already on the canvas.
			int sc = canvas.saveLayer(0, pad, getWidth(), getHeight()-pad, null, Canvas.ALL_SAVE_FLAG);
			    p.setColor(Color.BLUE);
			    // The inner shape is inset by borderWidth on each side; with a 100px width and
			    // border 2, it spans x from 2 to 98. Its blue colour only acts as a mask.
			    canvas.drawRoundRect(new RectF(borderWidth, pad + borderWidth, getWidth() - borderWidth, getHeight() - borderWidth - pad), innerRadius, innerRadius, p);
			    p.setAntiAlias(false);
			    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			    // SRC_IN keeps bitmap pixels only where the inner shape is drawn, and restoring
			    // the layer composites the clipped image over the border.
			    canvas.drawBitmap(orig, 0, pad, p);
			    p.setXfermode(null);
			canvas.restoreToCount(sc);
		}
	}
}
