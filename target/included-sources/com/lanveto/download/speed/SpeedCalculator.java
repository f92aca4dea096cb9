package com.lanveto.download.speed;

import android.os.SystemClock;

/**
 * Samples are at least `interval` ms apart (5 ms). The rate is bytes per ms times 1000. Example:
 * 5000 bytes over 10 ms gives 500 × 1000 = 500000 B/s. Integer division truncates before the
 * multiply.
 */
public class SpeedCalculator implements SpeedSampler {
	private long lastSampleTime;
	private long lastBytes;
	private int speed;

	private int interval = 5;

	@Override
	public int calculateSpeed(long currentBytes) {
		if (interval > 0) {
			boolean reset = false;
			// The first call after construction or reset() only records a baseline and returns the
			// current speed, which is 0 after reset().
			if (lastSampleTime == 0) {
				reset = true;
			} else {
				long uptime = SystemClock.uptimeMillis();
				long duration = uptime - lastSampleTime;
				// While speed is 0, any positive gap produces a reading, so the first value does
				// not wait for the full interval.
				if (duration >= interval || (speed == 0 && duration > 0)) {
					speed = (int) ((currentBytes - lastBytes) / duration);
					// Clamped at 0 because a byte count lower than the last sample would give a
					// negative rate.
					speed = Math.max(0, (speed * 1000));
					reset = true;
				}
			}
			if (reset) {
				lastBytes = currentBytes;
				lastSampleTime = SystemClock.uptimeMillis();
			}
			return speed;
		}
		return 0;
	}

	@Override
	public void reset() {
		speed = 0;
		lastSampleTime = 0;
	}
}
