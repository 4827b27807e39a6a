package com.dalbetra.isay.GameModels;

/**
 * Codes are not contiguous: 4 to 9 are unused and the animated types start at 10.
 */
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
	 * Maps a wire code back to its constant; any unknown code, e.g. 5, falls back to Message.
	 */
	public static GameChatMsgType parseEnum(short enumInt)
	{
		GameChatMsgType status;
		switch(enumInt)
		{
			case 0:
				status = GameChatMsgType.Message;
				break;
			case 1:
				status = GameChatMsgType.Story;
				break;
			case 2:
				status = GameChatMsgType.ImagePNG;
				break;
			case 3:
				status = GameChatMsgType.ImageGIF;
				break;
			case 10:
				status = GameChatMsgType.AnimImgPNG4Frames;
				break;
			case 11:
				status = GameChatMsgType.AnimImgPNG9Frames;
				break;
			case 12:
				status = GameChatMsgType.AnimImgPNG16Frames;
				break;
			case 13:
				status = GameChatMsgType.AnimImgPNG25Frames;
				break;
			case 14:
				status = GameChatMsgType.AnimImgPNG36Frames;
				break;
			default:
				status = GameChatMsgType.Message;
				break;
		}
		return status;
	}
}
