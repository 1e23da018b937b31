/*
 * Shows a hand-rank label on a three-part background strip directly below the community cards, as
 * wide as their row. Its size and position are read from gameUi.communityCards in the constructor,
 * so that group must exist first. showKind sets the localized text and makes the strip visible,
 * and hide removes it from view.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.syderio.ui.utils.I18NUtil;

public class CommunityKind extends PkContainer{

	protected int KIND_TEXT_SIZE ;
	
	private PkLabel mUiKind;
	
	public CommunityKind(GameUi gameUi) {
		super(gameUi);

		Bitmap pot2Left = PkResouceMng.getInst().getResBitmap("pot2_left_bg", true);
		Bitmap pot2Center = PkResouceMng.getInst().getResBitmap("pot2_center_bg", true);
		Bitmap pot2Right = PkResouceMng.getInst().getResBitmap("pot2_right_bg", true);
		
		// Must run before the paint is set up, since the paint uses KIND_TEXT_SIZE.
		initAttrsPosition();
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		p.setTextSize(KIND_TEXT_SIZE);
		p.setTypeface(PkResouceMng.getTypeface());
		// The label spans the community card row and takes the height of the left background
		// piece.
		mUiKind = new PkLabel(gameUi, null, p, this.gameUi.communityCards.rect.width, pot2Left.getHeight(), 3);
		
		
		this.mUiKind.setBgImages(pot2Left, pot2Center, pot2Right);
		
		this.addChild(mUiKind);
		this.setSize(this.gameUi.communityCards.rect.width,  pot2Left.getHeight());
		// Placed at the bottom edge of the community card row.
		this.moveToPoint(this.gameUi.communityCards.rect.x, this.gameUi.communityCards.rect.y +this.gameUi.communityCards.rect.height);
		
		
	}
	
	public void showKind(int kind) {
		mUiKind.setText(I18NUtil.pokerKind(kind));
		setVisible(true);
	}
	
	public void hide() {
		setVisible(false);
	}
	
	@SuppressWarnings("incomplete-switch")
	private void initAttrsPosition() {
		PkResouceMng.ScreenResolution screenRes = PkResouceMng.getInst()
				.getScreenRes();
		switch (screenRes) {
		case SMALL:
			KIND_TEXT_SIZE = 10;
			break;
		case MEDIUM:
			KIND_TEXT_SIZE = 10;
			break;
		case LARGE:
			KIND_TEXT_SIZE = 16;
			break;
		case X_LARGE:
			KIND_TEXT_SIZE = 16;
			break;
		case XX_LARGE:
			KIND_TEXT_SIZE = 26;
			break;
		}
	}
}
