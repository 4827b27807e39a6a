// Stand-in for the real iSay game server, which can't be had: an in-process loopback HTTP server that speaks the client's XML protocol and keeps all game state in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The game server the app talks to, as a small in-memory stand-in. Every reply is computed from
 * the requests seen before; the Facebook data file (system property {@code isay.facebook.data})
 * is the server's view of Facebook: it resolves access tokens to users and lists their friends.
 *
 * <p>Rules: hands of 6 from cards 1..91 (a per-game seeded shuffle), the storyteller rotates by
 * player order, Dixit scoring, and a game ends when the draw pile can no longer refill every hand
 * (or after {@code isay.server.rounds} rounds, when that system property is set above 0).
 */
public class GameServer {

	public static final String HANDLER_PATH = "/iSayGS/iSayXMLHandler.ashx";
	public static final String FB_DATA_PROPERTY = "isay.facebook.data";
	public static final String ROUNDS_PROPERTY = "isay.server.rounds";

	static final int CARD_COUNT = 91;
	static final int HAND_SIZE = 6;
	static final int STORY_LIMIT = 100;
	static final int CHAT_LIMIT = 250;
	/** New users start with this many coins: enough for one 50000 item, not for everything. */
	public static final int START_COINS = 60000;
	/** Coins a player gets the first time they share a game on Facebook. */
	static final int SHARE_BONUS = 100;
	/** Shop catalogue: item id, coin cost, description. 3,5,6,7 = player counts; 2,4,8 = same-players tiers. */
	static final Object[][] CATALOGUE = {
		{3, 25000, "3 player games"},
		{5, 50000, "5 player games"},
		{6, 100000, "6 player games"},
		{7, 200000, "7 player games"},
		{2, 25000, "Same players x2"},
		{4, 50000, "Same players x4"},
		{8, 100000, "Same players x8"},
	};
	/** Coins granted by the Play coin packs, indexed by productId (1 is remove-ads). */
	static final int[] COIN_PACKS = {0, 0, 100000, 300000, 1000000};

	static final String XSI = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
	static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	enum Status { NewGame, RoundOwnerMove, VisitorSelectCard, VisitorVoteCard, GameEnded, Canceled }

	static final Set<String> CHAT_TYPES = new HashSet<>(Arrays.asList("Message", "Story", "ImagePNG", "ImageGIF",
		"AnimImgPNG4Frames", "AnimImgPNG9Frames", "AnimImgPNG16Frames", "AnimImgPNG25Frames", "AnimImgPNG36Frames"));

	// ====================================================================================
	// State
	// ====================================================================================

	/** A user as the Facebook data file describes them. */
	static class FbUser {
		long id;
		String name;
		String firstName;
		String token;
		List<Long> friends = new ArrayList<>();
	}

	static class User {
		long fbId;
		long uid;
		String token;
		String name;
		int coins = START_COINS;
		int totalCoinEarned;
		int shareBonusTotal;
		boolean[] unlocked = new boolean[8];	// index = player count
		int samePlayersLimit = 2;
		boolean removeAds;
		int totalPlayed, totalWon, perfectMatchS, perfectMatchV, highestStack;
		int[] played = new int[8];
		int[] won = new int[8];
		String c2dmRegId, country, language;
	}

	static class Player {
		User user;
		int order;
		int score;
		List<Integer> hand = new ArrayList<>();
		int playedCard;		// card put down this round (story card for the storyteller)
		int votedCard;		// card voted for this round
		String comment;		// select-screen comment this round
		boolean poked;		// has poked since the last move in the game
		long lastReadMsg;	// highest chat msgID fetched
		int seenRound;		// last resolved round whose result this player was sent
		boolean shared;		// has shared this game on Facebook
		boolean sawEnd;		// has been sent the finished game's result, or left the game
	}

	/** One player's result for one round (GameResolutionPlayer / GameInfoRoundRes). */
	static class ResRow {
		long fbId;
		int order;
		int card, votedFor, from, won, to, finalScore, stackBonus, coinsAfter;
		boolean teller, lastActor;
		String story;
	}

	static class Round {
		int no;
		int lastActorOrder;
		List<ResRow> rows = new ArrayList<>();
	}

	static class ChatMsg {
		long id;
		long ownerFbId;
		String type;
		int itemId;
		String text;
		String time;
	}

	static class Game {
		long id;
		long parentId;
		int stack = 1;
		int roundNo = 1;
		Status status = Status.NewGame;
		List<Player> players = new ArrayList<>();
		List<Integer> pile = new ArrayList<>();
		String story;
		List<Integer> table = new ArrayList<>();
		List<Round> rounds = new ArrayList<>();
		Round finalRound;	// result rows with final scores, once ended or cancelled
		List<ChatMsg> chat = new ArrayList<>();

		int tellerOrder() { return ((roundNo - 1) % players.size()) + 1; }
		Player teller() { return players.get(tellerOrder() - 1); }
		boolean active() { return status != Status.GameEnded && status != Status.Canceled; }
		void movedOn() { for (Player p : players) p.poked = false; }
	}

