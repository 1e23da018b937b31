package com.syderio.pokerking.widget;

/**
 * A content view that loads its data itself and reports the start and end of loading.
 */
public interface Loadingable {
	boolean isInLoading();

	void setLoadingListener(LoadingListener listener);

	interface LoadingListener {
		void onLoadStart();

		void onLoadComplete();
	}
}
