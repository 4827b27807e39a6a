/*
 * Lists the operations a request can name; XMLReqManager stores one in each XMLRequestModel it
 * builds and switches on it to choose the element name of the reply's data.
 */
package com.dalbetra.isay.Models;

// Request Actions for XMLReqManager
enum XMLRequestAction {
	GetCurrentGameState,
	GetInvolvedGameSets,
	CreateGameChild,
	CreateGame,
	CancelGame,
	SubmitStory,
	SubmitSelectCard,
	SubmitVoteCard,
	FBProfilesGet,
	UnlockShopItemsGet,
	UnlockShopUpgrade,
	FriendsRankingGet,
	MobileGetGameToken,
	FBGetGameToken,
	PokeGame,
	FBInvitableFrdsGet,
	GameFBSharing,
	InGamePurchase,
	InGamePurchaseGoogle,
	GameAccountForShopGet,
	RequestGameChatMessages,
	GameChatMessageSend,
	GameChatStoryRequest,
	GameInfoResolutionGet,
	// Android-specific actions
	AndroidMobileGetGameToken,
	AndroidMobileC2DMReg
}
