/*
 * Stores a card game's chat messages, per-round score results and cached display names in a local
 * SQLite database, and hands them back as game model objects. SQLiteOpenHelper creates the three
 * tables on first open and drops and recreates all of them on any version change. Each add method
 * first queries for an existing row with the same key, closes that handle, then reopens a writable
 * database to insert (or, for names, update). Read methods map cursor columns by position into
 * CurrentGameState, GameResolutionPlayer or GameChatMsg, and most close the database before
 * returning. Chat rows with msgType -1 hold round stories; they are left out of chat lists and
 * read only by storyGetForChatRoom.
 */
package com.dalbetra.isay.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameChatMsg;
import com.dalbetra.isay.GameModels.GameChatMsgType;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One helper instance serves all three tables; callers need no open or close step of their own,
 * because every public method fetches its own database handle.
 */
public class iSayDBHelper extends SQLiteOpenHelper {

	/**
	 * The id column holds a message id passed in by the caller, separate from the table's own
	 * autoincrement _ID key; lookups and ordering use id, never _ID.
	 */
	public static final String Chat_TABLE_NAME = "iSayChatMessage";
	public static final String Chat_COLUMN_NAME_id = "id";
	public static final String Chat_COLUMN_NAME_gameID = "gameID";
	public static final String Chat_COLUMN_NAME_fBID = "fBID";
	public static final String Chat_COLUMN_NAME_msgItemID = "msgItemID";
	public static final String Chat_COLUMN_NAME_msgText = "msgText";
	public static final String Chat_COLUMN_NAME_msgType = "msgType";
	public static final String Chat_COLUMN_NAME_dates = "dates";

	/**
	 * One row per player per round of a game, so a round with four players takes four rows that
	 * repeat the same game, round and deck values.
	 */
	public static final String RR_TABLE_NAME = "iSayResolution";
	public static final String RR_COLUMN_NAME_RoundResGameID = "roundResGameID";
	public static final String RR_COLUMN_NAME_RoundResRound = "roundResRound";
	public static final String RR_COLUMN_NAME_RoundResDeck = "roundResDeck";
	public static final String RR_COLUMN_NAME_PlayerFBID = "playerFBID";
	public static final String RR_COLUMN_NAME_CardNoPlayerOwn = "cardNoPlayerOwn";
	public static final String RR_COLUMN_NAME_CardNoVotedFor = "cardVotedFor";
	public static final String RR_COLUMN_NAME_IsStoryTell = "isStoryTell";
	public static final String RR_COLUMN_NAME_FromScore = "fromScore";
	public static final String RR_COLUMN_NAME_ToScore = "toScore";
	public static final String RR_COLUMN_NAME_ScoreWonThisRound = "scoreWonThisRound";
	public static final String RR_COLUMN_NAME_Story = "story";

	/**
	 * A per-user name cache keyed by fBID, refreshed in place by addFBName rather than grown with
	 * duplicates.
	 */
	public static final String FBNames_TABLE_NAME = "iSayFBNames";
	public static final String FBNames_COLUMN_NAME_fBID = "fBID";
	public static final String FBNames_COLUMN_NAME_fullName = "fullName";
	public static final String FBNames_COLUMN_NAME_firstName = "firstName";
	public static final String FBNames_COLUMN_NAME_dates = "dates";

	/**
	 * The schema declares no unique constraint on gameID plus id, so duplicate messages are kept
	 * out only by the lookup addChatMsg does before inserting.
	 */
	private static final String DATABASE_CREATE_Chat = "CREATE TABLE "
			+ Chat_TABLE_NAME + " ( _ID INTEGER primary key autoincrement, "
			+ Chat_COLUMN_NAME_dates + " NUMERIC, " + Chat_COLUMN_NAME_fBID
			+ " INTEGER, " + Chat_COLUMN_NAME_gameID + " INTEGER, "
			+ Chat_COLUMN_NAME_id + " INTEGER, "
			+ Chat_COLUMN_NAME_msgItemID + " INTEGER, "
			+ Chat_COLUMN_NAME_msgText + " TEXT, " + Chat_COLUMN_NAME_msgType
			+ " INTEGER );";

