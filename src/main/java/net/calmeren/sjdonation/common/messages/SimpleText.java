/*
 * Fixed display strings; each constant stores its text at construction, and get() returns it
 * unchanged.
 */
package net.calmeren.sjdonation.common.messages;

public enum SimpleText {
    DESCRIPTION("SJ-Donation(후원 API 연동)"),
    DEVELOPER("제작자: devstudio"),
    COPYRIGHT("Copyright (c) 2025 devstudio All rights reserved.");

    private final String text;

    SimpleText(String message) {
        this.text = message;
    }

    /**
     * Returns the exact constructor text, with no formatting or lookup.
     */
    public String get() {
        return text;
    }
}
