package com.syderio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.syderio.utils.PokerCard;

/** Card images cut from the card sheet, the card back, and the shared cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PKApplication.class)
public class PokerCardRenderTest {

	@Test
	public void looksUpCardsAndTheBackAndRebuildsAfterClearing() {
		// ScreenResolution X_LARGE keeps the 70x93 cut.
		PKApplication.app.setSolution2(3);
		PokerCardRender render = PKApplication.app.getPokerCard();
		render.clearCache();

		PkBitmapHolder ace = render.getCard("14S");
		assertEquals("14S", ace.getCard());
		assertEquals(70, ace.getBitmap().getWidth());
		assertEquals(93, ace.getBitmap().getHeight());
		assertSame(ace, render.getCard(PokerCard.SUIT_SPADES, 14));
		assertNotSame(ace, render.getCard("14H"));

		PkBitmapHolder back = render.getCard(PokerCard.NULL);
		assertEquals(PokerCard.NULL.toCode(), back.getCard());
		assertEquals(70, back.getBitmap().getWidth());
		assertEquals(93, back.getBitmap().getHeight());

		// clearRef recycles only what no view holds; a lookup rebuilds a recycled card.
		ace.requested();
		render.clearRef();
		assertFalse(ace.isRecycled());
		assertTrue(back.isRecycled());
		PkBitmapHolder back2 = render.getCard(PokerCard.NULL);
		assertNotSame(back, back2);
		assertFalse(back2.isRecycled());

		render.clearCache();
		assertTrue(ace.isRecycled());
		PkBitmapHolder ace2 = render.getCard("14S");
		assertNotSame(ace, ace2);
		assertFalse(ace2.isRecycled());

		// Small screens scale the cut to the size getSolution picks.
		PKApplication.app.setSolution2(0);
		PKApplication.app.initSize(480, 320);
		render.clearCache();
		assertEquals(42, render.getCard("2D").getBitmap().getWidth());
	}
}
