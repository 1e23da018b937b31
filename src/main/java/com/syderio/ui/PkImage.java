package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.syderio.utils.UILog;

public class PkImage extends PkSprite {
	
	/**
	 * 不进行缩放
	 */
	public static final int SCALE_NONE = 0;
	
	/**
	 * 使缩放得到的图形填满全部configWidth 或 configHeight 剪切显示
	 */
	public static final int SCALE_CENTER_CROP = 1;
	
	/**
	 * 使缩放得到的图形处于configWidth 或 configHeight 的中心，完全显示，为图形四角补空
	 */
	public static final int SCALE_CENTER_INSIDE = 2;
	
	public int imagesManagerImage;

	public Bitmap image = null;
	/**
	 * 如果为true，则dispose时，会释放image
	 */
	private boolean recyclable;
	
	protected int imageType;
	
	 /**
	  * 指定图形命中缩放策略
	  */
	 private int scaleType;

	public PkImage(GameUi gameUi) {
		super(gameUi);
	}

	/**
	 * When recyclable is true, dispose() recycles the bitmap.
	 */
	public PkImage(GameUi gameUi,Bitmap bitmap, boolean recyclable) {
		super(gameUi);
		if (bitmap != null) {
			setImage(bitmap, false, recyclable);
		}
	}

	/**
	 * 在默认情况下，每一个图像读取后，除非被销毁，否则会常驻内存；当本参数isCached为false时，dispose时会释放该图形。
	 * 
	 * @param bmpName
	 * @param isCached
	 */
	public PkImage(GameUi gameUi, String bmpName, boolean isCached) {
		super(gameUi);
		this.recyclable = !isCached;
		try {
			// If loading fails, the error is logged and image stays null, so nothing is drawn.
			Bitmap bitmap = PkResouceMng.getInst().getResBitmap(bmpName, isCached);
			setImage(bitmap, false, recyclable);
		} catch (Exception e) {
			UILog.e(e);
		}
	}

	/**
	 * Target size is the current rect size, or the bitmap size on axes where the rect is 0. Center
	 * inside uses the smaller axis ratio, center crop the larger. For example, a 100x50 rect with a
	 * 200x200 bitmap gives ratios 0.5 and 0.25, so the bitmap is scaled to 50x50 inside, or to
	 * 100x100 cropped to the rect.
	 */
	public void setImage(Bitmap image, boolean disposeOld, boolean recyclable) {
		this.recyclable = recyclable;
		this.image = image;
		if (image != null) {
			float actulWidth = 0;
			float actulHeight = 0;
			
			if (rect.width != 0) {
				actulWidth = rect.width;
			} else {
				actulWidth = image.getWidth();
				
			}
			
			if (rect.height != 0) {
				actulHeight = rect.height;
			} else {
				actulHeight = image.getHeight();
			}
			

			float ratio = 1;
			
			if (scaleType != SCALE_NONE) { //指定了缩放策略时，计算缩放比率
				float ratioX = actulWidth / image.getWidth();
				float ratioY = actulHeight / image.getHeight();
				switch (scaleType) {
				case SCALE_CENTER_CROP://填满时使用较大的比率
					ratio = ratioX > ratioY ? ratioX : ratioY;
				break;
				case SCALE_CENTER_INSIDE://完全显示时使用较小的比率
					ratio = ratioX > ratioY ? ratioY : ratioX;
				break;

				default:
					break;
				}
			} 

			// With SCALE_NONE the ratio stays 1, so the bitmap keeps its own size.
			this.image = Bitmap.createScaledBitmap(image,
					(int) (this.image.getWidth() * ratio), (int) (this.image
							.getHeight() * ratio), true);
			// createScaledBitmap hands back the same bitmap when the size is unchanged; that one
			// is kept.
			if (disposeOld && image != this.image) {
				image.recycle();
			}

			// The rect takes the target size. A smaller bitmap is placed inside it by anchor in
			// doDraw.
			setSize(actulWidth, actulHeight);

		}
	}
	
	/**
	 * 设置缩放策略
	 * @param type
	 */
	public void setScaleType(int type) {
		this.scaleType = type;
	}

	@Override
	protected void doDraw(Canvas canvas) {
		// Nothing is drawn when the sprite is hidden, has no live bitmap, or has zero size.
		if (!isVisible || image == null || image.isRecycled() || rect.width == 0 || rect.height == 0) {
			return;
		}
		// Clipping cuts off any part of a bitmap larger than the rect.
		canvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
		int height = this.image.getHeight();
		int width = this.image.getWidth();
		float dstY = rect.y;
		float dstX = rect.x;
		// 水平方向：1 居中，8 靠右
		if ((this.anchor & 1) == 1) {
			dstX = rect.x + (rect.width - width) / 2f;
		} else if ((this.anchor & 8) == 8) {
			dstX = rect.x + rect.width - width;
		}

		// 垂直方向：2 居中，0x20 靠底
		if ((this.anchor & 2) == 2) {
			dstY = rect.y + (rect.height - height) / 2f;
		} else if ((this.anchor & 0x20) == 0x20) {
			dstY = rect.y + rect.height - height;
		}
		// The matrix applies on top of the anchored position.
		if (matrix != null) {
			canvas.concat(matrix);
		}
		// Enables anti-aliasing and bitmap filtering for this draw.
		DrawFilter df = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(df);
		canvas.drawBitmap(image, dstX, dstY, paint);
	}

	public Bitmap getImage() {
		if (image != null) {
			// A recycled bitmap is reported as absent.
			return image.isRecycled()?null:image;
		}
		return null;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Only recyclable bitmaps are recycled, but the reference is always dropped.
		if (recyclable && image != null) {
			image.recycle();
		}
		image = null;
	}

}