	/**
	 * isStoryTell is declared NUMERIC and holds 1 or 0, because a Java boolean put into
	 * ContentValues is bound as an integer.
	 */
	private static final String DATABASE_CREATE_Resolution = "CREATE TABLE "
			+ RR_TABLE_NAME + " ( _ID INTEGER primary key autoincrement, "
			+ RR_COLUMN_NAME_CardNoPlayerOwn + " INTEGER, "
			+ RR_COLUMN_NAME_CardNoVotedFor + " INTEGER, "
			+ RR_COLUMN_NAME_FromScore + " INTEGER, "
			+ RR_COLUMN_NAME_IsStoryTell + " NUMERIC, "
			+ RR_COLUMN_NAME_PlayerFBID + " INTEGER, "
			+ RR_COLUMN_NAME_RoundResDeck + " INTEGER, "
			+ RR_COLUMN_NAME_RoundResGameID + " INTEGER, "
			+ RR_COLUMN_NAME_RoundResRound + " INTEGER, "
			+ RR_COLUMN_NAME_ScoreWonThisRound + " INTEGER, "
			+ RR_COLUMN_NAME_Story + " TEXT, " + RR_COLUMN_NAME_ToScore
			+ " INTEGER );";

	private static final String DATABASE_CREATE_FBNames = "CREATE TABLE "
			+ FBNames_TABLE_NAME + " ( _ID INTEGER primary key autoincrement, "
			+ FBNames_COLUMN_NAME_dates + " NUMERIC, "
			+ FBNames_COLUMN_NAME_fBID + " INTEGER, "
			+ FBNames_COLUMN_NAME_firstName + " TEXT, "
			+ FBNames_COLUMN_NAME_fullName + " TEXT );";

	/**
	 * IF EXISTS lets deleteAllTables run even when one of the tables was never created, so an
	 * upgrade does not stop halfway.
	 */
	private static final String SQL_DELETE_Chat = "DROP TABLE IF EXISTS "
			+ Chat_TABLE_NAME;
	private static final String SQL_DELETE_Resolution = "DROP TABLE IF EXISTS "
			+ RR_TABLE_NAME;
	private static final String SQL_DELETE_FBNames = "DROP TABLE IF EXISTS "
			+ FBNames_TABLE_NAME;

	/**
	 * Whole seconds only, with no zone marker, so the zone must be fixed on both the writing and
	 * the reading formatter for the text to map back to the same instant.
	 */
	final static String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	final private static String DATABASE_NAME = "iSay.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
	 * and both erase every stored row.
	 */
	final private static int DATABASE_VERSION = 2;

	
	//Time Functions Start
	public static String GetUTCdatetimeAsString() {
		// A fresh formatter on each call, because SimpleDateFormat keeps mutable state and is not
		// safe to share between threads.
		final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return sdf.format(new Date());
	}

	public static Date StringDateToDate(String StrDate) {
	    Date dateToReturn = null;
	    // The text is read as UTC, the zone GetUTCdatetimeAsString writes it in. Returns null when
	    // the text does not match DATEFORMAT.
	    SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
	    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	    try {
	         dateToReturn = dateFormat.parse(StrDate);
	    }
	    catch (ParseException e) {
	    	e.printStackTrace();
	    }

	    return dateToReturn;
	}
	
