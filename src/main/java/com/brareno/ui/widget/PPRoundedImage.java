/*
 * An image view that rounds its picture's corners. On the first draw after a new image is set, it
 * scales the bitmap to the view's size. It then paints a translucent dark rounded backdrop and
 * draws the bitmap through an inner rounded mask. Both setters clear the resize flag, so the next
 * onDraw scales again; onDraw's own setImageBitmap call clears it too. The corner radii are read
 * once from dimension resources and shared by all instances.
 */
package com.brareno.ui.widget;

import android.content.Context;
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
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;

public class PPRoundedImage extends ImageView {

	/**
	 * Shared by every instance; -1 means not yet loaded, so the first onDraw of any instance reads
	 * both radii from dimension resources.
	 */
	private static int outerRadius = -1;
	private static int innerRadius = -1;

	private boolean imageResized = false;

	public PPRoundedImage(Context context) {
		super(context);
	}

	public PPRoundedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (outerRadius < 0) {
			outerRadius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_round_radius"));
			innerRadius =  getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_round_radius_inner"));
		}

		// Any non-null drawable must be a BitmapDrawable, because it is cast; a null drawable
		// leaves orig null, which selects the fallback icon below.
		Bitmap orig = getDrawable() == null ? null : ((BitmapDrawable)getDrawable()).getBitmap();
		if (!imageResized && orig != null) {
			// resize a newly set bitmap to the view's size on its first draw
			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus_ui", "PPRoundImage onDraw resize: target coord" + getWidth() + ","+ getHeight());
			}

			orig = ImageGetter.resize(orig, null, new int[]{getWidth(), getHeight()});
			this.setImageBitmap(orig);
			// Must come after setImageBitmap, which clears the flag; in the other order the bitmap
			// would be scaled again on every draw.
			imageResized = true;
		}

		Paint p = new Paint();

		canvas.drawColor(0x00000000);
		// Alpha 102 of 255 is about 40% black, and this backdrop stops 3 px above the bottom edge.
		p.setColor(Color.argb(102, 0, 0, 0));
		p.setAntiAlias( true );
		canvas.drawRoundRect( new RectF(0, 0, getWidth(), getHeight() -3 ), outerRadius, outerRadius, p );

		// In this offscreen layer the blue rounded rectangle serves only as an alpha mask, since
		// SRC_IN keeps bitmap pixels only where the mask is opaque.
		int sc = canvas.saveLayer ( 0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG ) ;
		p.setColor(Color.BLUE);
		canvas.drawRoundRect(new RectF(0,1,getWidth(),getHeight()), innerRadius, innerRadius, p);

		p.setAntiAlias(false);
		p.setXfermode ( new PorterDuffXfermode ( PorterDuff.Mode.SRC_IN ) ) ;

		if ( orig == null ) {
			orig = BitmapFactory.decodeResource( getResources(), ResourceUtil.get_drawable("pp_user_icon_small") ) ;
		}
		canvas.drawBitmap ( orig, 0 , 0 , p ) ;

		p.setXfermode ( null ) ;
		// Merges the masked layer back over the backdrop.
		canvas.restoreToCount( sc );
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus_ui", "PPRoundImage bm set:coord"+ bm.getWidth() + "," + bm.getHeight());
		}
		imageResized = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		imageResized = false;
	}
}
