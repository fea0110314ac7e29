/*
 * Pairs an AI reply's content text with its reasoning text.
 */
package com.sollezo.serveragent.api;

public record AIResult(String content, String reasoning) {}
