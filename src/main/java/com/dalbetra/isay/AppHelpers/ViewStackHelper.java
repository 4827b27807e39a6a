/*
 * Queues screens to show later, as a static last-in-first-out stack of intent descriptions that
 * each hold a destination activity class plus typed extras. The Add methods push entries;
 * ShowNextViewOnStack pops the top entry, turns it into an Intent and starts it, or finishes the
 * current activity when nothing is left. Because the stack is last in, first out, callers push
 * screens in the reverse of the order they should appear. AddActivityForGamePlayButton chooses
 * from a game state which screens to push, after storing that state and saving its round results.
 */
package com.dalbetra.isay.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalbetra.isay.ChatActivity;
import com.dalbetra.isay.CongratzActivity;
import com.dalbetra.isay.CreateGameActivity;
import com.dalbetra.isay.Database.iSayDBHelper;
import com.dalbetra.isay.FullscreenAdActivity;
import com.dalbetra.isay.GameCancelledActivity;
import com.dalbetra.isay.GameInfoActivity;
import com.dalbetra.isay.GameListActivity;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameResolutionActivity;
import com.dalbetra.isay.GameSelectActivity;
import com.dalbetra.isay.GameStoryActivity;
import com.dalbetra.isay.GameVoteActivity;
import com.dalbetra.isay.MainActivity;
import com.dalbetra.isay.OutGameLeaderboardActivity;
import com.dalbetra.isay.RoundResolutionActivity;
import com.dalbetra.isay.SettingsActivity;
import com.dalbetra.isay.ShopActivity;
import com.dalbetra.isay.TutorialActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ViewStackHelper {

    /**
     * Private and shared by every caller for the life of the process; entries from an earlier flow
     * remain until they are popped or ClearViewStack runs.
     */
    private static Stack<IntentSpec> viewStacks = new Stack<IntentSpec>();

    /**
     * True when at least one entry waits, meaning the next ShowNextViewOnStack starts an activity
     * instead of finishing one.
     */
    public static boolean hasNextViewInStack() {
        if (viewStacks.size()>0){
            return true;
        } else {
            return false;
        }
    }

    public static void ShowNextViewOnStack(Context currentContext){
        ShowNextViewOnStack(currentContext,false);
    }

    /**
     * Pops exactly one entry per call. Only extras whose class canonical name contains Long,
     * Integer or Boolean are copied to the Intent, and an extra of any other class is dropped.
     * With an empty stack the context is cast to Activity and finished, so in that case
     * currentContext must be an Activity or the cast throws.
     */
    public static void ShowNextViewOnStack(Context currentContext,boolean killExistingActivities){

        // Set before the stack is checked, so it becomes true even when the call ends up finishing
        // the activity.
        ApplicationData.wasInitByNewActivity = true;

        if (!viewStacks.empty()){
            IntentSpec topStackIntent = viewStacks.pop();
            Intent thisIntent = new Intent(currentContext,topStackIntent.destActivity);

            for (IntentExtraSpec extra: topStackIntent.intentExtra) {
                String thisCanName = extra.objectClass.getCanonicalName();
                // The checks are separate ifs on the canonical name, such as java.lang.Long; for
                // these three classes only one check ever matches, and the cast makes the value
                // unbox to the matching putExtra type.
                if (thisCanName.contains("Long")){
                    thisIntent.putExtra(extra.keyName, (Long)extra.value);
                }
                if (thisCanName.contains("Integer")){
                    thisIntent.putExtra(extra.keyName, (Integer)extra.value);
                }
                if (thisCanName.contains("Boolean")){
                    thisIntent.putExtra(extra.keyName, (Boolean)extra.value);
                }
            }

            if (killExistingActivities){
                // FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing
                // instance of the destination in the task and deliver the intent to that instance,
                // instead of stacking a new copy.
                thisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            currentContext.startActivity(thisIntent);
        } else {
            ((Activity)currentContext).finish();
        }
    }

    public static void AddMainLoginActivity() {
        AddMainLoginActivity(null);
    }

    /**
     * A null game ID pushes MainActivity with no extras; otherwise the ID goes along as the Long
     * extra GameIDToGo.
     */
    public static void AddMainLoginActivity(Long GameIDToGo) {
        IntentSpec newIntent;

        if (GameIDToGo!=null){
            ArrayList<IntentExtraSpec> extras = new ArrayList<>();
            IntentExtraSpec  GameIDToGo_extra = new IntentExtraSpec();
            GameIDToGo_extra.keyName = "GameIDToGo";
            GameIDToGo_extra.objectClass = Long.class;
            GameIDToGo_extra.value = GameIDToGo;
            extras.add(GameIDToGo_extra);

            newIntent = new IntentSpec(extras, MainActivity.class);
        } else {
            newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), MainActivity.class);
        }
        viewStacks.push(newIntent);
    }

    public static void AddGameListActivity() {
        AddGameListActivity(null);
    }

    /**
     * Same pattern as AddMainLoginActivity, but the target is GameListActivity.
     */
    public static void AddGameListActivity(Long GameIDToGo) {
        IntentSpec newIntent;

        if (GameIDToGo!=null){
            ArrayList<IntentExtraSpec> extras = new ArrayList<>();
            IntentExtraSpec  GameIDToGo_extra = new IntentExtraSpec();
            GameIDToGo_extra.keyName = "GameIDToGo";
            GameIDToGo_extra.objectClass = Long.class;
            GameIDToGo_extra.value = GameIDToGo;
            extras.add(GameIDToGo_extra);

            newIntent = new IntentSpec(extras, GameListActivity.class);
        } else {
            newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameListActivity.class);
        }

        viewStacks.push(newIntent);

    }

    public static void AddCreateGameActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), CreateGameActivity.class);
        viewStacks.push(newIntent);
    }

    /**
     * Pushes the chat screen with two extras, chatID as Long and isFromInGame as Boolean, both of
     * which are types that ShowNextViewOnStack copies.
     */
    public static void AddGameChatActivity(Long chatID, boolean isFromInGame) {
        ArrayList<IntentExtraSpec> extras = new ArrayList<>();
        IntentExtraSpec  chatID_extra = new IntentExtraSpec();
        chatID_extra.keyName = "chatID";
        chatID_extra.objectClass = Long.class;
        chatID_extra.value = chatID;
        extras.add(chatID_extra);

        IntentExtraSpec  isFromInGame_extra = new IntentExtraSpec();
        isFromInGame_extra.keyName = "isFromInGame";
        isFromInGame_extra.objectClass = Boolean.class;
        isFromInGame_extra.value = isFromInGame;
        extras.add(isFromInGame_extra);

        IntentSpec newIntent = new IntentSpec(extras, ChatActivity.class);
        viewStacks.push(newIntent);
    }

    public static void AddOutGameLBActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), OutGameLeaderboardActivity.class);
        viewStacks.push(newIntent);
    }

    public static void AddSettingsActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), SettingsActivity.class);
        viewStacks.push(newIntent);
    }

    public static void AddShopActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), ShopActivity.class);
        viewStacks.push(newIntent);
    }

    public static void AddTutorialActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), TutorialActivity.class);
        viewStacks.push(newIntent);
    }

    public static void AddGameInfoActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameInfoActivity.class);
        viewStacks.push(newIntent);
    }

    public static void AddFullScreenAdActivity() {
        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), FullscreenAdActivity.class);
        viewStacks.push(newIntent);
    }

    /**
     * Returns true only when at least one screen was pushed; statuses not listed in the switch
     * push nothing and return false. The game state is stored in ApplicationData.gameState first,
     * even when nothing ends up pushed.
     */
    public static boolean AddActivityForGamePlayButton(CurrentGameState gameState) {

        boolean viewAdded = false;
        ApplicationData.gameState = gameState;
        boolean hasRoundRes = false;
        boolean hasGameRes = false;

        // region Shared Activities
        if(gameState.roundResolution!=null){
            // hasRoundRes needs a non-null, non-empty roundResolution; hasGameRes also needs at
            // least one player with a positive finalScore, and the loop stops at the first such
            // player.
            if(gameState.roundResolution.size()>0){
                hasRoundRes=true;
                for (GameResolutionPlayer p : gameState.roundResolution) {
                    if(p.finalScore>0){
                        hasGameRes=true;
                        break;
                    }
                }
            }
        }

        if(hasRoundRes){
            // Every resolution row is passed to addRoundResult before any screen is pushed, on
            // every call, so repeated calls with the same state pass the rows again. Round, card
            // numbers and scoreWonThisRound are cast to short, so values beyond 16 bits wrap.
            iSayDBHelper dbAccess = new iSayDBHelper(ApplicationData.appContext);
            for (GameResolutionPlayer player : gameState.roundResolution) {
                dbAccess.addRoundResult(gameState.roundResGameID, (short) gameState.roundResRound, (short) player.cardNoPlayerOwn, (short) player.cardVotedFor,
                        player.finalScore, player.fromScore, player.isStoryTell, player.playerFBID, gameState.roundResDeck, (short) player.scoreWonThisRound,
                        player.story, player.toScore);
            }
        }
        // endregion Shared Activities

        // region Status Related Activities
        switch(gameState.status) {

            case NewGame:
            case RoundOwnerMove:
                // Push order is the reverse of display: on my turn with round results, the stack
                // gets the ad, story, congratz, game resolution if any, then round resolution, so
                // round resolution opens first and the full-screen ad opens last.
                if (gameState.isMyTurn){

                    AddFullScreenAdActivity();
                    AddGameStoryActivity(gameState);
                    viewAdded = true;
                }

                if(hasRoundRes){

                    if(hasGameRes){
                        AddCongratzActivity(gameState);
                        AddGameResolutionActivity(gameState);
                    } else {
                        AddCongratzActivity(gameState);
                    }

                    AddRoundResolutionActivity(gameState,false);
                    viewAdded = true;
                }
                break;

            // Same layout as the story branch, with the card select screen in place of the story
            // screen.
            case VisitorSelectCard:
                if (gameState.isMyTurn){
                    AddFullScreenAdActivity();
                    AddGameSelectActivity(gameState);
                    viewAdded = true;
                }

                if(hasRoundRes){
                    if(hasGameRes){
                        AddCongratzActivity(gameState);
                        AddGameResolutionActivity(gameState);
                    } else {
                        AddCongratzActivity(gameState);
                    }

                    AddRoundResolutionActivity(gameState,false);
                    viewAdded = true;
                }
                break;

            // Only the ad and the vote screen are pushed; round results, even when present, add no
            // resolution screens here, though they were still saved above.
            case VisitorVoteCard:
                if (gameState.isMyTurn){
                    AddFullScreenAdActivity();
                    AddGameVoteActivity(gameState);
                    viewAdded = true;
                }
                break;

            // The ad, congratz and round resolution are always pushed here, and game resolution
            // goes between them only when a game result exists. Pops then show round resolution,
            // game resolution, congratz and the ad.
            case GameEnded:
                AddFullScreenAdActivity();
                // Add necessary activities
                if(hasRoundRes && hasGameRes){
                    AddCongratzActivity(gameState);
                    AddGameResolutionActivity(gameState);
                    AddRoundResolutionActivity(gameState,false);
                } else {
                    AddCongratzActivity(gameState);
                    AddRoundResolutionActivity(gameState,false);
                }
                viewAdded = true;
                break;

            // Like GameEnded, but the cancelled-game screen sits under congratz, so it shows after
            // the resolution screens and congratz and before the ad.
            case Canceled:
                AddFullScreenAdActivity();
                // Add necessary activities
                AddGameCancelledActivity(gameState);
                if(hasRoundRes && hasGameRes){
                    AddCongratzActivity(gameState);
                    AddGameResolutionActivity(gameState);
                    AddRoundResolutionActivity(gameState,false);
                } else {
                    AddCongratzActivity(gameState);
                    AddRoundResolutionActivity(gameState,false);
                }
                viewAdded = true;
                break;
        }
        // endregion Status Related Activities

        return viewAdded;
    }

    /**
     * Drops all pending entries; afterwards hasNextViewInStack is false and the next
     * ShowNextViewOnStack finishes the activity.
     */
    public static void ClearViewStack() {
        viewStacks.clear();
    }

    private static void AddGameStoryActivity(CurrentGameState gameState){

        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameStoryActivity.class);
        viewStacks.push(newIntent);
    }

    private static void AddGameSelectActivity(CurrentGameState gameState){

        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameSelectActivity.class);
        viewStacks.push(newIntent);
    }

    private static void AddGameVoteActivity(CurrentGameState gameState){

        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameVoteActivity.class);
        viewStacks.push(newIntent);
    }

    private static void AddCongratzActivity(CurrentGameState gameState){

        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), CongratzActivity.class);
        viewStacks.push(newIntent);
    }

    private static void AddGameResolutionActivity(CurrentGameState gameState){

        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameResolutionActivity.class);
        viewStacks.push(newIntent);
    }

    /**
     * The only game-screen adder that carries an extra, the Boolean isFromGameInfo, which is false
     * on every push from AddActivityForGamePlayButton.
     */
    public static void AddRoundResolutionActivity(CurrentGameState gameState,boolean isFromGameInfo){

        List<IntentExtraSpec> extras = new ArrayList<IntentExtraSpec>();
        IntentExtraSpec isFromGameInfo_extra = new IntentExtraSpec();
        isFromGameInfo_extra.keyName = "isFromGameInfo";
        isFromGameInfo_extra.objectClass = Boolean.class;
        isFromGameInfo_extra.value = isFromGameInfo;
        extras.add(isFromGameInfo_extra);

        IntentSpec newIntent = new IntentSpec(extras, RoundResolutionActivity.class);
        viewStacks.push(newIntent);
    }

    private static void AddGameCancelledActivity(CurrentGameState gameState){

        IntentSpec newIntent = new IntentSpec(new ArrayList<IntentExtraSpec>(), GameCancelledActivity.class);
        viewStacks.push(newIntent);
    }


}
