package com.zalnolio.framework.call2;

/**
 * Stand-in for the CPU monitor of the maker's WebRTC port (not served; it reads the device's
 * /proc and /sys). It reports itself unsupported, so no CPU figures are added to the stats.
 */
class CpuMonitor {

	boolean isSupported() {
		return false;
	}

	int getSystemUsage() {
		return 0;
	}

	int getUserUsage() {
		return 0;
	}

	int getFrequency() {
		return 0;
	}
}
