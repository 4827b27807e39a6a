/*
 * Tracks whether a chat message was sent, is still sending or failed.
 */
package com.dalbetra.isay.GameModels;

public enum GameChatMsgStatus {
	GameChatMsgStatusComplete,
	GameChatMsgStatusSending,
	GameChatMsgStatusFailed
}