	/** A malformed request, a bad (uid, token) pair or a move that isn't allowed: success=false. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String why) { super(why, null, false, false); }
	}

	private final File fbFile;
	private long fbFileStamp;
	private Map<Long, FbUser> fbUsers = new HashMap<>();
	private Map<String, FbUser> fbByToken = new HashMap<>();

	private final Map<Long, User> usersByFb = new LinkedHashMap<>();
	private final Map<Long, User> usersByUid = new HashMap<>();
	private final Map<Long, Game> games = new LinkedHashMap<>();
	private final Set<String> purchaseTokens = new HashSet<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Random random = new Random();
	private long nextUid = 1, nextGameId = 1, nextMsgId = 1;
	private int roundsPerGame;

	private HttpServer http;
	private ExecutorService executor;

	// ====================================================================================
	// Public API
	// ====================================================================================

	private GameServer(File fbFile) {
		this.fbFile = fbFile;
	}

	/** Starts a server on a free loopback port, reading the Facebook data file named by isay.facebook.data. */
	public static GameServer start() throws IOException {
		String path = System.getProperty(FB_DATA_PROPERTY);
		if (path == null || path.isEmpty())
			throw new IOException("system property " + FB_DATA_PROPERTY + " is not set");
		GameServer s = new GameServer(new File(path));
		s.loadFacebook();
		s.roundsPerGame = Integer.getInteger(ROUNDS_PROPERTY, 0);
		s.makeImages();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.http.createContext("/", s::handle);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-game-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.start();
		return s;
	}

	/** The URL the client posts its requests to. */
	public String url() {
		return base() + HANDLER_PATH;
	}

	/** http://127.0.0.1:port, the root of the ad images too. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The C2DM registration id last sent for this Facebook user, or null. */
	public synchronized String c2dmRegId(long fbId) {
		User u = usersByFb.get(fbId);
		return u == null ? null : u.c2dmRegId;
	}

	/** Ends games after this many rounds (0: only when the deck runs out). Applies to rounds resolved from now on. */
	public synchronized void setRoundsPerGame(int rounds) {
		roundsPerGame = rounds;
	}

	// ====================================================================================
	// Facebook data and images
	// ====================================================================================

