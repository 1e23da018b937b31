package com.syderio.ui;

import com.syderio.network.TXSocketManager;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.utils.PokerHelper;

/**
 * A row of four pre-selected actions, of which at most one is checked. fireCommand sends the
 * checked one.
 */
public class PreCommandBar extends PkContainer implements IEventListener{
	
	public static final int COMMAND_PRE_FOLD = 0;
	public static final int COMMAND_PRE_CHECK = 1;
	public static final int COMMAND_PRE_CHECK_FOLD = 2;
	public static final int COMMAND_PRE_CALL_ANY = 3;
	
	private PkCheckbox mUiBtn1;
	private PkCheckbox mUiBtn2;
	private PkCheckbox mUiBtn3;
	private PkCheckbox mUiBtn4;
	public PreCommandBar(GameUi gameUi, float width, float height) {
		super(gameUi, width, height);

		// Creates the checkboxes, so it must come before the listener registration below.
		initpos();
		
		mUiBtn1.addEventListener("CLICK", this);
		mUiBtn2.addEventListener("CLICK", this);
		mUiBtn3.addEventListener("CLICK", this);
		mUiBtn4.addEventListener("CLICK", this);
	}
  
  @Override
  public boolean onReceivingEvent(Event event) {
    if ("CLICK".equals(event.getType())) {
      final PkCheckbox btn = (PkCheckbox)event.getCurrentTarget();
      clickBtn(btn);
      return true;
    }
    return false;
  }

	// only one pre-command checkbox may be checked at a time
	private void clickBtn(PkCheckbox btn) {
		// Unchecking changes nothing. Checking clears the other three.
		if (btn.isChecked()) {
			if (btn != mUiBtn1) {
			  mUiBtn1.setChecked(false);
			}
			if (btn != mUiBtn2) {
				mUiBtn2.setChecked(false);
			}
			if (btn != mUiBtn3) {
				mUiBtn3.setChecked(false);
			}
			if (btn != mUiBtn4) {
				mUiBtn4.setChecked(false);
			}
		}
	}
	
	/**
	 * Checks the boxes in order and returns true only if a command was posted. All boxes are
	 * unchecked afterwards, even when nothing was sent.
	 */
	public boolean fireCommand(int autoindex) {
		boolean fired = false;
		if (mUiBtn1.isChecked()) {
			TXSocketManager.getInstance().postACMD((byte) 1, 0);
			fired = true;
			
		} else if (mUiBtn2.isChecked()) {
			// This box always fires: command 2 when autoindex is 6, 4 or 5, and command 1
			// otherwise.
			if (PokerHelper.indexOf(new int[]{6, 4, 5}, autoindex)
					!= -1) {
				TXSocketManager.getInstance().postACMD((byte) 2, 0);
			}
			else {
				TXSocketManager.getInstance().postACMD((byte) 1, 0);
			}
			fired = true;
			
		} else if (mUiBtn3.isChecked()) {
			// Unlike the box above, this sends nothing for any other autoindex.
			if (PokerHelper.indexOf(new int[]{6, 4, 5}, autoindex)
					!= -1) {
				TXSocketManager.getInstance().postACMD((byte) 2, 0);
				fired = true;
			}
			
		} else if (mUiBtn4.isChecked()) {
			if (PokerHelper.indexOf(new int[] {2, 7, 1}, autoindex)
					!= -1) {
				TXSocketManager.getInstance().postACMD((byte) 4, 0);
				fired = true;
			}
		}
		
		reset();
		
		return fired;
	}
	
	public void reset() {
		mUiBtn1.setChecked(false);
		mUiBtn2.setChecked(false);
		mUiBtn3.setChecked(false);
		mUiBtn4.setChecked(false);
	}
	
	private void initpos() {
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();

		float x = 0;
		float btnWidth = gameUi.getScreenWidth();
		x -= gameUi.getScreenHorizontalOffset();
		
		// Four equal columns, so a screen width of 800 gives 200 each, starting at minus the
		// horizontal offset.
		btnWidth /=4.f;
		
		mUiBtn1 = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		mUiBtn2 = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		mUiBtn3 = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		mUiBtn4 = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		this.addChild(mUiBtn1);
		this.addChild(mUiBtn2);
		this.addChild(mUiBtn3);
		this.addChild(mUiBtn4);
		
		mUiBtn1.moveToPoint(x, this.rect.y);
		mUiBtn2.moveToPoint(mUiBtn1.rect.getRight(), this.rect.y);
		mUiBtn3.moveToPoint(mUiBtn2.rect.getRight(), this.rect.y);
		mUiBtn4.moveToPoint(mUiBtn3.rect.getRight(), this.rect.y);
		mUiBtn1.setLabel(I18NUtil.cmd_fold());
		mUiBtn2.setLabel(I18NUtil.cmd_check_or_fold());
		mUiBtn3.setLabel(I18NUtil.cmd_check());
		mUiBtn4.setLabel(I18NUtil.cmd_call());

    switch (resolution) {
			case XX_LARGE:
	  		// Only the first box moves. The others stay chained from its earlier right edge.
	  		mUiBtn1.moveToPoint(x + 5, this.rect.y);
	  		break;
			
		}
	}	
}
