/*
 * Keeps bitmaps by resource key behind one lock; every method synchronises on synObject, so the
 * map is never touched by two threads at once.
 */
package com.syderio.ui;

import android.graphics.Bitmap;

import com.syderio.common.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCacheManager {
	private HashMap<String, Bitmap> cache=new HashMap<String, Bitmap>();
	private Object synObject=new Object();
	
	/**
	 * Blank keys and null bitmaps raise NullPointerException, and an existing key raises
	 * IllegalArgumentException instead of being replaced.
	 */
	public void addBitmap(String res,Bitmap bitmap){
		if(StringUtils.isBlank(res)||bitmap==null){
			throw new NullPointerException();
		}
		synchronized (synObject) {
			Bitmap existing=cache.get(res);
			if(existing!=null){
				throw new IllegalArgumentException();
			}
			cache.put(res, bitmap);
		}
	}
	
	/**
	 * Recycles every cached bitmap and empties the map.
	 */
	public void dispose(){
		synchronized (synObject) {
			Iterator<Map.Entry<String, Bitmap>> it=cache.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Bitmap> entry=it.next();
				entry.getValue().recycle();
			}
			cache.clear();
		}
	}
	
	public Bitmap getBitmap(String res){
		synchronized (synObject) {
			return cache.get(res);
		}
	}
	
	public void recycleBitmap(String res){
		synchronized (synObject) {
			Bitmap bitmap=cache.remove(res);
			if(bitmap!=null){
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Unlike recycleBitmap, hands the bitmap back unrecycled, so the caller then owns it.
	 */
	public Bitmap removeBitmap(String res){
		synchronized (synObject) {
			return cache.remove(res);
		}
	}
	
	

}
