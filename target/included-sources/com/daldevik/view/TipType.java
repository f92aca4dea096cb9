package com.daldevik.view;

/**
 * HideTip hides the whole Tips view; only Retry makes clicks call back.
 */
public enum TipType {
    LoadingTip, SimpleTextTip, HideTip, Retry
}
