package com.lanveto.subs;

public class SubtitleException extends Exception {
    private String message;

    public SubtitleException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String getLocalizedMessage() {
        return this.message;
    }
}
