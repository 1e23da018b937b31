/*
 * Name and value string pair for query and form parameters, equal when both strings match and
 * ordered by name, then by value.
 */
package com.syderio.common.http;

import java.io.Serializable;

public class QParameter implements Serializable,Comparable  {
	private static final long serialVersionUID = 5164951358145483848L;
	
	/**
	 * Package-private, so QAsyncHttpClient in the same package reads the name and value directly.
	 */
	String mName;
	String mValue;
	public QParameter(String name,String value) {
		mName = name;
		mValue = value;
	}
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if(o != null) {
			if(this == o) {
				equals = true;
			} else if(o instanceof QParameter){
				QParameter p = (QParameter)o;
				equals = mName.equals(p.mName) && mValue.equals(p.mValue);
			}
		}
		
		return equals;
	}
	@Override
	public int hashCode() {
		return mName.hashCode() * 31 + mValue.hashCode();
	}
	public int compareTo(Object o) {
		QParameter p = (QParameter)o;
		int i = mName.compareTo(p.mName);
		if(i == 0) {
			i = mValue.compareTo(p.mValue);
		}
		return i;
	}
}