	public static Date GetUTCdatetimeAsDate() {
		// Formatting and then parsing drops the milliseconds: a current time of 12:30:45.678 UTC
		// comes back as a Date for 12:30:45.000 UTC. It returns null only if the parse fails.
		return StringDateToDate(GetUTCdatetimeAsString());
	}
	//Time Functions End

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs once, when SQLiteOpenHelper opens a database file that has no tables yet; the three
		// tables do not depend on each other, so their order is free.
		database.execSQL(DATABASE_CREATE_Chat);
		database.execSQL(DATABASE_CREATE_Resolution);
		database.execSQL(DATABASE_CREATE_FBNames);
	}

	private void deleteAllTables(SQLiteDatabase database) {
		database.execSQL(SQL_DELETE_Chat);
		database.execSQL(SQL_DELETE_Resolution);
		database.execSQL(SQL_DELETE_FBNames);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Tables are dropped and rebuilt instead of migrated, so chat history, round results and
		// cached names are all lost on an upgrade.
		deleteAllTables(database);
		onCreate(database);
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Same wipe as onUpgrade; overriding it avoids the exception the base class throws when an
		// installed database is newer than DATABASE_VERSION.
		deleteAllTables(database);
		onCreate(database);
	}

	public iSayDBHelper(Context context) {
		// A null cursor factory makes queries return the platform's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns true when a new row was inserted and false when an existing row for FBID was
	 * overwritten; the null-cursor branch also inserts and keeps true.
	 */
	public boolean addFBName(long FBID, String fullName, String firstName) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(false, FBNames_TABLE_NAME, new String[] {
				FBNames_COLUMN_NAME_firstName, FBNames_COLUMN_NAME_fullName,
				FBNames_COLUMN_NAME_dates }, FBNames_COLUMN_NAME_fBID + "=?",
				new String[] { String.valueOf(FBID) }, null, null, null, null);
		boolean res = true;
		if (cursor != null) {
			// Any row count above zero, duplicates included, counts as present, and update then
			// rewrites every row that matches FBID.
			if(cursor.getCount() > 0)
			{
				cursor.close();
				db.close();
				db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				// The stored date is Date.toString text in the device's default zone, not
				// DATEFORMAT, so StringDateToDate cannot parse it back.
				values.put(FBNames_COLUMN_NAME_dates,
						String.valueOf(new Date()));
				values.put(FBNames_COLUMN_NAME_fBID, FBID);
				values.put(FBNames_COLUMN_NAME_firstName, firstName);
				values.put(FBNames_COLUMN_NAME_fullName, fullName);
				String whereClause = FBNames_COLUMN_NAME_fBID + "=?";
				String[] whereArgs = { String.valueOf(FBID) };
				db.update(FBNames_TABLE_NAME, values, whereClause, whereArgs);
				// false tells the caller the name already existed; the new names and date have
				// still been written.
				res = false;
			}
			else
			{
				cursor.close();
				db.close();
				db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(FBNames_COLUMN_NAME_dates,
						String.valueOf(new Date()));
				values.put(FBNames_COLUMN_NAME_fBID, FBID);
				values.put(FBNames_COLUMN_NAME_firstName, firstName);
				values.put(FBNames_COLUMN_NAME_fullName, fullName);
				db.insert(FBNames_TABLE_NAME, null, values);
				db.close();
			}
		} else {
			// Same insert as the empty-result branch, so a missing cursor is treated like a FBID
			// not yet stored.
			db.close();
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FBNames_COLUMN_NAME_dates, String.valueOf(new Date()));
			values.put(FBNames_COLUMN_NAME_fBID, FBID);
			values.put(FBNames_COLUMN_NAME_firstName, firstName);
			values.put(FBNames_COLUMN_NAME_fullName, fullName);
			db.insert(FBNames_TABLE_NAME, null, values);
			db.close();
		}
		return res;
	}

	public String getFBFirstName(long FBID) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(false, FBNames_TABLE_NAME, new String[] {
				FBNames_COLUMN_NAME_firstName, FBNames_COLUMN_NAME_fullName,
				FBNames_COLUMN_NAME_dates }, FBNames_COLUMN_NAME_fBID + "=?",
				new String[]{String.valueOf(FBID)}, null, null, null, null);
		String firstName = null;
		// Index 0 is firstName in the projection above; the result is null when FBID has no row,
		// and with several rows the first one returned wins.
		if (cursor != null && cursor.moveToFirst()) {
			firstName = cursor.getString(0);
		}
		if (cursor != null) cursor.close();
		return firstName;
	}

	public String getFBFullName(long FBID) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(false, FBNames_TABLE_NAME, new String[] {
				FBNames_COLUMN_NAME_firstName, FBNames_COLUMN_NAME_fullName,
				FBNames_COLUMN_NAME_dates }, FBNames_COLUMN_NAME_fBID + "=?",
				new String[]{String.valueOf(FBID)}, null, null, null, null);
		String fullName = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Index 1 is fullName in the same three-column projection used by getFBFirstName; null
			// when FBID has no row.
			fullName = cursor.getString(1);
		}
		if (cursor != null) cursor.close();
		return fullName;
	}

	/**
	 * Returns true when the message was inserted and false when the pair of gameID and msgID is
	 * already stored; the same msgID under another gameID counts as a new message.
	 */
	public boolean addChatMsg(long msgID, long gameID, long ownerFBID, short msgType, short msgItemID, String message, Date utcDate) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Only the existence of a match matters, so the projection fetches the id column alone.
		Cursor cursor = db
				.query(false, Chat_TABLE_NAME, new String[] { Chat_COLUMN_NAME_id },
						Chat_COLUMN_NAME_gameID + "=? and "
								+ Chat_COLUMN_NAME_id + "=?", new String[] {
								String.valueOf(gameID), String.valueOf(msgID) },
						null, null, null, null);
		boolean res = false;
		if (cursor != null) {
			if(cursor.getCount() > 0)
			{
				res = false;
				cursor.close();
				db.close();
			}
			else{
				cursor.close();
				db.close();
				db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				// The date is stored as Date.toString text in the default zone, and
				// PreviousChatMsgGetForLastX hands that text back unchanged as timeStamp.
				values.put(Chat_COLUMN_NAME_dates, String.valueOf(utcDate));
				values.put(Chat_COLUMN_NAME_fBID, ownerFBID);
				values.put(Chat_COLUMN_NAME_gameID, gameID);
				values.put(Chat_COLUMN_NAME_id, msgID);
				values.put(Chat_COLUMN_NAME_msgItemID, msgItemID);
				values.put(Chat_COLUMN_NAME_msgText, message);
				values.put(Chat_COLUMN_NAME_msgType, msgType);
				db.insert(Chat_TABLE_NAME, null, values);
				res = true;
				db.close();
			}
		} else {
			db.close();
			db = this.getWritableDatabase();
			res = true;
			ContentValues values = new ContentValues();
			values.put(Chat_COLUMN_NAME_dates, String.valueOf(utcDate));
			values.put(Chat_COLUMN_NAME_fBID, ownerFBID);
			values.put(Chat_COLUMN_NAME_gameID, gameID);
			values.put(Chat_COLUMN_NAME_id, msgID);
			values.put(Chat_COLUMN_NAME_msgItemID, msgItemID);
			values.put(Chat_COLUMN_NAME_msgText, message);
			values.put(Chat_COLUMN_NAME_msgType, msgType);
			db.insert(Chat_TABLE_NAME, null, values);
			db.close();
		}
		return res;
	}

	//make sure only one records for gameid, round, playerfbid
	public boolean addRoundResult(long ResGameID, short ResRound, short cardNoPlayerOwn,
			short cardVotedFor, int finalScore, int fromScore,
			boolean isStoryTell, long playerFBID, int ResDeck, short scoreWonThisRound,
			String story, int toScore) {
		
		// Returns true only when a new row was written; when a row for this game, round and player
		// already exists, nothing is changed, even if the new scores differ.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(false, RR_TABLE_NAME, new String[] {
				RR_COLUMN_NAME_RoundResGameID }, RR_COLUMN_NAME_RoundResGameID + "=? and " + RR_COLUMN_NAME_RoundResRound + "=? and " + RR_COLUMN_NAME_PlayerFBID + "=?",
						new String[] { String.valueOf(ResGameID), String.valueOf(ResRound), String.valueOf(playerFBID) }, null,null, null, null);
		boolean res = false;
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				res = false;
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(RR_COLUMN_NAME_CardNoPlayerOwn, cardNoPlayerOwn);
				values.put(RR_COLUMN_NAME_CardNoVotedFor, cardVotedFor);
				values.put(RR_COLUMN_NAME_FromScore, fromScore);
				// Stored as 1 or 0, and the read methods map only 1 back to true.
				values.put(RR_COLUMN_NAME_IsStoryTell, isStoryTell);
				values.put(RR_COLUMN_NAME_PlayerFBID, playerFBID);
				values.put(RR_COLUMN_NAME_RoundResDeck, ResDeck);
				values.put(RR_COLUMN_NAME_RoundResGameID, ResGameID);
				values.put(RR_COLUMN_NAME_RoundResRound, ResRound);
				values.put(RR_COLUMN_NAME_ScoreWonThisRound,
						scoreWonThisRound);
				values.put(RR_COLUMN_NAME_Story, story);
				values.put(RR_COLUMN_NAME_ToScore, toScore);
				db.insert(RR_TABLE_NAME, null, values);
				res = true;
				db.close();
			}
		} else {
			db.close();
			db = this.getWritableDatabase();
			res = true;
			ContentValues values = new ContentValues();
			values.put(RR_COLUMN_NAME_CardNoPlayerOwn, cardNoPlayerOwn);
			values.put(RR_COLUMN_NAME_CardNoVotedFor, cardVotedFor);
			values.put(RR_COLUMN_NAME_FromScore, fromScore);
			values.put(RR_COLUMN_NAME_IsStoryTell, isStoryTell);
			values.put(RR_COLUMN_NAME_PlayerFBID, playerFBID);
			values.put(RR_COLUMN_NAME_RoundResDeck, ResDeck);
			values.put(RR_COLUMN_NAME_RoundResGameID, ResGameID);
			values.put(RR_COLUMN_NAME_RoundResRound, ResRound);
			values.put(RR_COLUMN_NAME_ScoreWonThisRound, scoreWonThisRound);
			values.put(RR_COLUMN_NAME_Story, story);
			values.put(RR_COLUMN_NAME_ToScore, toScore);
			db.insert(RR_TABLE_NAME, null, values);
			db.close();
		}
		return res;
	}

	//PreviousGameResolution Get with gameid and roundid
	public CurrentGameState gameResolutionDetails(long resGameID, int resRoundID) {
		// Stays null when no row matches the game and round, so callers must check for null before
		// reading roundResolution.
		CurrentGameState res = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query(false, RR_TABLE_NAME, new String[] {
						RR_COLUMN_NAME_CardNoPlayerOwn,
						RR_COLUMN_NAME_CardNoVotedFor,
						RR_COLUMN_NAME_FromScore, RR_COLUMN_NAME_IsStoryTell,
						RR_COLUMN_NAME_PlayerFBID, RR_COLUMN_NAME_RoundResDeck,
						RR_COLUMN_NAME_RoundResGameID,
						RR_COLUMN_NAME_RoundResRound,
						RR_COLUMN_NAME_ScoreWonThisRound,
						RR_COLUMN_NAME_Story, RR_COLUMN_NAME_ToScore },
						RR_COLUMN_NAME_RoundResGameID + "=? and "
								+ RR_COLUMN_NAME_RoundResRound + "=?",
						new String[] { String.valueOf(resGameID),
								String.valueOf(resRoundID) }, null, null, null,
						null);
		if (cursor != null && cursor.moveToFirst()) {
			// The where clause fixes game and round, so the first row's game, round and deck
			// values stand for the whole round; deck is taken from that row alone.
			res = new CurrentGameState();
			res.roundResGameID = cursor.getLong(6);
			res.roundResRound = cursor.getShort(7);
			res.roundResDeck = cursor.getInt(5);
			res.roundResolution = new ArrayList<GameResolutionPlayer>();
			do {
				GameResolutionPlayer resP = new GameResolutionPlayer();
				resP.cardNoPlayerOwn = cursor.getShort(0);
				resP.cardVotedFor = cursor.getShort(1);
				resP.fromScore = cursor.getInt(2);
				// Any stored value other than 1 reads as false.
				resP.isStoryTell = cursor.getInt(3) == 1 ? true
						: false;
				resP.playerFBID = cursor.getLong(4);
				resP.scoreWonThisRound = cursor.getShort(8);
				resP.story = cursor.getString(9);
				resP.toScore = cursor.getShort(10);
				// Rows come in the order the database returns them, since the query sets no ORDER
				// BY.
				res.roundResolution.add(resP);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();
		return res;
	}
	
	//GameID and numberOfPlayer in game details
	public CurrentGameState gameLastResolutionDetails(long resGameID, int numberOfPlayer) {
		CurrentGameState res = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorted newest round first, then by toScore descending, and limited to numberOfPlayer
		// rows. Example: with numberOfPlayer 4 and round 5 holding four rows, the result is those
		// four players from highest to lowest toScore. If round 5 held only three rows, the fourth
		// slot would be filled by the top-scoring row of round 4.
		Cursor cursor = db
				.query(false, RR_TABLE_NAME, new String[] {
						RR_COLUMN_NAME_CardNoPlayerOwn,
						RR_COLUMN_NAME_CardNoVotedFor,
						RR_COLUMN_NAME_FromScore, RR_COLUMN_NAME_IsStoryTell,
						RR_COLUMN_NAME_PlayerFBID, RR_COLUMN_NAME_RoundResDeck,
						RR_COLUMN_NAME_RoundResGameID,
						RR_COLUMN_NAME_RoundResRound,
						RR_COLUMN_NAME_ScoreWonThisRound,
						RR_COLUMN_NAME_Story, RR_COLUMN_NAME_ToScore }, RR_COLUMN_NAME_RoundResGameID + "=?",
						new String[] { String.valueOf(resGameID) }, null, null, RR_COLUMN_NAME_RoundResRound + " DESC, " + RR_COLUMN_NAME_ToScore
								+ " DESC", String.valueOf(numberOfPlayer));
		if (cursor != null && cursor.moveToFirst()) {
			res = new CurrentGameState();
			res.roundResGameID = cursor.getLong(6);
			// Because of the DESC sort, the first row carries the highest round stored for the
			// game, which is the round reported for the whole result.
			res.roundResRound = cursor.getShort(7);
			res.roundResDeck = cursor.getInt(5);
			res.roundResolution = new ArrayList<GameResolutionPlayer>();
			do {
				GameResolutionPlayer resP = new GameResolutionPlayer();
				resP.cardNoPlayerOwn = cursor.getShort(0);
				resP.cardVotedFor = cursor.getShort(1);
				resP.fromScore = cursor.getInt(2);
				resP.isStoryTell = cursor.getInt(3) == 1 ? true
						: false;
				resP.playerFBID = cursor.getLong(4);
				resP.scoreWonThisRound = cursor.getShort(8);
				resP.story = cursor.getString(9);
				resP.toScore = cursor.getShort(10);
				res.roundResolution.add(resP);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();
		return res;
	}
	
	public long lastReadMsgID(long gameID) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query(false, Chat_TABLE_NAME, new String[] { Chat_COLUMN_NAME_id },
						Chat_COLUMN_NAME_gameID + "=?", new String[] {
								String.valueOf(gameID) },
						null, null, Chat_COLUMN_NAME_id + " DESC", "1");
		// 0 stands for no stored message in this game, since ids are compared as numbers.
		long msgID = 0;
		if (cursor != null && cursor.moveToFirst()) {
			msgID = cursor.getLong(0);
		}
		if (cursor != null) cursor.close();
		db.close();
		return msgID;
	}

	//showChatMsgGet for game
	public List<GameChatMsg> PreviousChatMsgGetForLastX(int count, long gameID, long topMsgID) {
		// Pages backwards through a game's chat: only messages with id below topMsgID, newest
		// first, at most count of them, with story rows (msgType -1) left out. Example: topMsgID
		// 50 and count 20 give ids 49 downward, up to 20 rows; passing the smallest returned id as
		// the next topMsgID fetches the page before it.
		List<GameChatMsg> res = new ArrayList<GameChatMsg>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query(false, Chat_TABLE_NAME, new String[] {
						Chat_COLUMN_NAME_dates, Chat_COLUMN_NAME_fBID,
						Chat_COLUMN_NAME_gameID, Chat_COLUMN_NAME_id,
						Chat_COLUMN_NAME_msgItemID, Chat_COLUMN_NAME_msgText,
						Chat_COLUMN_NAME_msgType }, Chat_COLUMN_NAME_gameID
						+ "=? and " + Chat_COLUMN_NAME_id + "<? and "+ Chat_COLUMN_NAME_msgType + "<> -1",
						new String[] { String.valueOf(gameID), String.valueOf(topMsgID) }, null, null, Chat_COLUMN_NAME_id
								+ " DESC", String.valueOf(count));
		// The list keeps the DESC order, so index 0 is the newest message on the page; callers
		// that show oldest first must reverse it.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				GameChatMsg values = new GameChatMsg();
				values.timeStamp = cursor.getString(0);
				values.msgOwnerFBID = cursor.getLong(1);
				values.msgID = cursor.getLong(3);
				values.msgItemID = cursor.getShort(4);
				values.msg = cursor.getString(5);
				// Column 2 (gameID) is fetched but not copied, since every row already belongs to
				// the requested game.
				values.msgType = GameChatMsgType.parseEnum(cursor.getShort(6));
				res.add(values);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();
		return res;
	}
	
	public List<GameChatMsg> PreviousChatMsgGetForLastX(int count, long gameID) {
		// First page of the paging above: the newest count non-story messages of the game, newest
		// first, with no upper id bound.
		List<GameChatMsg> res = new ArrayList<GameChatMsg>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query(false, Chat_TABLE_NAME, new String[] {
						Chat_COLUMN_NAME_dates, Chat_COLUMN_NAME_fBID,
						Chat_COLUMN_NAME_gameID, Chat_COLUMN_NAME_id,
						Chat_COLUMN_NAME_msgItemID, Chat_COLUMN_NAME_msgText,
						Chat_COLUMN_NAME_msgType }, Chat_COLUMN_NAME_gameID
						+ "=? and " + Chat_COLUMN_NAME_msgType + "<> -1",
						new String[] { String.valueOf(gameID) }, null, null, Chat_COLUMN_NAME_id
								+ " DESC", String.valueOf(count));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				GameChatMsg values = new GameChatMsg();
				values.timeStamp = cursor.getString(0);
				values.msgOwnerFBID = cursor.getLong(1);
				values.msgID = cursor.getLong(3);
				values.msgItemID = cursor.getShort(4);
				values.msg = cursor.getString(5);
				values.msgType = GameChatMsgType.parseEnum(cursor.getShort(6));
				res.add(values);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();
		return res;
	}

	public String storyGetForChatRoom(long gameID, short round) {
		// An empty string, not null, is returned when no story exists for the round, so callers
		// can show the result directly.
		String res = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Story rows are chat rows with msgType -1 whose msgItemID holds the round number; if a
		// round has several, the one with the highest id is returned.
		Cursor cursor = db
				.query(false, Chat_TABLE_NAME, new String[]{Chat_COLUMN_NAME_msgText},
						Chat_COLUMN_NAME_gameID + "=? and " + Chat_COLUMN_NAME_msgItemID + "=? and " + Chat_COLUMN_NAME_msgType + "=-1",
						new String[] { String.valueOf(gameID), String.valueOf(round) }, null, null, Chat_COLUMN_NAME_id
								+ " DESC", String.valueOf(1));
		if (cursor != null && cursor.moveToFirst()) {
			res = cursor.getString(0);
		}
		if (cursor != null) cursor.close();
		db.close();
		return res;
	}

}
