package com.daldevik.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.daldevik.helper.DeviceScreen;

/**
 * Turns vertical drags into brightness or volume messages and horizontal drags into seek messages
 * for the given handler. Single and double taps are forwarded as MSG_SINGLE_TAP and
 * MSG_DOUBLE_TAP.
 */
public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener{
	
	/**
	 * Message codes run on from 0x100. gestureMode holds one of them, or 0 before a gesture has
	 * started.
	 */
	public static int MSG_VOLUME_HIDE = 0x100;
	public static int MSG_BRIGHTNESS_HIDE = MSG_VOLUME_HIDE + 1;
	public static int MSG_SEEK_HIDE = MSG_BRIGHTNESS_HIDE + 1;
	public static int MSG_SEEK_BACKWARD = MSG_SEEK_HIDE + 1;
	public static int MSG_SEEK_FORWARD = MSG_SEEK_BACKWARD + 1;
	//亮度变量
	public static final int MSG_BRIGHTNESS_UP = MSG_SEEK_FORWARD + 1;
	public static final int MSG_BRIGHTNESS_DOWN = MSG_BRIGHTNESS_UP + 1;
	//音量变量
	public static final int MSG_VOLUME_UP = MSG_BRIGHTNESS_DOWN + 1;
	public static final int MSG_VOLUME_DOWN = MSG_VOLUME_UP + 1;
	//单击双击事件
	public static int MSG_SINGLE_TAP = MSG_VOLUME_DOWN + 1;
	public static int MSG_DOUBLE_TAP = MSG_SINGLE_TAP + 1;
	
	private int downRawX;
	private float lastSeekX;
	private float lastRawY;
	private int[] thresholds;
	private int[] thresholdsPortrait = new int[3];
	private int[] thresholdsLandscape = new int[3];
	private int seekDistance;//定义快进的距离
	private int moveCount;
	private int gestureMode;
	private float scrollOffsetY;
	private Handler messageHandler;

	
	public PlayerGestureListener(Handler handler) {
		thresholds = null;
		messageHandler = handler;
		initThresholds();
		selectThresholds(false);
	}

    /**
     * Thresholds are taken from the screen size once, at construction. Index 0 is the seek step, 1
     * the vertical move step, and 2 the span that is split in half. For example, a height of 1920
     * gives 16 and 19 in portrait.
     */
    private void initThresholds() {
        thresholdsPortrait[0] = DeviceScreen.getScreenHeight() / 120;
        thresholdsPortrait[1] = DeviceScreen.getScreenHeight() / 100;
        thresholdsPortrait[2] = DeviceScreen.getScreenWidth();
        thresholdsLandscape[0] = DeviceScreen.getScreenWidth() / 120;
        thresholdsLandscape[1] = DeviceScreen.getScreenWidth() / 100;
        thresholdsLandscape[2] = DeviceScreen.getScreenHeight();
    }
    
	/**
	 * Call when the finger lifts. A seek sends its final distance with arg2 = 1, and the matching
	 * indicator is hidden after 1000 ms.
	 */
	public void scheduleHide() {
    	lastSeekX = 0;
    	if (gestureMode == MSG_SEEK_BACKWARD || gestureMode == MSG_SEEK_FORWARD) {
    		Message msg = messageHandler.obtainMessage(gestureMode, seekDistance, 1);
    		msg.sendToTarget();
    		messageHandler.sendEmptyMessageDelayed(MSG_SEEK_HIDE, 1000);
    	} else if (gestureMode == MSG_BRIGHTNESS_DOWN || gestureMode == MSG_BRIGHTNESS_UP) {
    		messageHandler.sendEmptyMessageDelayed(MSG_BRIGHTNESS_HIDE, 1000);
    	} else if (gestureMode == MSG_VOLUME_UP || gestureMode == MSG_VOLUME_DOWN) {
    		messageHandler.sendEmptyMessageDelayed(MSG_VOLUME_HIDE, 1000);
    	}
    }
	
	public void selectThresholds(boolean isLandscape) {
        thresholds = isLandscape ? thresholdsLandscape : thresholdsPortrait;
    }
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		messageHandler.sendEmptyMessage(MSG_DOUBLE_TAP);
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Reset for every gesture, so one drag never switches between seek and brightness/volume.
		lastRawY = 0;
		scrollOffsetY = 0; 
		moveCount = 0;
		gestureMode = 0;
		downRawX = (int) e.getRawX();
		return true;
	}
	 
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;
		if (e1 != null && e2 != null) {
			// Scrolls that started with more than one pointer are consumed without changing
			// anything.
			if (Build.VERSION.SDK_INT >= 8 && e1.getPointerCount() > 1) {
				result = true;
			} else {
				// The larger total displacement since touch-down picks vertical
				// (brightness/volume) or horizontal (seek).
				if (Math.abs(e1.getRawY() - e2.getRawY()) > Math.abs(e1.getRawX() - e2.getRawX())) {
					// Once a seek has begun, vertical moves are ignored for the rest of the
					// gesture.
					if (Math.abs(e2.getRawY() - lastRawY) > thresholds[1] && gestureMode != MSG_SEEK_FORWARD && gestureMode != MSG_SEEK_BACKWARD) {
						moveCount ++;
						// The first two qualifying moves are skipped, so small jitter does not
						// start a gesture.
						if (moveCount < 3) {
		    				return false;
		    			}
						if (e1.getRawY() > e2.getRawY()) {  /** 上滑 */
							// downRawX * 2 > span means the finger went down on the right half,
							// which controls brightness. The left half controls volume.
							if (downRawX * 2 > thresholds[2]) {
								if (scrollOffsetY > e1.getRawY() - e2.getRawY()) { /** 上滑减小 */
									gestureMode = MSG_BRIGHTNESS_UP;
								} else {
									gestureMode = MSG_BRIGHTNESS_DOWN;
								}
								// arg1 is the offset from the previous qualifying move, because
								// scrollOffsetY is only updated after sending.
								Message msg = messageHandler.obtainMessage(gestureMode, (int) scrollOffsetY, 0);
	    						msg.sendToTarget();
	    					} else {
	    						if (scrollOffsetY > e1.getRawY() - e2.getRawY()) { /** 上滑减小 */
	    							gestureMode = MSG_VOLUME_DOWN;
								} else {
									gestureMode = MSG_VOLUME_UP;
								}
	    						Message msg = messageHandler.obtainMessage(gestureMode, (int) scrollOffsetY, 0);
		    					msg.sendToTarget();
							}
				    	} else {  /** 下滑 */
				    		if (downRawX * 2 > thresholds[2]) {
				    			if (scrollOffsetY < e1.getRawY() - e2.getRawY()) {  // 下滑减小 
				    				gestureMode = MSG_BRIGHTNESS_DOWN;
								} else {
									gestureMode = MSG_BRIGHTNESS_UP;
								}
				    			// Cancel a pending hide so the indicator stays visible while
				    			// dragging.
				    			if (messageHandler.hasMessages(MSG_BRIGHTNESS_HIDE)) {
				    				messageHandler.removeMessages(MSG_BRIGHTNESS_HIDE);
				    			}
				    			Message msg = messageHandler.obtainMessage(gestureMode, (int) scrollOffsetY, 0);
		    					msg.sendToTarget();
				    		} else {
				    			if (scrollOffsetY < e1.getRawY() - e2.getRawY()) { 
				    				gestureMode = MSG_VOLUME_UP;
								} else {
									gestureMode = MSG_VOLUME_DOWN;
								}
				    			if (messageHandler.hasMessages(MSG_VOLUME_HIDE)) {
				    				messageHandler.removeMessages(MSG_VOLUME_HIDE);
				    			}
				    			Message msg = messageHandler.obtainMessage(gestureMode, (int) scrollOffsetY, 0);
		    					msg.sendToTarget();
				    		}
						}
				    	lastRawY = e2.getRawY();
				    	scrollOffsetY = e1.getRawY() - e2.getRawY();
					}
				} else {  /** 快进 */
					if (Math.abs(e2.getRawX() - lastRawY) > thresholds[0] && gestureMode != MSG_BRIGHTNESS_DOWN && gestureMode != MSG_BRIGHTNESS_UP && gestureMode != MSG_VOLUME_UP && gestureMode != MSG_VOLUME_DOWN) {
						moveCount ++;
						// A zero step would divide by zero in the next statement.
						if (moveCount < 3 || thresholds[0] == 0) {
		    				return false;
		    			}
	                    
	                    int seekMaxSize = 60;
	                    // For example, a 400-pixel drag with a step of 16 gives 25. The result is
	                    // capped at 60.
	                    seekDistance = (int) Math.abs(e1.getRawX() - e2.getRawX()) / thresholds[0];
	                    seekDistance= seekDistance <= seekMaxSize ? seekDistance : seekMaxSize;
	                    if (e1.getRawX() > e2.getRawX()) {
	                        // 向左滑动
	                        if (e2.getRawX() < lastSeekX) {
	                            messageHandler.obtainMessage(MSG_SEEK_BACKWARD,
	                                    seekDistance, MSG_SEEK_BACKWARD).sendToTarget();
	                        } else {
	                            messageHandler.obtainMessage(MSG_SEEK_BACKWARD,
	                                    seekDistance, MSG_SEEK_FORWARD).sendToTarget();
	                        }
	                        gestureMode = MSG_SEEK_BACKWARD;
	                    } else {
	                        // 向右滑动
	                        if (e2.getRawX() > lastSeekX) {
	                            messageHandler.obtainMessage(MSG_SEEK_FORWARD,
	                                    seekDistance, MSG_SEEK_FORWARD).sendToTarget();
	                        } else {
	                            messageHandler.obtainMessage(MSG_SEEK_FORWARD,
	                                    seekDistance, MSG_SEEK_BACKWARD).sendToTarget();
	                        }
	                        gestureMode = MSG_SEEK_FORWARD;
	                    }
	                    lastSeekX = e2.getRawX();
						
					}
				}
				result = super.onScroll(e1, e2, distanceX, distanceY);
			}
			
		}
		return result;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		messageHandler.sendEmptyMessage(MSG_SINGLE_TAP);
		return true;
	}
}
