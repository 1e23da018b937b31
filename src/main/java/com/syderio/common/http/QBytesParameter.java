/*
 * Name and byte-array pair sent as a multipart file part, with equality by name and by byte
 * contents.
 */
package com.syderio.common.http;

import java.io.Serializable;
import java.util.Arrays;

public class QBytesParameter implements Serializable,Comparable  {
	private static final long serialVersionUID = 5164951358145483848L;
	
	String mName;
	byte[] mValue;
	public QBytesParameter(String name,byte[] value) {
		mName = name;
		mValue = value;
	}
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if(o != null) {
			if(this == o) {
				equals = true;
			} else if(o instanceof QBytesParameter){
				QBytesParameter p = (QBytesParameter)o;
				// Byte arrays compare by contents, so equal bytes held in different arrays are
				// equal.
				equals = mName.equals(p.mName) && Arrays.equals(mValue, p.mValue);
			}
		}
		
		return equals;
	}
	@Override
	public int hashCode() {
		// Combines the same parts that equals uses, so content-equal parameters hash alike.
		return mName.hashCode() * 31 + Arrays.hashCode(mValue);
	}
	public int compareTo(Object o) {
		QBytesParameter p = (QBytesParameter)o;
		int i = mName.compareTo(p.mName);
		if(i == 0) {
			// Only the byte count breaks a name tie and contents are never compared; for example,
			// the same name with 3 and 5 bytes gives -2.
			i = mValue.length-p.mValue.length;
		}
		return i;
	}
}
