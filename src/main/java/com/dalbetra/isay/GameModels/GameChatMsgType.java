/*
 * Lists the kinds of chat message, each with a numeric code. getNumVal gives a constant's code,
 * and parseEnum maps a code back to its constant.
 */
package com.dalbetra.isay.GameModels;

public enum GameChatMsgType {
	Message(0),
	Story(1),
	ImagePNG(2),
	ImageGIF(3),
	AnimImgPNG4Frames(10),
	AnimImgPNG9Frames(11),
	AnimImgPNG16Frames(12),
	AnimImgPNG25Frames(13),
	AnimImgPNG36Frames(14);
	
	private int numVal;
	GameChatMsgType(int a_numVal)
	{
		this.numVal = a_numVal;
	}
	public int getNumVal()
	{
		return this.numVal;
	}
	/**
	 * Each constant's own code maps back to it, so parseEnum(getNumVal()) round-trips. For
	 * example, 12 gives AnimImgPNG16Frames. Any code without a case, such as 7, falls back to
	 * Message, so an unknown code reads the same as 0.
	 */
	public static GameChatMsgType parseEnum(short enumInt)
	{
		GameChatMsgType type;
		switch(enumInt)
		{
			case 0:
				type = GameChatMsgType.Message;
				break;
			case 1:
				type = GameChatMsgType.Story;
				break;
			case 2:
				type = GameChatMsgType.ImagePNG;
				break;
			case 3:
				type = GameChatMsgType.ImageGIF;
				break;
			case 10:
				type = GameChatMsgType.AnimImgPNG4Frames;
				break;
			case 11:
				type = GameChatMsgType.AnimImgPNG9Frames;
				break;
			case 12:
				type = GameChatMsgType.AnimImgPNG16Frames;
				break;
			case 13:
				type = GameChatMsgType.AnimImgPNG25Frames;
				break;
			case 14:
				type = GameChatMsgType.AnimImgPNG36Frames;
				break;
			default:
				type = GameChatMsgType.Message;
				break;
		}
		return type;
	}
}
