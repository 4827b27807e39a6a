/*
 * Tracks whether a chat message's image loaded, is downloading or failed.
 */
package com.dalbetra.isay.GameModels;

public enum GameChatMsgImageStatus {
	GameChatMsgImageLoaded,
	GameChatMsgImageDownloading,
	GameChatMsgImageFailed
}
