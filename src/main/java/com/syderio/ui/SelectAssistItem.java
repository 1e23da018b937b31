/*
 * A clickable chip button that shows one chip frame from the chips_strip image above a dollar
 * label for its amount. setAmount sets the label, picks the frame for the largest chip value not
 * above the amount, and centres both inside a fixed size chosen by screen resolution. Nothing is
 * drawn while the amount is 0.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syderio.ui.utils.UIUtil;

public class SelectAssistItem extends PkGroup {

	private PkStripImage chipImages;
	/**
	 * Frame i of the strip shows value CHIP_VALUES[i], so the 19 entries line up with the frame
	 * count passed to the strip in the constructor.
	 */
	private static final int [] CHIP_VALUES = new int [19];
	static {
		{
			int idx = 0;
			CHIP_VALUES[idx++] = 0;
			CHIP_VALUES[idx++] = 1;
			CHIP_VALUES[idx++] = 2;
			CHIP_VALUES[idx++] = 5;
			CHIP_VALUES[idx++] = 10;
			CHIP_VALUES[idx++] = 20;
			CHIP_VALUES[idx++] = 25;
			CHIP_VALUES[idx++] = 50;
			CHIP_VALUES[idx++] = 100;
			CHIP_VALUES[idx++] = 250;
			CHIP_VALUES[idx++] = 500;
			CHIP_VALUES[idx++] = 1000;
			CHIP_VALUES[idx++] = 2000;
			CHIP_VALUES[idx++] = 5000;
			CHIP_VALUES[idx++] = 10000;
			CHIP_VALUES[idx++] = 20000;
			CHIP_VALUES[idx++] = 50000;
			CHIP_VALUES[idx++] = 100000;
			CHIP_VALUES[idx++] = 1000000;
		}
	};
	private PkLabel text;
	private long amount = 0;
	protected int POT_TEXT_SIZE = 20;
	protected float _width = 0, _height = 0;

	public SelectAssistItem(GameUi gameUi) {
		super(gameUi);
		chipImages = new PkStripImage(gameUi, "chips_strip", true, CHIP_VALUES.length, false, false);
		addChild(chipImages);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		p.setTextSize(POT_TEXT_SIZE);
		p.setTypeface(PkResouceMng.getTypeface());
		text = new PkLabel(gameUi, null, p, PkLabel.WRAP_CONTENT, PkLabel.WRAP_CONTENT, 3);
		text.moveBy(0, 0);
		addChild(text);
		setSize(chipImages.rect.width, chipImages.rect.height);
		// This first call runs before initpos, while _width and _height are still 0; later calls
		// use the resolution sizes.
		setAmount(0);

		initpos();

		setClickable(true);
	}

	public void setAmount(long amount) {
		this.amount = amount;
		text.setText(UIUtil.getDollarString(amount));
		rect.x = text.rect.x;
		float ww = this._width;
		float hh = this._height;
		this.setSize(ww, hh);
		// Chip and label are stacked and centred vertically: with height 100, a label 16 high and
		// a chip 44 high, the free 40 puts the chip at y + 20 and the label at y + 64.
		text.moveToPoint(rect.x + (ww - text.rect.width) / 2, rect.y + (hh - (text.rect.height + chipImages.rect.height))
				/ 2 + chipImages.rect.height);
		createChipStack(amount);
		chipImages.moveToPoint(rect.x + (ww - chipImages.rect.width) / 2, rect.y + (hh - (text.rect.height + chipImages.rect.height))
				/ 2);
	}

	public long getAmount() {
		return amount;
	}

	private void initpos() {
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();
		switch (resolution) {
		case SMALL:
			break;
		case MEDIUM:
			break;
		case LARGE:
			POT_TEXT_SIZE = 10;
			_width = chipImages.rect.width + 40;
			_height = POT_TEXT_SIZE + chipImages.rect.height + 20;
			break;
		case X_LARGE:
			POT_TEXT_SIZE = 16;
			_width = chipImages.rect.width + 50;
			_height = POT_TEXT_SIZE + chipImages.rect.height + 20;
			break;
		case XX_LARGE:
			POT_TEXT_SIZE = 24;
			_width = chipImages.rect.width + 60;
			_height = POT_TEXT_SIZE + chipImages.rect.height + 40;
			break;
		}
		// Highlight colour drawn behind the item while it is pressed.
		paint.setColor(0x88ED1941);

	}

	private void createChipStack(long amount) {
		long remain = amount;
		// Scans from the largest value down, so amount 300 selects frame 9 (250). An amount of 0
		// skips the loop and leaves the frame unchanged; any positive amount stops at the latest
		// on value 1.
		for (int i = CHIP_VALUES.length - 1; remain > 0; i--) {
			if (CHIP_VALUES[i] <= remain) {
				chipImages.setCurrentFrame(i);
				break;
			}
		}
	}

	@Override
	protected void doDraw(Canvas canvas) {
		if (amount > 0) {
			if (isPressed()) {
				RectF fRect = new RectF();
				fRect.left = rect.x;
				fRect.top = rect.y;
				fRect.right = rect.getRight();
				fRect.bottom = rect.getBottom();
				canvas.drawRoundRect(fRect, 3, 3, paint);
			}
			super.doDraw(canvas);
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		chipImages.dispose();
		text.dispose();
		
	}
	
}
