/*
 * Splits a player's round score into display parts: rank, base points, a rank multiplier, a stack
 * bonus and a share bonus. All parts are computed once in the constructor and then read through
 * the getters. The resolution-player constructor fills every part from the round's resolution list
 * and the game status. The detail-player constructor fills only the rank.
 */
package com.dalbetra.isay.AppHelpers;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameDetailPlayer;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameModels.GameStatus;

public class ResolutionScoreCalculator {

    private int base;
    private int rank;
    /**
     * Multiplier applied to base; the share bonus is whatever part of finalScore the product
     * base*rankX plus stackBonus does not account for.
     */
    private int rankX;
    private int shareBonus;
    private int stackBonus;

    public int getBaseScore(){
        return this.base;
    }

    public int getRankScore(){
        return this.rank;
    }

    public int getRankXScore(){
        return this.rankX;
    }

    public int getShareBonusScore(){
        return this.shareBonus;
    }

    public int getStackBonusScore(){
        return this.stackBonus;
    }

    public ResolutionScoreCalculator(CurrentGameState gameState,GameResolutionPlayer thisPlayer){
        CalculateForGameResolutionPlayer(gameState,thisPlayer);
    }

    public ResolutionScoreCalculator(CurrentGameState gameState,GameDetailPlayer thisPlayer){
        CalculateForGameDetailPlayer(gameState,thisPlayer);
    }

    /**
     * Rank counts only players with a strictly higher toScore, so ties share a place: for toScores
     * 10, 8, 8, 5, a player on 8 has one player above and gets rank 2, and so does the other 8.
     */
    private void CalculateForGameResolutionPlayer(CurrentGameState gameState,GameResolutionPlayer thisPlayer){
        // Calculate "Rank" Score

        int playersHigherThanMyScore = 0;
        for (int i=0;i<gameState.roundResolution.size();i++) {
            if(gameState.roundResolution.get(i).toScore>thisPlayer.toScore){
                playersHigherThanMyScore++;
            }
        }
        this.rank = playersHigherThanMyScore + 1;

        // A canceled game scales by how far it got: before round 3 every part is zero, rounds 3 to
        // 6 give fixed parts of 1 and keep the player's stack bonus, and from round 7 the
        // multiplier is 10, 4 or 2 for first, second or lower.
        if(gameState.status==GameStatus.Canceled) {
            this.base = thisPlayer.toScore;
            this.stackBonus = thisPlayer.stackBonus;
            // Calculate Rank Bonus
            if(gameState.roundNo<3){
                this.base=0;
                this.rankX=0;
                this.shareBonus=0;
                this.stackBonus=0;
            } else if(gameState.roundNo<7){
                this.base=1;
                this.rankX=1;
                this.shareBonus=0;

            } else {
                if(playersHigherThanMyScore==0){
                    this.rankX=10;
                } else if(playersHigherThanMyScore==1){
                    this.rankX=4;
                } else {
                    this.rankX=2;
                }
                // Calculate Share Bonus
                this.shareBonus = thisPlayer.finalScore-((this.base * this.rankX)+this.stackBonus);
            }
        } else {
            this.base = thisPlayer.toScore;
            this.stackBonus = thisPlayer.stackBonus;
            // Multipliers for a game that was not canceled are 35, 14 and 7 for no players ahead,
            // one player ahead, or two or more ahead.
            if(playersHigherThanMyScore==0){
                this.rankX=35;
            } else if(playersHigherThanMyScore==1){
                this.rankX=14;
            } else {
                this.rankX=7;
            }
            // Calculate Share Bonus
            this.shareBonus = thisPlayer.finalScore-((this.base * this.rankX)+this.stackBonus);
        }

    }

    /**
     * Ranks by gameScore among the current round's players, counting strictly higher scores only;
     * base, rankX and both bonuses keep Java's default of zero. Calling it again on an existing
     * instance overwrites only rank.
     */
    public void CalculateForGameDetailPlayer(CurrentGameState gameState,GameDetailPlayer thisPlayer){
        int playersHigherThanMyScore = 0;
        for (int i=0;i<gameState.currentRound.roundPlayers.size();i++) {
            if(gameState.currentRound.roundPlayers.get(i).gameScore>thisPlayer.gameScore){
                playersHigherThanMyScore++;
            }
        }
        this.rank = playersHigherThanMyScore + 1;

    }


}
