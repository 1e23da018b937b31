package com.syderio.host;

import java.io.IOException;
import java.io.InputStream;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part of MediaStore.Images.Media.getBitmap: Robolectric answers it with a blank 100x100 bitmap;
 * this decodes the stream as Android does, so the table engine gets its real art from res/raw. Name it in
 * {@code @Config(shadows = DecodingImagesMedia.class)} wherever the table is drawn.
 */
@Implements(MediaStore.Images.Media.class)
public class DecodingImagesMedia {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream in = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