	private void loadFacebook() throws IOException {
		Map<Long, FbUser> users = new HashMap<>();
		Map<String, FbUser> byToken = new HashMap<>();
		long stamp = fbFile.lastModified();
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(fbFile.toPath()), StandardCharsets.UTF_8));
			JSONObject list = root.optJSONObject("users");
			if (list != null) {
				for (Iterator<String> it = list.keys(); it.hasNext();) {
					String key = it.next();
					JSONObject o = list.getJSONObject(key);
					FbUser f = new FbUser();
					f.id = Long.parseLong(key.trim());
					f.name = o.optString("name", key);
					f.firstName = o.optString("first_name", f.name);
					f.token = o.optString("token", null);
					JSONArray friends = o.optJSONArray("friends");
					for (int i = 0; friends != null && i < friends.length(); i++)
						f.friends.add(friends.getLong(i));
					users.put(f.id, f);
					if (f.token != null && !f.token.isEmpty())
						byToken.put(f.token, f);
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad Facebook data file " + fbFile + ": " + e, e);
		}
		fbUsers = users;
		fbByToken = byToken;
		fbFileStamp = stamp;
	}

	/** The Facebook user an access token belongs to, re-reading the data file when it changed. */
	private FbUser fbUserForToken(String token) {
		if (fbFile.lastModified() != fbFileStamp) {
			try {
				loadFacebook();
			} catch (IOException e) {
				// keep the data read before
			}
		}
		return fbByToken.get(token);
	}

	private void makeImages() throws IOException {
		images.put("/ads/full1.png", png(320, 480, 0xF28C28));
		images.put("/ads/full2.png", png(320, 480, 0x8E44AD));
		images.put("/ads/banner1.png", png(320, 50, 0x2E86C1));
		images.put("/ads/banner2.png", png(320, 50, 0x28B463));
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, rgb);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ====================================================================================
	// HTTP
	// ====================================================================================

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equalsIgnoreCase(method) && HANDLER_PATH.equalsIgnoreCase(path)) {
				byte[] body = ex.getRequestBody().readAllBytes();
				send(ex, 200, "text/xml; charset=utf-8", answer(body).getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equalsIgnoreCase(method) && images.containsKey(path)) {
				send(ex, 200, "image/png", images.get(path));
			} else if ("GET".equalsIgnoreCase(method) && path.matches("/\\d+/picture")) {
				// Facebook's profile pictures, reached through this server as the runs' http proxy: one colour a user.
				long fbId = Long.parseLong(path.substring(1, path.indexOf('/', 1)));
				send(ex, 200, "image/png", png(96, 96, (int) (fbId * 2654435761L) & 0xFFFFFF));
			} else if ("GET".equalsIgnoreCase(method) && "/ads/click".equals(path)) {
				send(ex, 200, "text/html; charset=utf-8",
					"<html><body><p>Stand-in ad page.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parses one request and returns the reply text. */
	String answer(byte[] body) {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			Document doc = b.parse(new ByteArrayInputStream(body));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			return failure();
		}
		if (!"XMLRequestModel".equals(localName(root)))
			return failure();
		Element action = child(root, "action");
		if (action == null)
			return failure();
		try {
			synchronized (this) {
				return dispatch(action.getTextContent().trim(), new Req(child(root, "data")));
			}
		} catch (Refused | NumberFormatException e) {
			return failure();
		} catch (RuntimeException e) {
			e.printStackTrace();	// a fault of the stand-in itself; the client sees a refusal
			return failure();
		}
	}

	static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
				return (Element) n;
		return null;
	}

	/** The children of /XMLRequestModel/data, read by name; class and xsi:type attributes are never looked at. */
	static class Req {
		final Element data;

		Req(Element data) { this.data = data; }

		String s(String name) {
			Element e = child(data, name);
			if (e == null)
				throw new Refused("missing " + name);
			return e.getTextContent();
		}

		long l(String name) { return Long.parseLong(s(name).trim()); }

		int i(String name) { return Integer.parseInt(s(name).trim()); }

		/** Entries of a wrapper list such as playerIDs or fbIDs. */
		List<Long> longs(String name) {
			Element e = child(data, name);
			if (e == null)
				throw new Refused("missing " + name);
			List<Long> out = new ArrayList<>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					out.add(Long.parseLong(n.getTextContent().trim()));
			return out;
		}
	}

	// ====================================================================================
	// Dispatch
	// ====================================================================================

	private String dispatch(String action, Req r) {
		switch (action) {
		case "AndroidMobileGetGameToken": return login(r);
		case "AndroidMobileC2DMReg": return c2dmReg(r);
		case "GetInvolvedGameSets": return gameList(r);
		case "FBInvitableFrdsGet": return invitableFriends(r);
		case "CreateGame": return createGame(r);
		case "GetCurrentGameState": return gameState(r);
		case "PokeGame": return poke(r);
		case "CancelGame": return cancel(r);
		case "SubmitStory": return submitStory(r);
		case "SubmitSelectCard": return submitSelect(r);
		case "SubmitVoteCard": return submitVote(r);
		case "RequestGameChatMessages": return chatGet(r);
		case "GameChatMessageSend": return chatSend(r);
		case "GameInfoResolutionGet": return gameInfo(r);
		case "GameFBSharing": return share(r);
		case "FriendsRankingGet": return ranking(r);
		case "UnlockShopItemsGet": return shopItems();
		case "UnlockShopUpgrade": return shopUpgrade(r);
		case "InGamePurchaseGoogle": return purchase(r);
		default: return failure();
		}
	}

	/** The user a request speaks for, checked as (uid, token) under that request's element names. */
	private User auth(Req r, String idName, String tokenName) {
		User u = usersByUid.get(r.l(idName));
		if (u == null || !u.token.equals(r.s(tokenName)))
			throw new Refused("bad user or token");
		return u;
	}

	private Game game(long id) {
		Game g = games.get(id);
		if (g == null)
			throw new Refused("no game " + id);
		return g;
	}

	private static Player seat(Game g, User u) {
		for (Player p : g.players)
			if (p.user == u)
				return p;
		throw new Refused("not a player of game " + g.id);
	}

	private User userFor(long fbId) {
		User u = usersByFb.get(fbId);
		if (u == null) {
			u = new User();
			u.fbId = fbId;
			u.uid = nextUid++;
			u.token = "gt" + u.uid + "-" + Long.toHexString(random.nextLong() & 0xFFFFFFFFFFL);
			u.unlocked[3] = true;
			u.unlocked[4] = true;
			FbUser f = fbUsers.get(fbId);
			u.name = f != null ? f.name : null;
			usersByFb.put(fbId, u);
			usersByUid.put(u.uid, u);
		}
		return u;
	}

	// ====================================================================================
	// Users, profile, shop
	// ====================================================================================

	private String login(Req r) {
		FbUser f = fbUserForToken(r.s("fbAccessToken"));
		if (f == null)
			return failure();
		User u = userFor(f.id);
		u.name = f.name;
		u.country = r.s("deviceCountry");
		u.language = r.s("deviceLanguage");
		return success("MobileGameTokenResponseXMLObject", profile(u));
	}

	private String profile(User u) {
		int active = 0;
		for (Game g : games.values())
			if (g.active() && isIn(g, u))
				active++;
		int serverHighest = 0;
		for (User o : usersByFb.values())
			serverHighest = Math.max(serverHighest, o.highestStack);
		Xml x = new Xml();
		x.el("myFBID", u.fbId).el("myGameUserID", u.uid).el("myGameToken", u.token)
			.el("CurrentActiveGamesCount", active).el("shareOnFB", u.shareBonusTotal).nl();
		for (int n = 3; n <= 7; n++)
			x.el("unlocked" + n + "PGame", u.unlocked[n]);
		x.nl().el("AUAdImageURL", base() + "/ads/banner1.png").el("AUAdImageURL2", base() + "/ads/banner2.png")
			.el("AUAdActionURL", base() + "/ads/click").nl()
			.el("CoinsOnHand", u.coins).nl();
		x.open("fullScreenAds");
		for (String ad : new String[] {"/ads/full1.png", "/ads/full2.png"})
			x.open("FullScreenAds").el("imageURL", base() + ad).el("redirectURL", base() + "/ads/click").close("FullScreenAds");
		x.close("fullScreenAds").nl();
		x.el("samePlayersGameLimit", u.samePlayersLimit).el("totalWon", u.totalWon).el("totalPlayed", u.totalPlayed)
			.el("totalCoinEarned", u.totalCoinEarned).el("perfectMatchS", u.perfectMatchS)
			.el("perfectMatchV", u.perfectMatchV).el("highestStack", u.highestStack).nl();
		for (int n = 3; n <= 7; n++)
			x.el("won" + n, u.won[n]).el("played" + n, u.played[n]);
		x.nl().el("serverHighestStack", serverHighest).el("hasPurchasedRemoveAds", u.removeAds)
			.el("canUseEmoteKBs", 1);
		return x.toString();
	}

	private String c2dmReg(Req r) {
		User u = auth(r, "userID", "userToken");
		String id = r.s("C2DMRegID").trim();
		if (id.isEmpty())
			return failure();
		u.c2dmRegId = id;
		u.country = r.s("country");
		u.language = r.s("language");
		return success();
	}

	private String invitableFriends(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		FbUser f = fbUserForToken(r.s("fbToken"));
		if (f == null || f.id != u.fbId || f.friends.isEmpty())
			return failure();
		Xml x = new Xml();
		for (long id : f.friends) {
			FbUser friend = fbUsers.get(id);
			String name = friend != null && !friend.name.isEmpty() ? friend.name : String.valueOf(id);
			x.open("CreateGameInviteFrdList").el("name", name).el("fbID", id).close("CreateGameInviteFrdList").nl();
		}
		return success("FBInviteFrdsListData", x.toString());
	}

	private String ranking(Req r) {
		User me = auth(r, "gameUserID", "gameToken");
		List<User> people = new ArrayList<>();
		people.add(me);
		for (long id : r.longs("fbIDs")) {
			User u = usersByFb.get(id);
			if (u != null && !people.contains(u))
				people.add(u);
		}
		people.sort(Comparator.comparingInt((User u) -> -u.totalCoinEarned));
		Xml x = new Xml();
		for (User u : people) {
			int higher = 0;
			for (User o : people)
				if (o.totalCoinEarned > u.totalCoinEarned)
					higher++;
			int active = 0;
			for (Game g : games.values())
				if (g.active() && isIn(g, u))
					active++;
			x.open("O7ZPublicProfile").el("_FBID", u.fbId).el("_O7ZUserID", u.uid)
				.el("_TotalCoinEarned", u.totalCoinEarned).el("_CurrentCoin", u.coins)
				.el("_TotalGamePlayed", u.totalPlayed).el("_TotalGameWon", u.totalWon)
				.el("_CurrentActiveGame", active).el("_rank", higher + 1).close("O7ZPublicProfile").nl();
		}
		return success("O7ZPublicProfileData", x.toString());
	}

	private String shopItems() {
		Xml x = new Xml();
		for (Object[] item : CATALOGUE)
			x.open("ShopPurchaseItem").el("itemID", item[0]).el("CoinCost", item[1]).el("Description", item[2])
				.el("Unlocked", false).close("ShopPurchaseItem").nl();
		return success("ShopPurchaseItemData", x.toString());
	}

	private String shopUpgrade(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		int item = r.i("itemToUnlock");
		Integer cost = null;
		for (Object[] c : CATALOGUE)
			if ((Integer) c[0] == item)
				cost = (Integer) c[1];
		if (cost == null || u.coins < cost)
			return failure();
		if (item == 2 || item == 4 || item == 8) {
			if (u.samePlayersLimit >= item)
				return failure();
			u.samePlayersLimit = item;
		} else {
			if (u.unlocked[item])
				return failure();
			u.unlocked[item] = true;
		}
		u.coins -= cost;
		return success();
	}

	private String purchase(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		JSONObject receipt;
		String product;
		String purchaseToken;
		try {
			receipt = new JSONObject(r.s("jsonString"));
			product = receipt.get("productId").toString().trim();
			purchaseToken = receipt.optString("purchaseToken", "");
		} catch (Exception e) {
			return failure();
		}
		if (!purchaseToken.isEmpty() && !purchaseTokens.add(purchaseToken))
			return failure();	// the same purchase sent twice
		switch (product) {
		case "1": u.removeAds = true; break;
		case "2": case "3": case "4": u.coins += COIN_PACKS[Integer.parseInt(product)]; break;
		default: return failure();
		}
		return success();
	}

	// ====================================================================================
	// Games: list, create, state
	// ====================================================================================

	private static boolean isIn(Game g, User u) {
		for (Player p : g.players)
			if (p.user == u)
				return true;
		return false;
	}

	/** Whether the game waits for this player's move. */
	private static boolean waiting(Game g, Player p) {
		boolean teller = p.order == g.tellerOrder();
		switch (g.status) {
		case NewGame:
		case RoundOwnerMove: return teller;
		case VisitorSelectCard: return !teller && p.playedCard == 0;
		case VisitorVoteCard: return !teller && p.votedCard == 0;
		default: return !p.sawEnd;	// a finished game waits until the player has seen how it ended
		}
	}

	private static boolean canPoke(Game g, Player p) {
		return g.active() && !waiting(g, p) && !p.poked;
	}

	private static int unread(Game g, Player p) {
		int n = 0;
		for (ChatMsg m : g.chat)
			if (m.id > p.lastReadMsg && m.ownerFbId != p.user.fbId)
				n++;
		return n;
	}

	private String gameList(Req r) {
		User u = auth(r, "userGameID", "userGameToken");
		List<Game> mine = new ArrayList<>();
		for (Game g : games.values())	// a game ended (or left) and seen ending is no longer listed
			if (isIn(g, u) && (g.active() || !seat(g, u).sawEnd))
				mine.add(g);
		if (mine.isEmpty())
			return success();	// no data: the client reads it as an empty list
		Collections.reverse(mine);	// newest first
		Xml x = new Xml();
		for (Game g : mine) {
			x.open("InvolvedGameDetails").nl();
			listing(x, g, seat(g, u));
			x.close("InvolvedGameDetails").nl();
		}
		return success("InvolvedGameDetailsData", x.toString());
	}

	/** The children of an InvolvedGameDetails element, for player me. */
	private void listing(Xml x, Game g, Player me) {
		x.open("gamePlayers");
		for (Player p : g.players) {
			x.open("GameListingPlayer").el("playerFBID", p.user.fbId).opt("playerFBName", p.user.name)
				.el("playerOrder", p.order).el("isWaitingForThisPlayer", waiting(g, p)).el("gameScore", p.score)
				.el("lifeTimeGamePlayed", p.user.totalPlayed).el("lifeTimeScore", p.user.totalCoinEarned)
				.el("currentStackWonAmt", 0).close("GameListingPlayer");
		}
		x.close("gamePlayers").nl();
		x.el("canPoke", canPoke(g, me)).el("gameID", g.id).el("gameStackAmt", g.stack)
			.el("unreadMsgCount", unread(g, me)).el("gameState", g.status.name()).el("roundNo", g.roundNo)
			.el("parentGameID", g.parentId).el("gameStoryTellerOrder", g.tellerOrder())
			.el("awaitingMyMove", waiting(g, me)).nl();
	}

	private String createGame(Req r) {
		User creator = auth(r, "creatorID", "gameToken");
		List<Long> ids = r.longs("playerIDs");
		if (ids.size() < 2 || ids.size() > 6 || ids.contains(creator.fbId) || new HashSet<>(ids).size() != ids.size())
			return failure();
		Game g = new Game();
		g.id = nextGameId++;
		List<User> users = new ArrayList<>();
		users.add(creator);
		for (long id : ids)
			users.add(userFor(id));
		for (User u : users) {
			Player p = new Player();
			p.user = u;
			p.order = g.players.size() + 1;
			g.players.add(p);
		}
		for (int c = 1; c <= CARD_COUNT; c++)
			g.pile.add(c);
		Collections.shuffle(g.pile, new Random(g.id));	// stable: the same game id gives the same deal
		for (int k = 0; k < HAND_SIZE; k++)
			for (Player p : g.players)
				p.hand.add(g.pile.remove(0));
		games.put(g.id, g);
		return success("xsd:long", String.valueOf(g.id));
	}

	private String gameState(Req r) {
		User u = auth(r, "gameUserID", "gameUserToken");
		Game g = game(r.l("gameID"));
		return success("CurrentGameState", state(g, seat(g, u)));
	}

	/** The children of a CurrentGameState element, for player me. */
	private String state(Game g, Player me) {
		Xml x = new Xml();
		x.el("status", g.status.name()).el("askForNewGame", false).el("isMyTurn", waiting(g, me))
			.el("storyLimit", STORY_LIMIT).el("gameID", g.id).el("parentGameID", g.parentId)
			.el("roundNo", g.roundNo).nl();
		x.open("myCurrentCards");
		for (int c : me.hand)
			x.el("int", c);
		x.close("myCurrentCards").nl();
		if (me.playedCard > 0)
			x.el("mySelectedCard", me.playedCard);
		if (me.votedCard > 0)
			x.el("myVotedCard", me.votedCard);
		x.open("currentRound").el("roundOwnerPlayerOrder", g.tellerOrder()).open("roundPlayers").nl();
		for (Player p : g.players) {
			x.open("GameDetailPlayer").el("playerFBID", p.user.fbId).opt("playerFBName", p.user.name)
				.el("playerOrder", p.order).el("isWaitingForThisPlayer", waiting(g, p)).el("gameScore", p.score)
				.el("lifeTimeGamePlayed", p.user.totalPlayed).el("lifeTimeScore", p.user.totalCoinEarned);
			if (p.order == g.tellerOrder())
				x.opt("currentStory", g.story);
			x.close("GameDetailPlayer").nl();
		}
		x.close("roundPlayers");
		if (g.status == Status.VisitorVoteCard) {
			x.open("cardsOnTable");
			for (int c : g.table)
				x.open("VoteCardDisplay").el("tableCardNo", c).el("isThisMyCard", c == me.playedCard).close("VoteCardDisplay");
			x.close("cardsOnTable");
		}
		x.close("currentRound").nl();

		// A round result goes to each player once (the finished game's result always), and never
		// in a voting state, where the client would not show it.
		Round res = null;
		if (!g.active()) {
			res = g.finalRound;
			me.sawEnd = true;
		} else if (g.status != Status.VisitorVoteCard && !g.rounds.isEmpty() && me.seenRound < last(g.rounds).no)
			res = last(g.rounds);
		if (res != null) {
			me.seenRound = Math.max(me.seenRound, res.no);
			x.open("roundResolution").nl();
			for (ResRow row : res.rows) {
				x.open("GameResolutionPlayer").el("playerFBID", row.fbId).el("cardNoPlayerOwn", row.card)
					.el("cardVotedFor", row.votedFor).el("fromScore", row.from).el("scoreWonThisRound", row.won)
					.el("finalScore", row.finalScore).el("toScore", row.to).el("isStoryTell", row.teller)
					.opt("story", row.story).el("stackBonus", row.stackBonus).el("wasLastActor", row.lastActor)
					.el("totalCoinEarnedAfterThisResult", row.coinsAfter).close("GameResolutionPlayer").nl();
			}
			x.close("roundResolution").nl();
			x.el("roundResGameID", g.id).el("roundResDeck", g.stack).el("roundResRound", res.no);
			if (res.lastActorOrder > 0)
				x.el("lastActorOrderID", res.lastActorOrder);
		} else {
			x.el("roundResGameID", 0).el("roundResDeck", 0).el("roundResRound", 0);
		}
		x.el("gameStack", g.stack).nl();
		for (int order = 1; order <= 7; order++) {
			int score = 0;
			if (!g.active() && g.finalRound != null)
				for (ResRow row : g.finalRound.rows)
					if (row.order == order)
						score = row.finalScore;
			x.el("finalscore" + order, score);
		}
		return x.toString();
	}

	static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	// ====================================================================================
	// Moves
	// ====================================================================================

	/** Takes the card at a 1-based hand position; the slot gets a fresh card while the pile lasts. */
	private static int playFromHand(Game g, Player p, int position) {
		if (position < 1 || position > p.hand.size())
			throw new Refused("no card at position " + position);
		int card = p.hand.get(position - 1);
		if (!g.pile.isEmpty())
			p.hand.set(position - 1, g.pile.remove(0));
		else
			p.hand.remove(position - 1);
		return card;
	}

	private String submitStory(Req r) {
		User u = auth(r, "userGameID", "token");
		Game g = game(r.l("gameID"));
		Player p = seat(g, u);
		String story = r.s("story");
		if ((g.status != Status.NewGame && g.status != Status.RoundOwnerMove) || !waiting(g, p)
				|| story.trim().isEmpty() || story.length() > STORY_LIMIT)
			return failure();
		p.playedCard = playFromHand(g, p, r.i("cardNo"));
		g.story = story;
		g.status = Status.VisitorSelectCard;
		g.movedOn();
		return success();
	}

	private String submitSelect(Req r) {
		User u = auth(r, "userGameID", "token");
		Game g = game(r.l("gameID"));
		Player p = seat(g, u);
		if (g.status != Status.VisitorSelectCard || !waiting(g, p))
			return failure();
		p.playedCard = playFromHand(g, p, r.i("cardNo"));
		String comment = r.s("story").trim();
		p.comment = comment.isEmpty() ? null : comment;
		g.movedOn();
		boolean allIn = true;
		for (Player o : g.players)
			allIn &= o.playedCard != 0;
		if (allIn) {
			g.table.clear();
			for (Player o : g.players)
				g.table.add(o.playedCard);
			Collections.sort(g.table);	// the deck is shuffled, so card order tells nothing
			g.status = Status.VisitorVoteCard;
		}
		return success("CurrentGameState", state(g, p));
	}

	private String submitVote(Req r) {
		User u = auth(r, "userGameID", "token");
		Game g = game(r.l("gameID"));
		Player p = seat(g, u);
		int card = r.i("cardNo");
		if (g.status != Status.VisitorVoteCard || !waiting(g, p) || !g.table.contains(card) || card == p.playedCard)
			return failure();
		p.votedCard = card;
		g.movedOn();
		boolean allIn = true;
		for (Player o : g.players)
			allIn &= o.order == g.tellerOrder() || o.votedCard != 0;
		if (allIn)
			resolveRound(g, p);
		return success("CurrentGameState", state(g, p));
	}

	/**
	 * Scores the round (Dixit): if all or none of the others find the storyteller's card, the
	 * storyteller gets 0 and the others 2; otherwise the storyteller and each finder get 3. Every
	 * other player also gets 1 per vote on their own card.
	 */
	private void resolveRound(Game g, Player lastActor) {
		Player teller = g.teller();
		int storyCard = teller.playedCard;
		int voters = g.players.size() - 1;
		int found = 0;
		for (Player p : g.players)
			if (p != teller && p.votedCard == storyCard)
				found++;
		boolean allOrNone = found == 0 || found == voters;

		Round round = new Round();
		round.no = g.roundNo;
		round.lastActorOrder = lastActor.order;
		for (Player p : g.players) {
			int gain;
			if (p == teller) {
				gain = allOrNone ? 0 : 3;
				if (!allOrNone)
					p.user.perfectMatchS++;
			} else {
				gain = allOrNone ? 2 : (p.votedCard == storyCard ? 3 : 0);
				if (p.votedCard == storyCard)
					p.user.perfectMatchV++;
				for (Player o : g.players)
					if (o.votedCard == p.playedCard)
						gain++;
			}
			ResRow row = new ResRow();
			row.fbId = p.user.fbId;
			row.order = p.order;
			row.card = p.playedCard;
			row.votedFor = p == teller ? 0 : p.votedCard;
			row.from = p.score;
			row.won = gain;
			row.to = p.score + gain;
			row.teller = p == teller;
			row.story = p == teller ? g.story : p.comment;
			row.lastActor = p == lastActor;
			row.coinsAfter = p.user.totalCoinEarned;
			p.score = row.to;
			round.rows.add(row);
		}
		round.rows.sort(Comparator.comparingInt((ResRow row) -> -row.to));	// rank panel order
		g.rounds.add(round);

		for (Player p : g.players) {
			p.playedCard = 0;
			p.votedCard = 0;
			p.comment = null;
		}
		g.story = null;
		g.table.clear();

		boolean deckOut = g.pile.size() < g.players.size();
		if (deckOut || (roundsPerGame > 0 && g.roundNo >= roundsPerGame)) {
			g.status = Status.GameEnded;
			g.finalRound = round;
			payOut(g, round, false);
		} else {
			g.roundNo++;
			g.status = Status.RoundOwnerMove;
		}
	}

	/**
	 * Sets each row's finalScore as ResolutionScoreCalculator reads it and credits the coins.
	 * Normal end: toScore * (35, 14 or 7 by rank) + stackBonus. Cancelled: nothing before round 3,
	 * 1 + stackBonus up to round 6, then toScore * (10, 4 or 2) + stackBonus.
	 */
	private void payOut(Game g, Round round, boolean cancelled) {
		int n = g.players.size();
		for (ResRow row : round.rows) {
			int higher = 0;
			for (ResRow o : round.rows)
				if (o.to > row.to)
					higher++;
			int pay;
			if (!cancelled)
				pay = row.to * (higher == 0 ? 35 : higher == 1 ? 14 : 7) + row.stackBonus;
			else if (g.roundNo < 3)
				pay = 0;
			else if (g.roundNo < 7)
				pay = 1 + row.stackBonus;
			else
				pay = row.to * (higher == 0 ? 10 : higher == 1 ? 4 : 2) + row.stackBonus;
			row.finalScore = pay;
			User u = usersByFb.get(row.fbId);
			u.coins += pay;
			u.totalCoinEarned += pay;
			row.coinsAfter = u.totalCoinEarned;
			if (!cancelled) {
				u.totalPlayed++;
				u.played[n]++;
				if (higher == 0) {
					u.totalWon++;
					u.won[n]++;
				}
				u.highestStack = Math.max(u.highestStack, g.stack);
			}
		}
	}

	private String cancel(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		Game g = game(r.l("gameID"));
		Player leaver = seat(g, u);
		if (!g.active())
			return failure();
		Round res;
		if (!g.rounds.isEmpty()) {
			res = last(g.rounds);	// scores change only at a resolution, so these are the standings
		} else {
			res = new Round();
			res.no = g.roundNo;
			for (Player p : g.players) {
				ResRow row = new ResRow();
				row.fbId = p.user.fbId;
				row.order = p.order;
				row.card = p.playedCard;
				row.votedFor = p.votedCard != 0 ? p.votedCard : -1;	// no vote: matches no card, not the unplayed 0
				row.teller = p.order == g.tellerOrder();
				row.story = row.teller ? g.story : p.comment;
				row.coinsAfter = p.user.totalCoinEarned;
				res.rows.add(row);
			}
		}
		g.status = Status.Canceled;
		g.finalRound = res;
		leaver.sawEnd = true;
		g.movedOn();
		payOut(g, res, true);
		return success();
	}

	private String poke(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		Game g = game(r.l("gameID"));
		Player p = seat(g, u);
		if (!canPoke(g, p))
			return failure();
		p.poked = true;
		return success();
	}

	// ====================================================================================
	// Chat, game info, sharing
	// ====================================================================================

	private String chatGet(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		Game g = game(r.l("chatID"));
		Player me = seat(g, u);
		long after = r.l("lastReadID");
		Xml x = new Xml();
		List<ChatMsg> fresh = new ArrayList<>();
		for (ChatMsg m : g.chat)
			if (m.id > after)
				fresh.add(m);
		if (fresh.isEmpty()) {
			x.raw("<messages/>").nl();
		} else {
			x.open("messages").nl();
			for (ChatMsg m : fresh)
				x.open("GameChatMsg").el("msgID", m.id).el("msgItemID", m.itemId).el("msgOwnerFBID", m.ownerFbId)
					.el("msgType", m.type).opt("msg", m.text).el("timeStamp", m.time).close("GameChatMsg").nl();
			x.close("messages").nl();
		}
		// gameDetails is rendered before marking the messages read, so it still counts them
		x.open("gameDetails").nl();
		listing(x, g, me);
		x.close("gameDetails").nl();
		if (!g.chat.isEmpty())
			me.lastReadMsg = Math.max(me.lastReadMsg, last(g.chat).id);
		x.open("gameStory").el("gameID", g.id).el("roundID", g.roundNo).opt("story", g.story)
			.el("msgOwnerFBID", g.teller().user.fbId).close("gameStory").nl();
		x.el("chatID", g.id);
		return success("GameChatResponseXMLObject", x.toString());
	}

	private String chatSend(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		Game g = game(r.l("chatID"));
		Player me = seat(g, u);
		String type = r.s("chatMsgType").trim();
		String text = r.s("chatMsg");
		int item = r.i("msgItemID");
		if (!CHAT_TYPES.contains(type) || text.length() > CHAT_LIMIT || (type.equals("Message") && text.trim().isEmpty()))
			return failure();
		ChatMsg m = new ChatMsg();
		m.id = nextMsgId++;
		m.ownerFbId = u.fbId;
		m.type = type;
		m.itemId = item;
		m.text = text;
		m.time = LocalDateTime.now().format(CHAT_TIME);
		g.chat.add(m);
		me.lastReadMsg = m.id;	// one's own message is read
		return success();
	}

	private String gameInfo(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		Game g = game(r.l("gameID"));
		seat(g, u);
		Xml x = new Xml();
		int rows = 0;
		List<Game> chain = new ArrayList<>();
		if (g.parentId != 0 && games.containsKey(g.parentId))
			chain.add(games.get(g.parentId));
		chain.add(g);
		for (Game c : chain) {
			for (Round round : c.rounds) {
				for (ResRow row : round.rows) {
					x.open("GameInfoRoundRes").el("FBID", row.fbId).el("resGameID", c.id).el("resDeck", c.stack)
						.el("resRound", round.no).el("cardPlayed", row.card).el("cardVoted", row.votedFor)
						.el("fromScore", row.from).el("scoreWonThisRound", row.won).el("finalScore", row.finalScore)
						.el("toScore", row.to).el("isStoryTeller", row.teller).opt("story", row.story)
						.close("GameInfoRoundRes").nl();
					rows++;
				}
			}
		}
		if (rows == 0)
			return failure();	// an empty inline list is not valid for the client
		return success("GameInfoRoundResData", x.toString());
	}

	private String share(Req r) {
		User u = auth(r, "gameUserID", "gameToken");
		FbUser f = fbUserForToken(r.s("fbTokenFromDevice"));
		if (f == null || f.id != u.fbId || r.l("myFBIDFromDevice") != u.fbId)
			return failure();
		r.s("deviceLocale");
		Game g = game(r.l("gameID"));
		Player p = seat(g, u);
		if (!p.shared) {
			p.shared = true;
			u.coins += SHARE_BONUS;
			u.totalCoinEarned += SHARE_BONUS;
			u.shareBonusTotal += SHARE_BONUS;
			if (g.finalRound != null)	// after the end, the bonus shows as the result's share bonus
				for (ResRow row : g.finalRound.rows)
					if (row.fbId == u.fbId && row.finalScore > 0) {
						row.finalScore += SHARE_BONUS;
						row.coinsAfter = u.totalCoinEarned;
					}
		}
		return success();
	}

	// ====================================================================================
	// Replies
	// ====================================================================================

	private static String envelope(String type, String payload, boolean ok) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<XMLResponseModel ").append(XSI).append(">\n");
		// The client renames the data tag by a regex that needs "<data " and the whole tag on one
		// line; no whitespace around the payload, since a Long payload is read from the bare text
		if (payload != null)
			sb.append("<data xsi:type=\"").append(type).append("\">").append(payload).append("</data>\n");
		sb.append("<success>").append(ok).append("</success>\n");
		sb.append("</XMLResponseModel>\n");
		return sb.toString();
	}

	static String success() { return envelope(null, null, true); }

	static String success(String type, String payload) { return envelope(type, payload, true); }

	static String failure() { return envelope(null, null, false); }

	/** Reply text: elements only, text values escaped. */
	static final class Xml {
		private final StringBuilder sb = new StringBuilder();

		Xml open(String name) { sb.append('<').append(name).append('>'); return this; }

		Xml close(String name) { sb.append("</").append(name).append('>'); return this; }

		Xml el(String name, Object value) {
			return open(name).text(String.valueOf(value)).close(name);
		}

		/** An optional String element: left out when null or empty (the client reads empty as an error or null). */
		Xml opt(String name, String value) {
			return value == null || value.isEmpty() ? this : el(name, value);
		}

		Xml raw(String s) { sb.append(s); return this; }

		Xml nl() { sb.append('\n'); return this; }

		private Xml text(String s) {
			for (int k = 0; k < s.length(); k++) {
				char c = s.charAt(k);
				switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
						if (c != 0xFFFE && c != 0xFFFF)
							sb.append(c);
				}
			}
			return this;
		}

		@Override
		public String toString() { return sb.toString(); }
	}
}
