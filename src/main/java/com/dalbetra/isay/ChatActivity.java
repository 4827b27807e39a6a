/*
 * Shows the chat room for one game: a top bar with deck, round, player scores and an action
 * button, a strip with the current story, a scrolling list of text and emote messages, and an
 * emote keyboard built from numbered asset folders. Messages fetched from the server are written
 * to the local database first, and the list is then filled either by reading back from the
 * database or by appending to msgOnDisplay. The adapter shows a copy of msgOnDisplay, so every
 * change to that list must be followed by DatasetUpdated or AddPreviousMessages before it appears.
 * onCreate must read the chatID extra before onResume builds the adapter and starts the first
 * fetch. Push broadcasts are received only between onResume and onPause, and each one triggers an
 * incremental fetch.
 */
package com.dalbetra.isay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selnozo.shutterbug.FetchableImageView;
import com.selnozo.shutterbug.utils.DownloadRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.DialogHelper;
import com.dalbetra.isay.AppHelpers.DownloadManager;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.FileDownload;
import com.dalbetra.isay.AppHelpers.FontHelper;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.NavigationHelper;
import com.dalbetra.isay.AppHelpers.ResolutionScaler;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.Database.iSayDBHelper;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.CurrentRoundDetails;
import com.dalbetra.isay.GameModels.GameChatMsg;
import com.dalbetra.isay.GameModels.GameChatMsgImageStatus;
import com.dalbetra.isay.GameModels.GameChatMsgStatus;
import com.dalbetra.isay.GameModels.GameChatMsgType;
import com.dalbetra.isay.GameModels.GameChatStory;
import com.dalbetra.isay.GameModels.GameDetailPlayer;
import com.dalbetra.isay.GameModels.GameListingPlayer;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.GameChatResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.Models.XMLResponseModel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects the intent extras "chatID" and "isFromInGame"; the views it looks up by id come from
 * R.layout.activity_chat.
 */
public class ChatActivity extends ISayActivity {

    /**
     * Id of the game chat taken from the intent extras; every server request and every database
     * query on this screen is keyed by it.
     */
    private long chatID;
    /**
     * Recreated on each onResume and bound to the message ListView; async callbacks reach the list
     * only through this field.
     */
    private ChatMsgsArrayAdatper msgAdap;
    private iSayDBHelper _dbAccess;
    /**
     * Creates the database helper on first use and returns that same instance for the rest of the
     * activity's life.
     */
    private iSayDBHelper dbAccess(){
        if ( _dbAccess == null ){ _dbAccess = new iSayDBHelper(this); }
        return _dbAccess;
    }
    /**
     * Set to true by the push receiver and cleared at the end of each incremental refresh
     * callback, so pushes that arrive while a fetch is running are dropped instead of starting a
     * second fetch.
     */
    private boolean refreshingGameChat = false;
    /**
     * The first onResume runs the full load with a loading dialog; each later resume only fetches
     * messages that are not yet stored.
     */
    private boolean isFirstStart       = true;
    /**
     * When true, the screen was opened from inside a game: the global game state is left as it is,
     * and the play button just closes this activity.
     */
    private boolean isFromInGame       = false;
    /**
     * Messages in display order, oldest first; sends and refreshes append to it, and loading
     * earlier messages inserts at index 0.
     */
    private List<GameChatMsg> msgOnDisplay = new ArrayList<GameChatMsg>();
    /**
     * msgID of the oldest message in msgOnDisplay, used as the paging cursor when loading earlier
     * messages; it stays 0 until a load returns at least one message.
     */
    private long firstMsgIDOnScreen = 0;
    /**
     * Maps each other player's Facebook id to a bubble drawable name; it stays null until the
     * first successful full load calls UpdateBubbleMappings.
     */
    Map<Long,String> bubbleColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ApplicationData.wasInitByNewActivity = false;

        Bundle extras       = getIntent().getExtras();
        // Bundle.getLong returns 0 and getBoolean returns false when the key is absent; an intent
        // with no extras at all would make getExtras return null.
        this.chatID         = extras.getLong("chatID");
        this.isFromInGame   = extras.getBoolean("isFromInGame");

        SetupNavigationBar();
        // The emote keyboard is built once per activity instance, here; later resumes reuse it.
        SetupEmoteKeyboard();

        FontHelper.SetButtonFont( (Button) findViewById(R.id.chatSendButton), FontHelper.FontType.RLOUD, 65,
                FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);

        if ( UserProfile.hasPurchasedRemoveAds ){
            // The banner is removed from its parent instead of hidden, so it takes up no layout
            // space at all.
            ImageView banner = (ImageView) findViewById(R.id.chatiRewardBanner);
            ((ViewGroup)banner.getParent()).removeView(banner);
        }

