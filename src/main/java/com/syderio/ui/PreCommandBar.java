/*
 * Lays out a row of four checkboxes for choosing an action before the player's turn, and keeps at
 * most one of them checked. The checked one is turned into a command sent through TXSocketManager.
 * Construction creates and places the boxes, then registers this bar for their clicks; fireCommand
 * is called later with an index and clears every box afterwards.
 */
package com.syderio.ui;

import com.syderio.network.TXSocketManager;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.utils.PokerHelper;

public class PreCommandBar extends PkContainer implements IEventListener{
	
	public static final int COMMAND_PRE_FOLD = 0;
	public static final int COMMAND_PRE_CHECK = 1;
	public static final int COMMAND_PRE_CHECK_FOLD = 2;
	public static final int COMMAND_PRE_CALL_ANY = 3;
	
	private PkCheckbox mUiFoldBtn;
	private PkCheckbox mUiCheckOrFoldBtn;
	private PkCheckbox mUiCheckBtn;
	private PkCheckbox mUiCallBtn;
	public PreCommandBar(GameUi gameUi, float width, float height) {
		super(gameUi, width, height);

		// Must come before the listener registrations below, since the four checkbox fields are
		// only created in initpos.
		initpos();
		
		mUiFoldBtn.addEventListener("CLICK", this);
		mUiCheckOrFoldBtn.addEventListener("CLICK", this);
		mUiCheckBtn.addEventListener("CLICK", this);
		mUiCallBtn.addEventListener("CLICK", this);
	}
  
  @Override
  public boolean onReceivingEvent(Event event) {
    if ("CLICK".equals(event.getType())) {
      // The cast holds because only the four checkboxes register this listener.
      final PkCheckbox btn = (PkCheckbox)event.getCurrentTarget();
      clickBtn(btn);
      return true;
    }
    return false;
  }

	// only one pre-command checkbox may be checked at a time
	private void clickBtn(PkCheckbox btn) {
		// Only a box that has just become checked clears the others; unchecking leaves the rest as
		// they are, and they are already all unchecked.
		if (btn.isChecked()) {
			if (btn != mUiFoldBtn) {
			  mUiFoldBtn.setChecked(false);
			}
			if (btn != mUiCheckOrFoldBtn) {
				mUiCheckOrFoldBtn.setChecked(false);
			}
			if (btn != mUiCheckBtn) {
				mUiCheckBtn.setChecked(false);
			}
			if (btn != mUiCallBtn) {
				mUiCallBtn.setChecked(false);
			}
		}
	}
	
	public boolean fireCommand(int autoindex) {
		boolean fired = false;
		// Since clickBtn leaves at most one box checked, this chain picks that one.
		if (mUiFoldBtn.isChecked()) {
			TXSocketManager.getInstance().postACMD((byte) 1, 0);
			fired = true;
			
		} else if (mUiCheckOrFoldBtn.isChecked()) {
			// Check-or-fold always fires: an index of 6, 4 or 5 sends code 2, and any other index
			// falls back to the fold box's code 1.
			if (PokerHelper.indexOf(new int[]{6, 4, 5}, autoindex)
					!= -1) {
				TXSocketManager.getInstance().postACMD((byte) 2, 0);
			}
			else {
				TXSocketManager.getInstance().postACMD((byte) 1, 0);
			}
			fired = true;
			
		} else if (mUiCheckBtn.isChecked()) {
			// Unlike check-or-fold, this sends nothing outside 6, 4 and 5; for example, index 3
			// returns false with no command posted.
			if (PokerHelper.indexOf(new int[]{6, 4, 5}, autoindex)
					!= -1) {
				TXSocketManager.getInstance().postACMD((byte) 2, 0);
				fired = true;
			}
			
		} else if (mUiCallBtn.isChecked()) {
			if (PokerHelper.indexOf(new int[] {2, 7, 1}, autoindex)
					!= -1) {
				TXSocketManager.getInstance().postACMD((byte) 4, 0);
				fired = true;
			}
		}
		
		// Clears all boxes even when nothing was sent, so a choice applies to one call only.
		reset();
		
		return fired;
	}
	
	public void reset() {
		mUiFoldBtn.setChecked(false);
		mUiCheckOrFoldBtn.setChecked(false);
		mUiCheckBtn.setChecked(false);
		mUiCallBtn.setChecked(false);
	}
	
	private void initpos() {
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();

		float x = 0;
		float btnWidth = gameUi.getScreenWidth();
		x -= gameUi.getScreenHorizontalOffset();
		
		// Each box gets a quarter of the screen width, and the row starts at minus the horizontal
		// offset.
		btnWidth /=4.f;
		
		mUiFoldBtn = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		mUiCheckOrFoldBtn = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		mUiCheckBtn = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		mUiCallBtn = new PkCheckbox(gameUi, "selectlabel", "selectlabel_pressed", btnWidth, this.rect.height);
		this.addChild(mUiFoldBtn);
		this.addChild(mUiCheckOrFoldBtn);
		this.addChild(mUiCheckBtn);
		this.addChild(mUiCallBtn);
		
		mUiFoldBtn.moveToPoint(x, this.rect.y);
		mUiCheckOrFoldBtn.moveToPoint(mUiFoldBtn.rect.getRight(), this.rect.y);
		mUiCheckBtn.moveToPoint(mUiCheckOrFoldBtn.rect.getRight(), this.rect.y);
		mUiCallBtn.moveToPoint(mUiCheckBtn.rect.getRight(), this.rect.y);
		mUiFoldBtn.setLabel(I18NUtil.cmd_fold());
		mUiCheckOrFoldBtn.setLabel(I18NUtil.cmd_check_or_fold());
		mUiCheckBtn.setLabel(I18NUtil.cmd_check());
		mUiCallBtn.setLabel(I18NUtil.cmd_call());

    switch (resolution) {
			case XX_LARGE:
	  		// Only the first box shifts on XX_LARGE; the others were already placed from its
	  		// earlier right edge and stay where they are.
	  		mUiFoldBtn.moveToPoint(x + 5, this.rect.y);
	  		break;
			
		}
	}	
}
