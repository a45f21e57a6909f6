package com.qq.e.ads.splash;

/**
 * Stand-in for the GDT ad SDK's splash listener (an ad service; not served).
 */
public interface SplashADListener {
	void onNoAD(int errorCode);

	void onADClicked();

	void onADTick(long millisUntilFinished);

	void onADPresent();

	void onADDismissed();
}