        // Called last, once the button font and the banner removal have been applied to the views
        // it scales.
        ResolutionScaler.ScaleRelativeLayoutForChat(this, (RelativeLayout) findViewById(R.id.chatWrap));
    }

    protected void onStart(){
        super.onStart();
    }

    protected void onResume(){
        super.onResume();
        // Set up the message list adapter
        msgAdap = new ChatMsgsArrayAdatper(this, msgOnDisplay);
        ListView listViewOnXML = (ListView)findViewById(R.id.chat_msgList);
        listViewOnXML.setAdapter(msgAdap);

        // Both paths reach the server; only the first one reloads the last 25 messages from the
        // database and shows a loading dialog.
        if ( isFirstStart ){ InitGameChatRefresh(); isFirstStart = false;}
        else               { SubsequentGameChatRefreshes(); }

        // Register C2DM Receiver
        IntentFilter iff= new IntentFilter();
        iff.addAction("com.google.android.c2dm.intent.RECEIVE");
        // Pushes carry the package as their category, and a filter must list it to match.
        iff.addCategory(getPackageName());
        // Paired with the unregister call in onPause, so a push triggers a refresh only while the
        // screen is in the foreground.
        registerReceiver(c2dmReceiver, iff);
    }

    protected void onPause(){
        super.onPause();
        // Unregister C2DM Receiver
        unregisterReceiver(c2dmReceiver);
    }

    public void onStop(){
        super.onStop();
    }

    /**
     * Any broadcast that matches the filter triggers an incremental refresh; the payload is not
     * read.
     */
    private C2DMRegistrationReceiver c2dmReceiver = new C2DMRegistrationReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                                if ( !refreshingGameChat ){
                                    refreshingGameChat = true;
                                    SubsequentGameChatRefreshes();
                                }
                            }
                    };

    /**
     * Rebuilds the whole top bar from the game details on every call: box 1 holds deck and round,
     * box 2 holds one cell per player (score, waiting tick, avatar, storyteller badge), and box 3
     * holds the current user's action button. The background is green when the current user's turn
     * is awaited and gray otherwise.
     */
    private void redrawTopRankingBar( final InvolvedGameDetails igd ){
        boolean isWaitingForMe = false;
        for ( GameListingPlayer p : igd.gamePlayers ){
            if ( p.playerFBID == UserProfile.myFBID && p.isWaitingForThisPlayer == true ){
                isWaitingForMe = true;
                break;
            }
        }

        // Setup top ranking bar
        LinearLayout rankWrapper = (LinearLayout) findViewById(R.id.chat_rank_wrapper);
        // Old children are cleared first because every refresh calls this method again.
        rankWrapper.removeAllViews();

        LinearLayout rankWrapperBox1, rankWrapperBox2, rankWrapperBox3;
        rankWrapperBox1 = new LinearLayout(this);
        rankWrapperBox2 = new LinearLayout(this);
        // The widths add up to a fixed row: with 5 or fewer players it is 150 + 680 + 210 plus 40
        // of margins = 1080; with more players it is 100 + 750 + 180 + 40 = 1070.
        int centerSpace = (igd.gamePlayers.size() <= 5 ? 680 : 750);
        LinearLayout.LayoutParams rb2lp = new LinearLayout.LayoutParams(centerSpace, LinearLayout.LayoutParams.MATCH_PARENT);
        rb2lp.setMargins(20, 0, 20, 0);
        rankWrapperBox2.setLayoutParams(rb2lp);
        rankWrapperBox2.setOrientation(LinearLayout.HORIZONTAL);
        rankWrapperBox2.setGravity(Gravity.CENTER);
        rankWrapperBox3 = new LinearLayout(this);

        // The two branches differ only in the background drawable; the box widths depend on player
        // count alone.
        if ( isWaitingForMe ){
            if ( igd.gamePlayers.size() <= 5 ) {
                rankWrapper.setBackgroundResource(R.drawable.chat_top_bg_green_345);
                rankWrapperBox1.setLayoutParams(new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT));
                rankWrapperBox3.setLayoutParams(new LinearLayout.LayoutParams(210, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else{
                rankWrapper.setBackgroundResource(R.drawable.chat_top_bg_green);
                rankWrapperBox1.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
                rankWrapperBox3.setLayoutParams(new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        else{
            if ( igd.gamePlayers.size() <= 5 ){
                rankWrapper.setBackgroundResource(R.drawable.chat_top_bg_gray_345);
                rankWrapperBox1.setLayoutParams(new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT));
                rankWrapperBox3.setLayoutParams(new LinearLayout.LayoutParams(210, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else{
                rankWrapper.setBackgroundResource(R.drawable.chat_top_bg_gray);
                rankWrapperBox1.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
                rankWrapperBox3.setLayoutParams(new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }



        // Setup rank wrapper 1
        UpdateRankWrapperBox1(rankWrapperBox1, igd.gameStackAmt, igd.roundNo);

        // Setup rank wrapper 2
        int gameStoryTellerOrder = igd.roundNo % igd.gamePlayers.size();
        if ( gameStoryTellerOrder == 0 ){ gameStoryTellerOrder = igd.gamePlayers.size(); }
        // Worked sizes: 4 players give 680/4 = 170 px cells and 85 px avatars; 6 players give
        // 750/6 = 125 px cells and (int)(125/1.2) = 104 px avatars.
        int cellSize = centerSpace/igd.gamePlayers.size();
        int avatarSize = (igd.gamePlayers.size() <= 5 ? cellSize/2 : (int)(cellSize/1.2));
        for ( final GameListingPlayer p : igd.gamePlayers ){
            LinearLayout rank = new LinearLayout(this);
            rank.setOrientation(LinearLayout.VERTICAL);
            rank.setPadding(0, 25, 0, 0);
            rank.setLayoutParams( new LinearLayout.LayoutParams(cellSize, LinearLayout.LayoutParams.MATCH_PARENT) );

            LinearLayout topHalf = new LinearLayout(this);
            topHalf.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( cellSize, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left margin centers the avatar in its cell: (170 - 85)/2 = 42 px for 4 players.
            lp.setMargins((cellSize - avatarSize)/2, 0, 0, 0);
            topHalf.setLayoutParams(lp);

                // Score
                TextView score = new TextView(this);
                score.setText(String.valueOf(p.gameScore));
                FontHelper.SetTextViewFont(score, FontHelper.FontType.MSR900, 40, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
                topHalf.addView(score);

                // Waiting tick
                ImageView waitingIcon = new ImageView(this);
                int waitIconSize = 34;
                waitingIcon.setLayoutParams(new TableLayout.LayoutParams(waitIconSize, waitIconSize));
                // chat_rank_tick marks a player the game is waiting for; every other player gets
                // the green tick.
                if ( p.isWaitingForThisPlayer == true ){ waitingIcon.setImageResource(R.drawable.chat_rank_tick); }
                else{ waitingIcon.setImageResource(R.drawable.chat_rank_tick_green); }
                topHalf.addView(waitingIcon);

            rank.addView(topHalf);

            // Avatar
            RelativeLayout avatarWrapper = new RelativeLayout(this);
            avatarWrapper.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            FBImageFetcher avatar = new FBImageFetcher(this, p.playerFBID, avatarSize, avatarSize);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            lp2.setMargins( (cellSize-avatarSize)/2, 0, 0, 0) ;
            avatarWrapper.addView(avatar, lp2);

            rank.addView(avatarWrapper);

            // Storyteller Icon
            if ( p.playerOrder == gameStoryTellerOrder ){
                ImageView storyIcon = new ImageView(this);
                RelativeLayout.LayoutParams lp3;
                if ( igd.gamePlayers.size() <= 5 ){
                    lp3 = new RelativeLayout.LayoutParams(45, 42);
                    // With 4 players the badge sits at 42 + 85 - 25 = 102 px from the left and 85
                    // - 30 = 55 px from the top.
                    lp3.setMargins( (cellSize-avatarSize)/2+avatarSize-25, avatarSize-30, 0, 0);
                }
                else{
                    lp3 = new RelativeLayout.LayoutParams(25, 23);
                    lp3.setMargins( (cellSize-avatarSize)/2+avatarSize-10, avatarSize-10, 0, 0);
                }
                storyIcon.setLayoutParams(lp3);
                storyIcon.setImageResource(R.drawable.say_icon);
                avatarWrapper.addView(storyIcon);
            }

            rankWrapperBox2.addView(rank);
        }

        // Setup Rank wrapper 3
        for ( GameListingPlayer p : igd.gamePlayers ){
             if ( p.playerFBID == UserProfile.myFBID ){
                 Button actionBtn = new Button(this);
                 actionBtn.setBackground(null);
                 actionBtn.setLayoutParams( new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
                 if ( p.isWaitingForThisPlayer == true ){
                     actionBtn.setText(R.string.MAIN_CELL_PLAY_BUTTON);
                     FontHelper.SetButtonFont(actionBtn, FontHelper.FontType.RLOUD, 80, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
                     actionBtn.setOnClickListener(new View.OnClickListener() {
                                     public void onClick(View v) {
                                         PlayerButtonPressed();
                                     }
                                 }
                     );
                 }
                 else{
                     // The poke and poked labels are set without a click listener, so only the
                     // play variant reacts to taps.
                     if ( igd.canPoke == true ){
                         actionBtn.setText(R.string.MAIN_CELL_POKE_BUTTON);
                         FontHelper.SetButtonFont(actionBtn, FontHelper.FontType.RLOUD, 80, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
                     }
                     else{
                         actionBtn.setText(R.string.MAIN_CELL_POKED_BUTTON);
                         FontHelper.SetButtonFont(actionBtn, FontHelper.FontType.RLOUD, 80, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
                     }
                 }
                 rankWrapperBox3.addView(actionBtn);
                 break;
             }
        }

        // The order in which the boxes are added sets their left-to-right order in the horizontal
        // bar.
        rankWrapper.addView(rankWrapperBox1);
        rankWrapper.addView(rankWrapperBox2);
        rankWrapper.addView(rankWrapperBox3);
    }

    /**
     * Full load: shows a loading dialog, fetches messages from the server and stores them, then
     * reads the newest 25 back from the database whether or not the fetch succeeded, so the list
     * can still be filled from local data when the request fails.
     */
    private void InitGameChatRefresh(){
        final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(ChatActivity.this);

        // Perform a web refresh first
        XMLReqManager req = new XMLReqManager(ChatActivity.this);
        // Sends the locally stored last-read message id along with the chat id and the user's
        // credentials.
        req.ChatMessagesGet(this.chatID, UserProfile.myGameUserID, UserProfile.myGameToken, dbAccess().lastReadMsgID(this.chatID));

        AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
            @Override
            public void run() {
                final XMLResponseModel res = xmlResp;
                if ( res.success == true ){
                    GameChatResponseXMLObject chatMsgs = (GameChatResponseXMLObject) xmlResp.data;
                    if ( chatMsgs != null )
                    {
                        redrawTopRankingBar(chatMsgs.gameDetails);
                        UpdateStoryStrip(chatMsgs.gameStory.story, chatMsgs.gameStory.msgOwnerFBID);
                        // Bubble colors are worked out only on this full load; incremental
                        // refreshes keep the mapping made here.
                        UpdateBubbleMappings(chatMsgs.gameDetails);

                        for ( GameChatMsg msg : chatMsgs.messages )
                        {
                            try{
                                // The server timestamp must match "yyyy-MM-dd HH:mm"; if parsing
                                // or storing throws, that message is skipped silently and the next
                                // one is tried.
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = format.parse(msg.timeStamp);
                                // Messages are only stored here, not added to msgOnDisplay; the
                                // database read further down is what puts them on screen.
                                dbAccess().addChatMsg(msg.msgID, ChatActivity.this.chatID, msg.msgOwnerFBID, (short)msg.msgType.getNumVal(), (short)msg.msgItemID, msg.msg, date);
                                msg.msgStatus = GameChatMsgStatus.GameChatMsgStatusComplete;
                            }
                            catch (Exception e) {}
                        }

                        // Outside a game, the global game state is replaced with one built from
                        // this chat response, so the play flow that follows starts from current
                        // data.
                        if ( isFromInGame == false ){
                            ApplicationData.gameState = ExtractGameStateFromInvolvedGameDetails(chatMsgs.gameDetails, chatMsgs.gameStory);
                        }
                    }
                }

                // Now load from DB
                msgOnDisplay = dbAccess().PreviousChatMsgGetForLastX(25, ChatActivity.this.chatID);
                Collections.reverse(msgOnDisplay);

                if ( msgOnDisplay.size() > 0 ){ firstMsgIDOnScreen = msgOnDisplay.get(0).msgID; }
                // Always-scroll transcript mode makes the list jump to its newest row when the
                // data changes.
                EnableTranscriptScrollForMsgListView();
                msgAdap.DatasetUpdated(msgOnDisplay);

                // The dialog is also handed to AsyncCallHandler below; it is dismissed here only
                // after the adapter has the new data.
                loadingMsg.dismiss();
            }
        };
        AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
        aCall.execute(req);
    }

    /**
     * Incremental refresh without a dialog: stores new server messages and appends to msgOnDisplay
     * only those that the database reports as newly added and that come from other players. Unlike
     * the full load, it does not touch the bubble mapping or the paging cursor.
     */
    private void SubsequentGameChatRefreshes(){
        // Perform a web refresh
        XMLReqManager req = new XMLReqManager(ChatActivity.this);
        req.ChatMessagesGet(this.chatID, UserProfile.myGameUserID, UserProfile.myGameToken, dbAccess().lastReadMsgID(this.chatID));

        AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
            @Override
            public void run() {
                final XMLResponseModel res = xmlResp;
                if ( res.success == true ){
                    GameChatResponseXMLObject chatMsgs = (GameChatResponseXMLObject) xmlResp.data;
                    if ( chatMsgs != null ){
                        redrawTopRankingBar(chatMsgs.gameDetails);
                        UpdateStoryStrip(chatMsgs.gameStory.story, chatMsgs.gameStory.msgOwnerFBID);

                        if ( isFromInGame == false ){
                            ApplicationData.gameState = ExtractGameStateFromInvolvedGameDetails(chatMsgs.gameDetails, chatMsgs.gameStory);
                        }

                        for ( GameChatMsg msg : chatMsgs.messages )
                        {
                            try{
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = format.parse(msg.timeStamp);
                                // The current user's own messages are skipped because each send
                                // already appended its own placeholder to msgOnDisplay; adding
                                // them again would show them twice.
                                if (dbAccess().addChatMsg(msg.msgID, ChatActivity.this.chatID, msg.msgOwnerFBID, (short)msg.msgType.getNumVal(), (short)msg.msgItemID, msg.msg, date)
                                     && msg.msgOwnerFBID != UserProfile.myFBID  )
                                {
                                    msg.msgStatus = GameChatMsgStatus.GameChatMsgStatusComplete;
                                    msgOnDisplay.add( msg );
                                }
                            }
                            catch (Exception e) {}
                        }

                        EnableTranscriptScrollForMsgListView();
                        msgAdap.DatasetUpdated(msgOnDisplay);
                    }
                }
                // Cleared outside the success branch, so a failed fetch does not block the refresh
                // triggered by the next push.
                refreshingGameChat = false;
            }
        };
        AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun);
        aCall.execute(req);
    }

    /**
     * Inside a game, closing this activity goes back to the game. Otherwise the current game state
     * is fetched, and on success the play views are pushed onto the view stack and the next one is
     * shown; on failure an error dialog is shown.
     */
    private void PlayerButtonPressed(){
        if ( isFromInGame == true ){
            this.finish();
        }
        else{
            final AlertDialog loadingMsg = DialogHelper.DisplayLoadingDialog(ChatActivity.this);

            XMLReqManager req = new XMLReqManager(ChatActivity.this);
            req.iSayGameStateGet(UserProfile.myGameUserID, UserProfile.myGameToken, this.chatID);
            AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
                @Override
                public void run() {
                    final XMLResponseModel res = xmlResp;
                    if ( res.success == true ){
                        CurrentGameState gameState = (CurrentGameState)res.data;
                        ViewStackHelper.AddActivityForGamePlayButton(gameState);
                        // Called only after AddActivityForGamePlayButton has queued the play
                        // views, so ShowNextViewOnStack has a view to show.
                        ViewStackHelper.ShowNextViewOnStack(ChatActivity.this);
                        loadingMsg.dismiss();
                    }
                    else{
                        loadingMsg.dismiss();
                        DialogHelper.DisplayActionFailedDialog(ChatActivity.this);
                    }
                }
            };
            AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun, loadingMsg);
            aCall.execute(req);
        }
    }

    /**
     * Fills the story strip. The storyteller's first name comes from the local cache when present;
     * otherwise a Graph API request fetches the name, stores it in the cache, and fills the strip
     * in its callback. An empty or null story shows the waiting instruction centered across the
     * full width; a non-empty one shows the "said" label plus the story text.
     */
    private void UpdateStoryStrip(final String story, final long ownerFBID){
        final TextView storyTextView = (TextView) findViewById(R.id.chat_story_said_str);
        FontHelper.SetTextViewFont( storyTextView, FontHelper.FontType.MSR500, 35, FontHelper.FontColor.Brown, FontHelper.ShadowSize.Small_BELOW);
        FontHelper.SetTextViewFont( (TextView) findViewById(R.id.chat_story), FontHelper.FontType.MSR500, 35, FontHelper.FontColor.Blue, FontHelper.ShadowSize.Small_BELOW);

        String storyTellerName = dbAccess().getFBFirstName(ownerFBID);
        if ( storyTellerName != null ){
            if ( story == null || story.length() == 0 ){
                // The cached path formats the label with the first name, while the Graph path
                // below uses the full "name" property.
                storyTextView.setText( String.format(getResources().getString(R.string.MAIN_CELL_WAITING_STORYTELL_INSTRUCT), storyTellerName));
                storyTextView.setGravity(Gravity.CENTER);
                storyTextView.setLayoutParams( new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
            else{
                storyTextView.setText( String.format( getResources().getString(R.string.FMT_SAIDSTR), storyTellerName));
                ((TextView) findViewById(R.id.chat_story)).setText(story);
            }
        }
        else{
            // Get story teller's name
            Request.Callback onComp = new Request.Callback(){
                public void onCompleted(Response response){
                    if ( response.getError() == null ){
                        GraphObject go = response.getGraphObject();
                        // Both the full name and the first name are stored, so the next call for
                        // this storyteller takes the cached branch above and makes no request.
                        dbAccess().addFBName(ownerFBID, String.valueOf(go.getProperty("name")), String.valueOf(go.getProperty("first_name")));

                        if ( story == null || story.length() == 0 ){
                            storyTextView.setText( String.format(getResources().getString(R.string.MAIN_CELL_WAITING_STORYTELL_INSTRUCT), go.getProperty("name")));
                            storyTextView.setGravity(Gravity.CENTER);
                            storyTextView.setLayoutParams( new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                        else{
                            storyTextView.setText( String.format(getResources().getString(R.string.FMT_SAIDSTR), go.getProperty("name")));
                            ((TextView) findViewById(R.id.chat_story)).setText(story);
                        }
                    }
                    else{
                        // On a request error the label falls back to a generic storyteller string
                        // in place of the name, and the story text is set even when it is empty.
                        storyTextView.setText( String.format(getResources().getString(R.string.FMT_SAIDSTR), getResources().getString(R.string.ROUNDRES_GUESS_CORRECT_LABEL_STORYTELL)));
                        ((TextView) findViewById(R.id.chat_story)).setText(story);
                    }
                }
            };
            // The request runs asynchronously with the active session; onCompleted above runs when
            // the response arrives.
            Request.executeGraphPathRequestAsync(Session.getActiveSession(), ownerFBID + "/", onComp);
        }
    }

    /**
     * Fills box 1 of the top bar: a vertical stack with the formatted deck label on top and, under
     * it, a horizontal row holding the round label and the round number.
     */
    private void UpdateRankWrapperBox1( LinearLayout target, int deck, int round){
        target.setOrientation(LinearLayout.VERTICAL);

        // Deck
        TextView deckLabel = new TextView(this);
        deckLabel.setText( String.format(getResources().getString(R.string.CHATROOM_TOP_DECK), deck));
        FontHelper.SetTextViewFont(deckLabel, FontHelper.FontType.MSR700, 40, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
        target.addView(deckLabel, new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        // Round
        LinearLayout roundWrapper = new LinearLayout(this);
        roundWrapper.setOrientation(LinearLayout.HORIZONTAL);

        TextView rdLabel1 = new TextView(this);
        rdLabel1.setText(R.string.CHATROOM_TOP_ROUND);
        FontHelper.SetTextViewFont(rdLabel1, FontHelper.FontType.MSR900, 45, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
        roundWrapper.addView(rdLabel1, new LinearLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

        TextView rdLabel2 = new TextView(this);
        rdLabel2.setText(String.valueOf(round));
        FontHelper.SetTextViewFont(rdLabel2, FontHelper.FontType.MSR900, 45, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
        roundWrapper.addView(rdLabel2, new LinearLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

        target.addView( roundWrapper);
    }

    /**
     * Message list adapter. Position 0 is a header row holding the "load earlier" button, and
     * positions 1..n map to _values[0..n-1]; for example, 3 messages give 4 rows, and position 2
     * shows _values.get(1).
     */
    private class ChatMsgsArrayAdatper extends ArrayAdapter<GameChatMsg> {

        private final Context _context;
        /**
         * A private copy of the displayed messages; it holds the same message objects as
         * msgOnDisplay, so status changes made through either list are seen by both.
         */
        private List<GameChatMsg> _values;
        private Dictionary<Long,String> bubbleMappings;

        public ChatMsgsArrayAdatper(Context context, List<GameChatMsg> values) {
            super(context, R.layout.chat_msg_cell, values);
            // Copying means that later changes to msgOnDisplay do not appear until DatasetUpdated
            // or AddPreviousMessages is called.
            _values = new ArrayList<GameChatMsg>( values );
            this._context = context;

        }

        public int getCount() {
            // The extra row is the header at position 0.
            return _values.size() + 1 ;
        }

        /**
         * Puts older messages in front of the ones already shown: if the screen holds messages 30
         * to 54 and the call brings 5 to 29, the result is 5 to 54 in that order.
         */
        public void AddPreviousMessages( List<GameChatMsg> olderMsgs ){
            List<GameChatMsg> clone = new ArrayList<GameChatMsg>(olderMsgs);
            clone.addAll(this._values);

            this.clear();
            this._values = clone;
            this.addAll(clone);
            notifyDataSetChanged();
        }

        /**
         * Replaces the shown list with a copy of newValues. clear and addAll keep ArrayAdapter's
         * own list in step with _values, and notifyDataSetChanged redraws the rows.
         */
        public void DatasetUpdated(List<GameChatMsg> newValues){
            List<GameChatMsg> clone = new ArrayList<GameChatMsg>(newValues);
            this.clear();
            this._values = clone;
            this.addAll(clone);
            notifyDataSetChanged();
        }

        /**
         * Recursively detaches background drawable callbacks and removes child views. AdapterView
         * subclasses are excluded because their removeAllViews throws
         * UnsupportedOperationException.
         */
        private void unbindDrawables(View view) {
            if (view.getBackground() != null) { view.getBackground().setCallback(null); }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { unbindDrawables(((ViewGroup) view).getChildAt(i)); }
                ((ViewGroup) view).removeAllViews();
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is only stripped here; a new row is built for every position below.
            if ( convertView != null ){
                unbindDrawables(convertView);
            }

            LinearLayout rowView = null;

            // The header shows the button only when msgOnDisplay has messages, and it checks the
            // activity's list rather than _values; with no messages it is an empty layout.
            if ( position == 0 ){
                rowView = new LinearLayout(this._context);
                if ( msgOnDisplay.size() > 0 ){
                    Button loadEarlierBtn = new Button(this._context);
                    loadEarlierBtn.setText(R.string.CHATROOM_ACTION_MORE_OLD_MSG);

                    // A fixed 567 x 110 px button, offset 256 px from the left with 25 px above
                    // and below.
                    LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams( 567, 110);
                    btnLP.setMargins(256, 25, 0, 25);
                    loadEarlierBtn.setLayoutParams(btnLP);
                    loadEarlierBtn.setBackgroundResource(R.drawable.button_long_normal);
                    FontHelper.SetButtonFont(loadEarlierBtn, FontHelper.FontType.RLOUD, 70, FontHelper.FontColor.White, FontHelper.ShadowSize.Small_ABOVE);
                    loadEarlierBtn.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View arg0) { LoadEarlierMessageButtonClicked(); }
                    });
                    rowView.addView(loadEarlierBtn);

                    rowView.setLayoutParams( new AbsListView.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT) );
                }
            }
            else{
                // 820 px scaled by the app-wide factor; it caps the text bubble's width when its
                // height is measured below.
                int chatBubbleWidth = (int)(820 * ApplicationData.scaling.getMagicNumber());
                final GameChatMsg thisMsg = _values.get(position - 1);
                // Decides the side for the whole row: own messages go right with the right-hand
                // avatar and may show "Delivered"; others go left.
                boolean isMyMsg = ( thisMsg.msgOwnerFBID == UserProfile.myFBID );
                int alignment = ( isMyMsg == true ? Gravity.RIGHT : Gravity.LEFT );
                int rowHeightPX = 0;

                LayoutInflater inflater = ChatActivity.this.getLayoutInflater();
                rowView = (LinearLayout) inflater.inflate(R.layout.chat_msg_cell, parent, false);

                // 1. Avatar
                if ( isMyMsg == true ){
                    FetchableImageView avatar1 = (FetchableImageView) rowView.findViewById(R.id.chat_msg_avatar1);
                    rowView.removeView(avatar1);
                    FetchableImageView avatar2 = (FetchableImageView) rowView.findViewById(R.id.chat_msg_avatar2);
                    // Loads the owner's large profile picture from a Graph picture address built
                    // from the Facebook id.
                    avatar2.setImageFitSquare(String.format("http://graph.facebook.com/%d/picture?type=large", thisMsg.msgOwnerFBID));
                    avatar2.setImageAlpha(255);
                }
                else{
                    FetchableImageView avatar1 = (FetchableImageView) rowView.findViewById(R.id.chat_msg_avatar1);
                    avatar1.setImageFitSquare(String.format("http://graph.facebook.com/%d/picture?type=large", thisMsg.msgOwnerFBID));
                    avatar1.setImageAlpha(255);
                    FetchableImageView avatar2 = (FetchableImageView) rowView.findViewById(R.id.chat_msg_avatar2);
                    rowView.removeView(avatar2);
                }

                // 2. Time Stamp
                TextView timeStamp = (TextView) rowView.findViewById(R.id.chat_msg_timestamp);
                timeStamp.setText(thisMsg.timeStamp);
                timeStamp.setGravity(alignment);
                FontHelper.SetTextViewFont(timeStamp, FontHelper.FontType.MSR500, 25, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
                // 30 px are reserved for the timestamp line.
                rowHeightPX += 30;

                // 3. Message wrapper and sending / failed indicator
                LinearLayout chatWrapper = (LinearLayout) rowView.findViewById(R.id.chat_msg_wrapper);
                chatWrapper.setGravity(alignment);

                LinearLayout gifViewWrapper = (LinearLayout)chatWrapper.findViewById(R.id.chat_msg_loading);
                FetchableImageView img = (FetchableImageView)chatWrapper.findViewById(R.id.chat_msg_image);
                TextView msgString = (TextView)chatWrapper.findViewById(R.id.chat_msg_msg);
                if ( thisMsg.msgStatus == GameChatMsgStatus.GameChatMsgStatusSending
                        || thisMsg.msgStatus == GameChatMsgStatus.GameChatMsgStatusFailed ){
                    // A sending message gets the loader image, a failed one gets the failed icon,
                    // and any other status removes the indicator wrapper.
                    int i = (thisMsg.msgStatus == GameChatMsgStatus.GameChatMsgStatusSending ? R.drawable.ajax_loader : R.drawable.chat_action_failed);
                    ImageView gif = new ImageView(ChatActivity.this);
                    gif.setImageResource(i);
                    gifViewWrapper.addView(gif, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                }
                else{ chatWrapper.removeView(gifViewWrapper); }

                // 4. Chat Bubbles
                switch ( thisMsg.msgType ){
                    case Message: {
                        chatWrapper.removeView(gifViewWrapper);
                        chatWrapper.removeView(img);

                        int drawableID;
                        if ( thisMsg.msgOwnerFBID == UserProfile.myFBID ){
                            drawableID = R.drawable.bubble_right_grey;
                        }
                        else{
                            // Not My Bubble. Without a mapping (the first load failed, or the
                            // sender is not listed) the first other-player bubble is used.
                            String bubbleFileName = ( bubbleColor == null ? null : bubbleColor.get(thisMsg.msgOwnerFBID) );
                            // getIdentifier turns a mapped name such as "bubble_others2" into the
                            // matching drawable id; senders without a mapping fall back to
                            // bubble_others1.
                            drawableID = ( bubbleFileName == null ? R.drawable.bubble_others1 : getResources().getIdentifier(bubbleFileName, "drawable", getPackageName()) );
                        }

                        msgString.setBackgroundResource( drawableID );
                        msgString.setText(thisMsg.msg);
                        msgString.setGravity(Gravity.LEFT);

                        LinearLayout.LayoutParams msgStringLP = (LinearLayout.LayoutParams)msgString.getLayoutParams();
                        msgStringLP.gravity = alignment;
                        msgString.setLayoutParams(msgStringLP);

                        // The text color is chosen from the bubble drawable, so each bubble color
                        // keeps its own text color.
                        SetFontColorForBubbleText(msgString, drawableID);
                        // Width is capped at the bubble width and height is left UNSPECIFIED, so
                        // the measured height is that of the wrapped text. It replaces rather than
                        // adds to rowHeightPX, and the extra 30 stands in for the timestamp.
                        msgString.measure( View.MeasureSpec.makeMeasureSpec(chatBubbleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED );
                        // Example: wrapped text 120 px tall gives 150; the 30 added for the
                        // delivered line makes 180, which the 200 px minimum below raises to 200.
                        rowHeightPX = msgString.getMeasuredHeight() + 30;
                        break;
                    }
                    case ImagePNG:
                    case ImageGIF: {
                        chatWrapper.removeView(msgString);

                        // Calculate filename using the message item ID
                        AssetManager am = getAssets();
                        // The item id is zero-padded to four digits, so item 7 becomes "0007.png".
                        // The app looks for it in the "showfiles" asset folder first, then in the
                        // app's private files, and downloads it if both miss.
                        String fileName = String.format("%04d", thisMsg.msgItemID) + ".png";
                        String thisImgPath = "showfiles/" + fileName;

                        // Once a download has failed, the row shows the failed icon and no new
                        // download is started.
                        if ( thisMsg.imgStatus == GameChatMsgImageStatus.GameChatMsgImageFailed ){
                            chatWrapper.removeView(img);
                            ImageView gif = new ImageView(ChatActivity.this);
                            gif.setImageResource( R.drawable.chat_action_failed);
                            gifViewWrapper.addView(gif, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        }
                        else{
                            chatWrapper.removeView(gifViewWrapper);

                            boolean assetsFolderHasImage = true;
                            try{
                                InputStream fileImage = am.open(thisImgPath);
                                Drawable draw = Drawable.createFromStream(fileImage, "");
                                img.setImageDrawable(draw);
                                fileImage.close();
                                // An image that loads from either source adds 250 px to the row.
                                rowHeightPX += 250;
                                thisMsg.imgStatus = GameChatMsgImageStatus.GameChatMsgImageLoaded;
                            }
                            catch(Exception e){ assetsFolderHasImage = false; }

                            boolean downloadFolderHasImage = true;
                            if ( assetsFolderHasImage == false ) {
                                try {
                                    FileInputStream fis = openFileInput(fileName);
                                    Drawable draw = Drawable.createFromStream(fis, "");
                                    img.setImageDrawable(draw);
                                    fis.close();
                                    thisMsg.imgStatus = GameChatMsgImageStatus.GameChatMsgImageLoaded;
                                    rowHeightPX += 250;
                                }
                                catch (Exception e) { downloadFolderHasImage = false; }
                            }

                            // Marked as downloading and shown with a loader while the file is
                            // fetched into private storage under the same name; the next getView
                            // after success finds it there.
                            if ( downloadFolderHasImage == false ){
                                thisMsg.imgStatus = GameChatMsgImageStatus.GameChatMsgImageDownloading;
                                ImageView gif = new ImageView(ChatActivity.this);
                                gif.setImageResource( R.drawable.ajax_loader);
                                chatWrapper.addView(gif, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                                FileDownload.FileDownloadListener listeners = new FileDownload.FileDownloadListener(){
                                    @Override public void onImageDownloadSuccess(FileDownload downloader, DownloadRequest downloadRequest) {
                                        // Transcript mode is turned off before the rebuild so the
                                        // finished download does not scroll the list away from
                                        // where the user is reading.
                                        DisableTranscriptScrollForMsgListView();
                                        msgAdap.DatasetUpdated(msgOnDisplay);
                                    }
                                    @Override public void onImageDownloadFailure(FileDownload downloader, DownloadRequest downloadRequest) {
                                        // The message object is shared with msgOnDisplay, so the
                                        // rebuilt row sees the failed status and shows the failed
                                        // icon instead of retrying.
                                        thisMsg.imgStatus = GameChatMsgImageStatus.GameChatMsgImageFailed;
                                        DisableTranscriptScrollForMsgListView();
                                        msgAdap.DatasetUpdated(msgOnDisplay);
                                    }
                                };
                                FileDownload fd = new FileDownload( ChatActivity.this,"http://content-host.example/content/emoticons/showfiles/" + fileName, fileName, listeners, null);
                                fd.start();
                            }

                        }
                        break;
                    }
                    case AnimImgPNG4Frames:
                    case AnimImgPNG9Frames:
                    case AnimImgPNG16Frames:
                    case AnimImgPNG25Frames:
                    case AnimImgPNG36Frames: {
                        chatWrapper.removeView(msgString);

                        // The frame count comes from the message type: 4, 9, 16, 25 or 36 frames.
                        int totalFilesForThisAnimation = 0;
                        switch ( thisMsg.msgType )
                        {
                            case AnimImgPNG4Frames:  totalFilesForThisAnimation=4;  break;
                            case AnimImgPNG9Frames:  totalFilesForThisAnimation=9;  break;
                            case AnimImgPNG16Frames: totalFilesForThisAnimation=16; break;
                            case AnimImgPNG25Frames: totalFilesForThisAnimation=25; break;
                            case AnimImgPNG36Frames: totalFilesForThisAnimation=36; break;
                        }

                        // Check if first image exists in asset
                        AssetManager am = getAssets();
                        if ( thisMsg.imgStatus != GameChatMsgImageStatus.GameChatMsgImageFailed ){
                            try{
                                // For item 12 the first frame is "0012-01.png", matched against
                                // the asset folder listing without regard to case.
                                String thisEmoteFirstFileName = String.format("%04d-01",thisMsg.msgItemID) + ".png";
                                boolean assetFolderHasImages = false;
                                for( String fileName : am.list("showfiles") ){
                                    if ( fileName.equalsIgnoreCase(thisEmoteFirstFileName) ){
                                        assetFolderHasImages = true;
                                        // When the first frame is bundled, all frames are loaded
                                        // from assets and missing ones are skipped.
                                        AnimationDrawable anim = CreateAnimateFrames("showfiles/", totalFilesForThisAnimation, thisMsg.msgItemID);
                                        img.setImageDrawable(anim);
                                        anim.start();
                                        rowHeightPX += 250;
                                        break;
                                    }
                                }

                                if ( assetFolderHasImages == false ){
                                    // Load the frames from the downloaded files, collecting the missing ones
                                    List<String> fileNamesNeededToDL = new ArrayList<String>();

                                    AnimationDrawable anim = new AnimationDrawable();
                                    anim.setOneShot(false);

                                    for ( int i = 1; i <= totalFilesForThisAnimation; i++ ){
                                        // Frame names pair the item id with a two-digit frame
                                        // number: item 12, frame 3 gives "0012-03.png".
                                        String thisEmoteFileName = String.format("%04d-%02d",thisMsg.msgItemID, i) + ".png";

                                        try{
                                            FileInputStream fis = openFileInput(thisEmoteFileName);
                                            Drawable draw = Drawable.createFromStream(fis, "");
                                            anim.addFrame(draw, 250);
                                            fis.close();
                                        }
                                        catch ( Exception e2 ){
                                            fileNamesNeededToDL.add(thisEmoteFileName);
                                        }
                                    }

                                    // Show whatever frames are already downloaded
                                    if ( fileNamesNeededToDL.size() < totalFilesForThisAnimation ){
                                        img.setImageDrawable(anim);
                                        anim.start();
                                        rowHeightPX += 250;
                                    }

                                    // Download the missing frames
                                    if ( fileNamesNeededToDL.size() > 0 ){
                                        // The missing frames are fetched as one batch; when all of
                                        // them succeed, the list redraws and this branch loads the
                                        // full set.
                                        DownloadMissingFiles(fileNamesNeededToDL);
                                    }
                                }
                            }
                            catch ( Exception e1 ){
                                // A failure while listing the assets marks the message itself
                                // (msgStatus) as failed, which also hides the "Delivered" label.
                                thisMsg.msgStatus = GameChatMsgStatus.GameChatMsgStatusFailed;
                            }
                        }
                        break;
                    }
                }

                // 5. "Delivered"
                TextView deliveredText = (TextView)rowView.findViewById(R.id.chat_msg_deliveredTxt);
                FontHelper.SetTextViewFont(deliveredText, FontHelper.FontType.MSR700, 30, FontHelper.FontColor.Gray, FontHelper.ShadowSize.Small_BELOW);
                // "Delivered" appears only on the current user's messages that have reached the
                // complete status; in all other rows the view is removed.
                if ( isMyMsg && thisMsg.msgStatus == GameChatMsgStatus.GameChatMsgStatusComplete ){
                    deliveredText.setAlpha(255);
                }
                else{
                    rowView.removeView(deliveredText);
                }
                // 30 px for the delivered line, then a 200 px minimum height so that short rows
                // and image rows keep a steady size.
                rowHeightPX += 30;
                if ( rowHeightPX < 200 ){ rowHeightPX = 200; }
                // The row height is set explicitly from the estimate built up above.
                rowView.setLayoutParams( new AbsListView.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, rowHeightPX) );
            }
            return rowView;
        }

        private void SetFontColorForBubbleText(TextView target, int drawableID){
            FontHelper.FontColor fColor = FontHelper.FontColor.Blue;
            // Each bubble drawable maps to its own text color; any other id, including 0 from a
            // failed name lookup, keeps the blue default.
            if ( drawableID == R.drawable.bubble_others1)       { fColor = FontHelper.FontColor.ChatRed;    }
            else if ( drawableID == R.drawable.bubble_others2)  { fColor = FontHelper.FontColor.ChatGreen;  }
            else if ( drawableID == R.drawable.bubble_others3)  { fColor = FontHelper.FontColor.ChatBrown;  }
            else if ( drawableID == R.drawable.bubble_others4)  { fColor = FontHelper.FontColor.ChatPurple; }
            else if ( drawableID == R.drawable.bubble_others5)  { fColor = FontHelper.FontColor.ChatBlue;   }
            else if ( drawableID == R.drawable.bubble_others6)  { fColor = FontHelper.FontColor.ChatGray;   }
            else if ( drawableID == R.drawable.bubble_right_grey) { fColor = FontHelper.FontColor.Blue;     }

            FontHelper.SetTextViewFont(target, FontHelper.FontType.MSR500, 40, fColor, FontHelper.ShadowSize.None);
        }
    }

    /**
     * Downloads the given emote frame files through DownloadManager; when all succeed, the adapter
     * is told to redraw so getView loads the now-stored frames. A failure changes nothing on
     * screen.
     */
    private void DownloadMissingFiles( List<String> missingFileNames ){
        DownloadManager.DownloadManagerCompleteHandler dmch = new DownloadManager.DownloadManagerCompleteHandler(){
            @Override
            public void onAnyDownloadFailure() {

            }

            @Override
            public void onAllDownloadSuccess() {
                msgAdap.notifyDataSetChanged();
            }
        };

        DownloadManager dMan = new DownloadManager(this, missingFileNames, dmch);
        dMan.start();
    }

    private void EnableTranscriptScrollForMsgListView(){
        ListView listViewOnXML = (ListView)findViewById(R.id.chat_msgList);
        // Used when messages are added at the bottom, so the list follows the newest row.
        listViewOnXML.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    private void DisableTranscriptScrollForMsgListView(){
        ListView listViewOnXML = (ListView)findViewById(R.id.chat_msgList);
        // Used when rows are inserted above or redrawn in place, so the list keeps its current
        // scroll position.
        listViewOnXML.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }

    /**
     * Called from the layout with the send button's view. Only text of 1 to 250 characters is
     * sent: a placeholder with sending status is appended and shown at once, and the reply then
     * marks it complete or failed.
     */
    public void SendChatMsgBtnClicked( View v )
    {
        TextView inputText = (TextView)findViewById(R.id.chat_input_msg);
        String thisMsg = inputText.getText().toString();
        if ( thisMsg.length() > 0 && thisMsg.length() <= 250 )
        {
            final GameChatMsg newMsg = new GameChatMsg();
            newMsg.msg = thisMsg;
            newMsg.msgOwnerFBID = UserProfile.myFBID;
            newMsg.msgType = GameChatMsgType.Message;
            newMsg.msgStatus = GameChatMsgStatus.GameChatMsgStatusSending;
            // The local timestamp is Date.toString text, a different format from the server's
            // "yyyy-MM-dd HH:mm"; the row shows it as it is.
            newMsg.timeStamp = new Date().toString();

            msgOnDisplay.add(newMsg);
            EnableTranscriptScrollForMsgListView();
            msgAdap.DatasetUpdated(msgOnDisplay);

            XMLReqManager req = new XMLReqManager(ChatActivity.this);
            req.ChatMessagesSend(this.chatID, UserProfile.myGameUserID, UserProfile.myGameToken, thisMsg, GameChatMsgType.Message, 0);
            AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
                @Override
                public void run() {
                    final XMLResponseModel res = xmlResp;
                    // The placeholder is looked up again instead of keeping its index, because
                    // earlier messages may have been inserted at the front in the meantime.
                    int itemIndex = msgOnDisplay.indexOf( newMsg );
                    if ( res.success == true ){
                        msgOnDisplay.get(itemIndex).msgStatus = GameChatMsgStatus.GameChatMsgStatusComplete;
                    }
                    else{
                        msgOnDisplay.get(itemIndex).msgStatus = GameChatMsgStatus.GameChatMsgStatusFailed;
                    }
                    EnableTranscriptScrollForMsgListView();
                    msgAdap.DatasetUpdated(msgOnDisplay);
                }
            };
            AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun);
            aCall.execute(req);

            // The input is cleared as soon as the request is queued, without waiting for the
            // reply.
            inputText.setText("");
        }
        else{
            // Empty or over-long input only shows a dialog, and the typed text stays in the box.
            DialogHelper.DisplayMessageDialog(this, getResources().getString(R.string.MSG_LOADING_TITLE), getResources().getString(R.string.CHATROOM_ACTION_INPUT_LIMIT_CONTENT));
        }
    }

    /**
     * Emotes are sent with empty text. The server gets only the message type and item id. Each
     * send is its own message, so tapping an emote twice shows two.
     */
    private void SendEmoteMsgs( final GameChatMsg emote ){
        // A new message is built from the template held in the button's tag, so that template can
        // be reused for the next tap.
        final GameChatMsg thisMsg = new GameChatMsg();
        thisMsg.msgType = emote.msgType;
        thisMsg.msgItemID = emote.msgItemID;
        thisMsg.packageID = emote.packageID;
        thisMsg.msgOwnerFBID = UserProfile.myFBID;
        thisMsg.msgStatus = GameChatMsgStatus.GameChatMsgStatusSending;
        thisMsg.timeStamp = new Date().toString();

        msgOnDisplay.add(thisMsg);
        EnableTranscriptScrollForMsgListView();
        msgAdap.DatasetUpdated(msgOnDisplay);

        XMLReqManager req = new XMLReqManager(ChatActivity.this);
        req.ChatMessagesSend(this.chatID, UserProfile.myGameUserID, UserProfile.myGameToken, "", thisMsg.msgType, thisMsg.msgItemID);
        AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
            @Override
            public void run() {
                final XMLResponseModel res = xmlResp;
                int itemIndex = msgOnDisplay.indexOf( thisMsg );
                if ( res.success == true ){
                    msgOnDisplay.get(itemIndex).msgStatus = GameChatMsgStatus.GameChatMsgStatusComplete;
                }
                else{
                    msgOnDisplay.get(itemIndex).msgStatus = GameChatMsgStatus.GameChatMsgStatusFailed;
                }
                EnableTranscriptScrollForMsgListView();
                msgAdap.DatasetUpdated(msgOnDisplay);
            }
        };
        AsyncCallHandler aCall = new AsyncCallHandler(this, aCallRun);
        aCall.execute(req);
    }

    /**
     * Each top-level asset folder whose name parses as an integer is treated as an emote package
     * and gets a tab button drawn from its tab_on.png; the first tab that loads is selected at
     * once, which fills the grid. Folder names that are not numbers are skipped.
     */
    private void SetupEmoteKeyboard(){
        List<Integer> packageIDs = new ArrayList<Integer>();
        AssetManager am = getAssets();
        try{
            for ( String folderName : am.list("") ){
                try{ int thisPackageID = Integer.parseInt(folderName); packageIDs.add(thisPackageID); }
                catch( Exception e1 ){}
            }
        }
        catch( Exception e1 ) {}

        LinearLayout kbTab = (LinearLayout)findViewById(R.id.chat_emote_kb_tab);
        boolean isFirstKB = true;
        for (Integer pID : packageIDs ){
            try{
                // A package without tab_on.png throws here and gets no tab.
                InputStream tabon = am.open(pID + "/tab_on.png");
                Drawable draw = Drawable.createFromStream(tabon, "");
                tabon.close();

                Button kbTabImage = new Button(this);
                kbTabImage.setBackground(draw);
                kbTabImage.setLayoutParams( new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                // The tag holds the package id that EmoteKBTabClicked reads back.
                kbTabImage.setTag( pID );
                kbTabImage.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                EmoteKBTabClicked(arg0);
                            }
                        }
                );
                kbTab.addView(kbTabImage);

                if ( isFirstKB ){
                    EmoteKBTabClicked(kbTabImage);
                    isFirstKB = false;
                }
            }
            catch( Exception e1 ) {}
        }
    }

    public void iRewardBannerClicked( View v ){
        // Opens the banner's link with an ACTION_VIEW intent, which the system hands to a browser.
        Uri uri = Uri.parse("http://www.banner-partner.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Loads up to 25 stored messages older than the current cursor, moves the cursor to the oldest
     * of them, and adds them at the front of both msgOnDisplay and the adapter. An empty result
     * changes nothing.
     */
    public void LoadEarlierMessageButtonClicked(){
        List<GameChatMsg> previousChat = dbAccess().PreviousChatMsgGetForLastX(25, this.chatID, this.firstMsgIDOnScreen);
        Collections.reverse( previousChat );
        if ( previousChat.size() > 0 ){
            firstMsgIDOnScreen = previousChat.get(0).msgID;
            // Kept in msgOnDisplay too, so later refreshes and sends still show them.
            msgOnDisplay.addAll(0, previousChat);
            // Transcript mode is turned off first, so inserting at the top does not scroll the
            // list to the bottom.
            DisableTranscriptScrollForMsgListView();
            msgAdap.AddPreviousMessages( previousChat );
        }
    }

    public void PacManIconClicked(View v){
        LinearLayout ll = (LinearLayout)findViewById(R.id.chat_emote_kb_wrapper);
        // RelativeLayout.VISIBLE and GONE are the View constants inherited from View, so this
        // toggles the keyboard panel.
        if ( ll.getVisibility() == RelativeLayout.VISIBLE ){
            ll.setVisibility(RelativeLayout.GONE);
        }
        else{
            ll.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    /**
     * Each tab click builds a new grid adapter for the package id stored as an Integer in the
     * tab's tag.
     */
    public void EmoteKBTabClicked( final View kbTabButton ){
        Integer thisPackID = (Integer)kbTabButton.getTag();
        GridView gridview = (GridView)findViewById(R.id.chat_emote_kb);
        gridview.setAdapter(new EmoteKBArrayAdapter(this, thisPackID));
    }

    /**
     * Grid of emote buttons for one asset package. A static emote is one file such as "0012.png";
     * an animated one is a run of frame files such as "0012-01.png", "0012-02.png", and it shows
     * as a single button playing all its frames.
     */
    private class EmoteKBArrayAdapter extends BaseAdapter {

        private Context mContext;
        private String[] emoteFileNames;
        private int packageID;

        public EmoteKBArrayAdapter(Context c, int packID) {
            mContext = c;
            packageID = packID;

            try{
                AssetManager am = getAssets();
                String[] fileArray = am.list(String.valueOf(packID));
                List<String> files = new ArrayList<String>();
                for ( int i = 0; i < fileArray.length; i++ ){
                    // Tab images live in the same folder but are not emotes.
                    if ( fileArray[i].contains("tab_on") || fileArray[i].contains("tab_off") ){  continue; }
                    else {
                        // A hyphen in the name marks a frame of an animated emote.
                        boolean animated = fileArray[i].contains("-");
                        if ( animated == false) {
                            files.add( fileArray[i] );
                        }
                        else{
                            files.add(fileArray[i]);
                            // Skip the remaining frames of this animated emote
                            int currentImageID = Integer.parseInt(fileArray[i].substring(0,4));
                            do{
                                // A tab file ends the walk the same way a different emote number
                                // does.
                                if (fileArray[i].contains("tab_on") || fileArray[i].contains("tab_off") ) {  break; }
                                if ( Integer.parseInt(fileArray[i].substring(0,4)) != currentImageID ) { break; }
                                i += 1;
                            } while( true );
                            i -= 1;
                        }
                    }
                }

                // files.toArray gives Object[]; Arrays.copyOf with String[].class turns it into a
                // String array.
                emoteFileNames = Arrays.copyOf(files.toArray(), files.size(), String[].class);
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            return emoteFileNames.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new Button for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            Button emoteButton;
            // A recycled button is reused as it is; its background, tag and listener are all set
            // again below.
            if (convertView == null) {

                // if it's not recycled, initialize some attributes
                emoteButton = new Button(mContext);
                emoteButton.setLayoutParams(new GridView.LayoutParams(140, 140));
                emoteButton.setPadding(8, 8, 8, 8);
            } else {
                emoteButton = (Button) convertView;
            }

            String thisEmoteFileName = emoteFileNames[position];
            try
            {
                GameChatMsg thisMsg = new GameChatMsg();
                AssetManager am = getAssets();
                boolean animated = thisEmoteFileName.contains("-");
                if ( animated ){
                    AnimationDrawable anim = new AnimationDrawable();
                    anim.setOneShot(false);

                    // Every file in the package whose name contains the four-digit number becomes
                    // a frame, 250 ms each, in the order the listing returns.
                    String thisEmoteFileNumber = thisEmoteFileName.substring(0,4);
                    for( String fileName : am.list( String.valueOf(packageID) ) ){
                        if ( fileName.contains( thisEmoteFileNumber) ){
                            InputStream icon = am.open( packageID + "/" + fileName);
                            Drawable draw = Drawable.createFromStream(icon, "");
                            anim.addFrame(draw, 250);
                            icon.close();
                        }
                    }

                    emoteButton.setBackground(anim);
                    anim.start();
                    // The type tells receivers how many frames to show and fetch.
                    switch ( anim.getNumberOfFrames() ){
                        case 4:  thisMsg.msgType = GameChatMsgType.AnimImgPNG4Frames;  break;
                        case 9:  thisMsg.msgType = GameChatMsgType.AnimImgPNG9Frames;  break;
                        case 25: thisMsg.msgType = GameChatMsgType.AnimImgPNG25Frames; break;
                        case 36: thisMsg.msgType = GameChatMsgType.AnimImgPNG36Frames; break;
                        default: thisMsg.msgType = GameChatMsgType.AnimImgPNG16Frames; break;
                    }
                }
                else{
                    InputStream icon = am.open( packageID + "/" + thisEmoteFileName);
                    Drawable draw = Drawable.createFromStream(icon, "");
                    emoteButton.setBackground(draw);
                    icon.close();
                    thisMsg.msgType = GameChatMsgType.ImagePNG;
                }

                // The first four characters give the item id: "0012-01.png" and "0012.png" both
                // give 12.
                thisMsg.msgItemID = Integer.valueOf(thisEmoteFileName.substring(0,4));
                thisMsg.packageID = packageID;
                // The tag carries a template message; SendEmoteMsgs copies it for each send.
                emoteButton.setTag(thisMsg);
                emoteButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            SendEmoteMsgs((GameChatMsg)v.getTag());
                        }
                    }
                );
            }
            catch( Exception e ) {
                e.printStackTrace();
                // When loading fails, null is returned instead of a button.
                emoteButton = null;
            }

            return emoteButton;
        }
    }

    /**
     * Builds a CurrentGameState from the chat response. The storyteller's order starts as the
     * value in the game details and is replaced by the order of the player whose Facebook id owns
     * the story; only that player gets the story text.
     */
    private CurrentGameState ExtractGameStateFromInvolvedGameDetails( InvolvedGameDetails gameDetails, GameChatStory gameStory ){
        CurrentGameState aGameState   = new CurrentGameState();
        aGameState.gameID             = gameDetails.gameID;
        aGameState.gameStack          = gameDetails.gameStackAmt;
        aGameState.roundNo            = gameDetails.roundNo;
        aGameState.parentGameID       = gameDetails.parentGameID;

        CurrentRoundDetails currentRound = new CurrentRoundDetails();
        currentRound.roundOwnerPlayerOrder = gameDetails.gameStoryTellerOrder;

        List<GameDetailPlayer> players = new ArrayList<GameDetailPlayer>();

        for ( GameListingPlayer lp : gameDetails.gamePlayers ){
            GameDetailPlayer gdp = new GameDetailPlayer();
            gdp.playerFBID       = lp.playerFBID;
            gdp.playerOrder      = lp.playerOrder;
            gdp.gameScore        = lp.gameScore;
            gdp.lifeTimeScore    = lp.lifeTimeScore;
            // The stack amount each player has won is copied into the detail player's
            // stackAmountWon.
            gdp.stackAmountWon   = lp.currentStackWonAmt;

            if ( lp.playerFBID == gameStory.msgOwnerFBID ){
                gdp.currentStory = gameStory.story;
                currentRound.roundOwnerPlayerOrder = gdp.playerOrder;
            }
            players.add(gdp);
        }

        currentRound.roundPlayers = players;
        aGameState.currentRound = currentRound;
        return aGameState;
    }

    private void SetupNavigationBar(){
        RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navLayout);
        // The helper is given this activity and the nav bar layout, then asked for the game-chat
        // variant of the bar.
        NavigationHelper navHelper = new NavigationHelper(this, navBar);
        navHelper.NavBarForGameChat();
    }

    /**
     * Builds a looping animation from asset frames named with the item id and frame numbers
     * 1..totalFrames, 250 ms each. Frames that fail to open are skipped, so the result can have
     * fewer frames than asked for, even none.
     */
    private AnimationDrawable CreateAnimateFrames( String atPath, int totalFrames, int msgItemID){
        AssetManager am = getAssets();
        AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);

        for ( int i = 1; i <= totalFrames; i++ ){
            String thisEmoteFileName = String.format("%04d-%02d",msgItemID, i) + ".png";
            try{
                InputStream icon = am.open(atPath + thisEmoteFileName);
                Drawable draw = Drawable.createFromStream(icon, "");
                anim.addFrame(draw, 250);
                icon.close();
            }
            catch ( Exception e ){}

        }
        return anim;
    }

    /**
     * Gives each other player a bubble number from 1 to n-1. A player's initial order is
     * (playerOrder + deck - 1) mod n, with 0 mapped to n, and numbers above the current user's
     * slot shift down by one to close the gap. Example with 4 players and deck 2, where the user
     * has order 3: (3+1)%4 = 0, so the user's slot is 4. The others' orders 1, 2 and 4 give 2, 3
     * and 1, none above 4, so they get bubble_others2, bubble_others3 and bubble_others1.
     */
    private void UpdateBubbleMappings(InvolvedGameDetails details){
        bubbleColor = new HashMap<Long,String>();
        List<GameListingPlayer> players = details.gamePlayers;
        int numPlayersInGame = players.size();
        int deckNumber = details.gameStackAmt;
        int myInitPlayerOrder = 0;

        for ( GameListingPlayer player : players ){
            if ( player.playerFBID != UserProfile.myFBID ) {continue;}
            else{
                // The deck number shifts every player's slot by the same amount, which moves the
                // colors along from one deck to the next.
                myInitPlayerOrder = (( player.playerOrder + deckNumber - 1 )%numPlayersInGame);
                if ( myInitPlayerOrder == 0 ){ myInitPlayerOrder = numPlayersInGame; }
                break;
            }
        }

        for ( GameListingPlayer player : players ){
            if ( player.playerFBID == UserProfile.myFBID ) {continue;}
            else{
                int initOrder = (( player.playerOrder + deckNumber - 1 )%numPlayersInGame);
                if ( initOrder == 0 ){ initOrder = numPlayersInGame; }
                // Removing the current user's slot keeps the numbers dense: with the user at slot
                // 1 and others at 2, 3 and 4, they become 1, 2 and 3.
                if ( initOrder > myInitPlayerOrder ){ initOrder--; }
                bubbleColor.put(player.playerFBID, "bubble_others" + initOrder);
            }
        }
    }
}
