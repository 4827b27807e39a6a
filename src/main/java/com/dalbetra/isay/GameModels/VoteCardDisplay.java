package com.dalbetra.isay.GameModels;

/**
 * One card shown on the table, flagged when it is the user's own.
 */
public class VoteCardDisplay {
	public int tableCardNo;
	public boolean isThisMyCard;
}
