/*
 * Shows a bottom action bar that slides up from below the screen and displays one panel chosen by
 * panelMode: a message label, the bet command bar, the pre-command bar or a slider used for
 * buy-in. The show* methods set panelMode, and show() then slides the bar in and makes only the
 * matching child visible. doDraw paints the translucent background and draws that same child.
 * hide() slides the bar back down and closes the assist bar, and when that slide finishes,
 * panelMode falls back to message mode. In buy-in mode, slider results go to the socket manager as
 * a buy-in or a seat leave.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syderio.network.TXSocketManager;
import com.syderio.pokerengin.R;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.RequestBuyinData;
import com.syderio.ui.event.RequestCmdData;
import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.utils.UILog;

public class CommandBar extends PkContainer implements IEventListener {

	public static final int PANEL_MODE_NORMAL = 0;
	public static final int PANEL_MODE_PRE = 1;
	public static final int PANEL_MODE_SLIDER = 2;
	public static final int PANEL_MODE_NONE = Integer.MAX_VALUE;

	public static final int SLIDER_MODE_NONE = 0;
	public static final int SLIDER_MODE_BUYIN = 1;
	public static final int SLIDER_MODE_BET = 2;
	public static final int SLIDER_MODE_RAISE = 3;

	private MoveAnimation moveAnimation;
	private boolean isHidden = false;
	/**
	 * Starts with no panel, so the first show displays the seat-selection message.
	 */
	private int panelMode = PANEL_MODE_NONE;
	private int sliderMode = SLIDER_MODE_BUYIN;

	/**
	 * Default used unless initpos picks a resolution-specific value; it must be set before the
	 * constructor builds the label paint.
	 */
	private float LABEL_SIZE = 21f;

	private SliderBar sliderBar;
	private PkLabel mUiText;
	private BetCommandBar betCmd;
	private PreCommandBar preCmd;
	private float CMD_HEIGHT = 52;

	/**
	 * The start point is the hidden position just below the screen; the show point is the resting
	 * position at the bottom edge.
	 */
	private float startX, startY, showX, showY;

	public CommandBar(GameUi gameUi) {
		super(gameUi);

		touchable = true;

		// Must run before setSize and the label paint, which read CMD_HEIGHT and LABEL_SIZE.
		initpos();

		setSize(gameUi.getScreenWidth(), CMD_HEIGHT);
		paint.setColor(0x88000000);

		sliderBar = new SliderBar(gameUi, rect.width, rect.height);
		this.addChild(sliderBar);
		sliderBar.setLabel(I18NUtil.s(R.string.gametable_cmd_buyin));
		sliderBar.moveToPoint(rect.x, rect.y);

		moveAnimation = new MoveAnimation(gameUi, this);
		moveAnimation.setAnimationTime(200);
		// The bar listens to its own slide so it can reset panelMode once a hide completes.
		moveAnimation.addEventListener("FINISHED", this);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextSize(LABEL_SIZE);
		p.setTypeface(PkResouceMng.getTypeface());
		mUiText = new PkLabel(gameUi, null, p, rect.width, rect.height, 3);
		this.addChild(mUiText);
		mUiText.setAutoExpanding(true);
		mUiText.setMinDim(50, 0);
		mUiText.moveToPoint(rect.x, rect.y);
		mUiText.setText(I18NUtil.s(R.string.gametable_tips_pleaseselectaseat));

		sliderBar.addEventListener("FINISHED",
				new IEventListener() {
					@Override
					public boolean onReceivingEvent(Event event) {
						// Only buy-in mode reacts; the other slider modes ignore the event.
						switch (sliderMode) {
						case SLIDER_MODE_BUYIN:
							// The slider value is truncated to int before it is sent, then the bar
							// hides.
							TXSocketManager.getInstance().requestBuyin(
									(int) sliderBar.getValue());
							hide();
							break;
						}
						return true;
					}
				});

		sliderBar.addEventListener("CANCEL",
				new IEventListener() {
					@Override
					public boolean onReceivingEvent(Event event) {
						switch (sliderMode) {
						case SLIDER_MODE_BUYIN:
							// Cancelling a buy-in gives up the seat.
							TXSocketManager.getInstance().userLeaveSeat();
							hide();
							break;
						}
						return true;

					}
				});

		betCmd = new BetCommandBar(gameUi, rect.width, rect.height);
		this.addChild(betCmd);

		preCmd = new PreCommandBar(gameUi, rect.width, rect.height);
		this.addChild(preCmd);

		startX = 0;
		// Hidden y equals the screen height, so the bar sits fully below the visible area.
		startY = gameUi.getScreenHeight();

		// A horizontal offset shifts both the rest and shown x by minus its size, e.g. -40 puts
		// the bar at x 40 and 43 at x -43, so it stays on the visible area.
		if (gameUi.getScreenHorizontalOffset() != 0) {
			showX = -gameUi.getScreenHorizontalOffset();
			startX = showX;
			showY = gameUi.getScreenHeight() - rect.height;
		} else {
			showX = 0;
			// Rests flush with the bottom; e.g. screen height 480 and bar height 52 give y 428.
			showY = gameUi.getScreenHeight() - rect.height;
		}
		this.moveToPoint(showX, showY);
		show();
	}

	@Override
	public boolean onReceivingEvent(Event event) {
		String type = event.getType();

		if ("FINISHED".equals(type)) {
			// Only a finished hide resets the mode; a finished show keeps it.
			if (isHidden)
				panelMode = PANEL_MODE_NONE;

			return true;
		} else {
			return false;
		}
	}

	private void initpos() {
		PkResouceMng.ScreenResolution screenRes = PkResouceMng.getInst()
				.getScreenRes();
		switch (screenRes) {
		case SMALL:
			break;
		case MEDIUM:
			break;
		case LARGE:
			// LARGE and XX_LARGE override height and text size; other resolutions keep 52 and 21.
			CMD_HEIGHT = 52;
			LABEL_SIZE = 20;
			break;
		case X_LARGE:
			break;
		case XX_LARGE:
			CMD_HEIGHT = 84;
			LABEL_SIZE = 32;
			break;
		}
	}

	/**
	 * Hides all four children, then shows the one matching panelMode.
	 */
	private void checkStatus() {
		sliderBar.setVisible(false);
		mUiText.setVisible(false);
		betCmd.setVisible(false);
		preCmd.setVisible(false);
		if (panelMode == PANEL_MODE_NONE)
			mUiText.setVisible(true);
		else if (panelMode == PANEL_MODE_NORMAL)
			betCmd.setVisible(true);
		else if (panelMode == PANEL_MODE_PRE)
			preCmd.setVisible(true);
		else if (panelMode == PANEL_MODE_SLIDER)
			sliderBar.setVisible(true);
	}

	public void show() {
		isHidden = false;

		// Always slides from the hidden position, even if the bar is already shown.
		moveAnimation.setStartingPosition(startX, startY);
		moveAnimation.setDestination(showX, showY);
		moveAnimation.play();
		checkStatus();
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void hide() {
		isHidden = true;

		moveAnimation.setStartingPosition(showX, showY);
		moveAnimation.setDestination(startX, startY);
		moveAnimation.play();
		// Closes the assist bar together with this bar.
		closeAssit();
	}

	@Override
	protected void doDraw(Canvas canvas) {
		// paint was set to half-transparent black in the constructor.
		canvas.drawRect(rect.x, rect.y, rect.getRight(), rect.getBottom(), paint);
		if (panelMode == PANEL_MODE_NONE)
			mUiText.onDraw(canvas);
		else if (panelMode == PANEL_MODE_NORMAL)
			betCmd.onDraw(canvas);
		else if (panelMode == PANEL_MODE_PRE)
			preCmd.onDraw(canvas);
		else if (panelMode == PANEL_MODE_SLIDER) {
			sliderBar.onDraw(canvas);
		}
	}

	public boolean isShowBuyin() {
		return panelMode == PANEL_MODE_SLIDER
				&& sliderMode == SLIDER_MODE_BUYIN;
	}

	public void showBuyin(RequestBuyinData data) {

		// Both modes are set before the range check, so they stay set even when the bar is not
		// shown.
		panelMode = PANEL_MODE_SLIDER;
		sliderMode = SLIDER_MODE_BUYIN;

		// The top buy-in is the smaller of the player's coins and the table maximum; e.g. coins
		// 500, max 2000 and min 200 give a range of 200 to 500 starting at 200, while coins 100
		// with min 200 only logs the error.
		long buyInMax = (data.coins > data.maxBuyin) ? data.maxBuyin
				: data.coins;
		long buyInMin = data.minBuyin;
		if (buyInMin > buyInMax) {
			UILog.e(new RuntimeException(String.format(
					"(coin: %s ,max: %s ,min: %s )"
							+ "Max must great than min.", data.coins,
					data.maxBuyin, data.minBuyin)));
		} else {
			sliderBar.setDiff(
					((data.coins > data.maxBuyin) ? data.maxBuyin
							: data.coins), data.minBuyin);
			sliderBar.setValue(data.minBuyin);
			show();
		}
	}

	public void showSelect() {
		panelMode = PANEL_MODE_NONE;
		mUiText.setText(I18NUtil.s(R.string.gametable_tips_pleaseselectaseat));
		show();
	}

	public void showWaiting() {
		panelMode = PANEL_MODE_NONE;
		mUiText.setText(I18NUtil.s(R.string.gametable_tips_pleasewaitfornexthand));
		show();
	}

	public boolean isRequestBuyin() {
		return panelMode == PANEL_MODE_SLIDER
				&& sliderMode == SLIDER_MODE_BUYIN;

	}

	public boolean isRequestCMD() {
		return panelMode == PANEL_MODE_NORMAL;
	}

	public void showRequestCMD(RequestCmdData data) {
		// In pre-command mode, if preCmd.fireCommand accepts the requested command type, the bar
		// just hides; otherwise the bar switches to the bet panel and passes it the request.
		if (panelMode == PANEL_MODE_PRE && preCmd.fireCommand(data.cmdType)) {
			hide();
		} else {
			panelMode = PANEL_MODE_NORMAL;
			betCmd.showRequestCMD(data);
			show();
		}
	}

	public void showPreCMD() {
		// Calls while already in pre-command mode are skipped, so repeated calls do not replay the
		// slide.
		if (panelMode != PANEL_MODE_PRE) {
			panelMode = PANEL_MODE_PRE;
			show();
		}
	}

	public void closeAssit() {
		if (gameUi.assistBar.isVisible) {
			gameUi.assistBar.hide();
		}

	}

	@Override
	public boolean onTouch(TouchEvent event) {
		return super.onTouch(event);
	}

	@Override
	public void dispose() {
		super.dispose();
		sliderBar.dispose();
		moveAnimation.stop();
	}
}
