package com.lanveto.download.speed;

/**
 * Implementations report bytes per second; reset() drops the baseline so the next sample starts a
 * fresh measurement.
 */
public interface SpeedSampler {
	/*返回的是每秒Byte数*/
	public int calculateSpeed(long currentBytes);

	public void reset();
}
