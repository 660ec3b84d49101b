package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in backend's in-memory state, seeded at start with a few users, sounds, hashtags and
 * videos. Only BackendServer's single request thread touches it.
 */
final class Store {

    static final class User {
        String id, name, takaId, imId, avatarColor, avatarUrl, birthday = "", gender = "", country = "", introduction = "";
        String hideBirthday = "off", phone, loginType, loginToken, city;
        int verified, privateAccount, downloadVideos = 1, showLikeList = 1;
        long createTime, tidUpdateTime, tidCanModifyTime;
        long messagesViewedAt;   // when the notifications tab was last opened
        int cash;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> followRequests = new LinkedHashSet<>();   // users asking to follow this one
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> notInterested = new LinkedHashSet<>();
        final Set<String> unsubscribedChannels = new LinkedHashSet<>();
        final List<String> watched = new ArrayList<>();
        final List<String> contacts = new ArrayList<>();
        final List<Map<String, Object>> cashHistory = new ArrayList<>();
        final Map<String, Object> languages = new HashMap<>();
        final List<Long> cashOutDays = new ArrayList<>();
        long freezeEnd;                                              // payout account frozen until (ms)
        String inviteCode, invitedBy;
    }

    static final class Video {
        String id, ownerId, desc, color, audioId, city;
        double lat, lng;
        final List<String> tags = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        long views, shares, downloads, uploadTime;
        int viewPrivacy, status = 1;
        boolean pinned;
    }

    static final class Comment {
        String id, vid, userId, content, parentId, replyToUserId;
        long time;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class Message {
        String id, toUser, type, fromUser, vid, cid, content, title, desc;
        long time;
        boolean read;
    }

    static final class Sound {
        String id, name, artist, color;
    }

    static final class Game {
        String id, name, color, orientation;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();      // session token -> user id
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Sound> sounds = new LinkedHashMap<>();
    final Map<String, String> hashtags = new LinkedHashMap<>();  // name -> description
    final List<Game> games = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<String> appeals = new ArrayList<>();
    final List<byte[]> events = new ArrayList<>();
    final List<String> eventPaths = new ArrayList<>();  // the path each event batch came to
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Object> config = new LinkedHashMap<>();
    final Map<String, Object> inAppVideoAds = new LinkedHashMap<>();  // feed -> its in-app video ad placement
    final Map<String, String> houseAds = new HashMap<>();             // house ad unit -> the video it shows
    private int nextId = 1000;

    Store() {
        seed();
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    User addUser(String name, String color, String phone, String city) {
        User u = new User();
        u.id = newId("u");
        u.name = name;
        u.takaId = name.toLowerCase().replace(' ', '_');
        u.imId = "im" + u.id;
        u.avatarColor = color;
        u.phone = phone;
        u.city = city;
        // Seeded users log in by phone (login type "phone", their number as the token).
        u.loginType = "phone";
        u.loginToken = phone;
        u.createTime = System.currentTimeMillis() / 1000; // seconds, as UserUtils.isNewUser reads it
        u.inviteCode = Integer.toHexString(u.id.hashCode());
        users.put(u.id, u);
        return u;
    }

    Video addVideo(User owner, String desc, String color, String audioId, String... tags) {
        Video v = new Video();
        v.id = newId("v");
        v.ownerId = owner.id;
        v.desc = desc;
        v.color = color;
        v.audioId = audioId;
        v.city = owner.city;
        v.uploadTime = System.currentTimeMillis() - videos.size() * 3_600_000L;
        for (String tag : tags) {
            v.tags.add(tag);
        }
        videos.put(v.id, v);
        return v;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    /** Adds a message to toUser's inbox; returns it, or null when fromUser is toUser. */
    Message message(String toUser, String type, String fromUser, String vid, String cid, String content) {
        if (toUser.equals(fromUser)) {
            return null;
        }
        Message m = new Message();
        m.id = newId("m");
        m.toUser = toUser;
        m.type = type;
        m.fromUser = fromUser;
        m.vid = vid;
        m.cid = cid;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    private Comment comment(Video v, User author, String content, Comment parent) {
        Comment c = new Comment();
        c.id = newId("c");
        c.vid = v.id;
        c.userId = author.id;
        c.content = content;
        c.time = System.currentTimeMillis();
        if (parent != null) {
            c.parentId = parent.id;
            c.replyToUserId = parent.userId;
        }
        comments.put(c.id, c);
        return c;
    }

    private void seed() {
        User asha = addUser("Asha", "e57373", "+911111111111", "Mumbai");
        User ravi = addUser("Ravi", "64b5f6", "+912222222222", "Delhi");
        User mei = addUser("Mei", "81c784", "+913333333333", "Mumbai");
        User omar = addUser("Omar", "ffb74d", "+914444444444", "Pune");
        User lena = addUser("Lena", "ba68c8", "+915555555555", "Delhi");
        lena.privateAccount = 1;
        asha.verified = 1;
        asha.following.add(ravi.id);
        mei.following.add(asha.id);
        omar.following.add(asha.id);

        String[][] soundSeed = {{"Morning Beat", "DJ Sol"}, {"Rain Song", "Nila"}, {"Street Groove", "Kabir"}};
        String[] soundColors = {"4db6ac", "7986cb", "f06292"};
        for (int i = 0; i < soundSeed.length; i++) {
            Sound s = new Sound();
            s.id = newId("a");
            s.name = soundSeed[i][0];
            s.artist = soundSeed[i][1];
            s.color = soundColors[i];
            sounds.put(s.id, s);
        }
        List<String> soundIds = new ArrayList<>(sounds.keySet());
        hashtags.put("dance", "Show your moves");
        hashtags.put("food", "What is cooking today");
        hashtags.put("travel", "Places worth the trip");

        Video promoted = addVideo(asha, "Sunrise dance #dance", "ef5350", soundIds.get(0), "dance");
        addVideo(asha, "Street food tour #food", "ab47bc", soundIds.get(2), "food");
        addVideo(ravi, "Old fort walk #travel", "42a5f5", soundIds.get(1), "travel");
        addVideo(ravi, "Rooftop moves #dance", "26a69a", soundIds.get(0), "dance");
        addVideo(mei, "Dumplings at home #food", "d4e157", soundIds.get(2), "food");
        addVideo(mei, "Hill station trip #travel", "ffa726", soundIds.get(1), "travel");
        addVideo(omar, "Beach sunset #travel", "8d6e63", soundIds.get(1), "travel");
        addVideo(lena, "Private rehearsal #dance", "78909c", soundIds.get(0), "dance");
        Map<String, double[]> coords = new HashMap<>();
        coords.put("Mumbai", new double[]{19.07, 72.87});
        coords.put("Delhi", new double[]{28.61, 77.20});
        coords.put("Pune", new double[]{18.52, 73.85});
        long views = 100;
        for (Video v : videos.values()) {
            v.lat = coords.get(v.city)[0];
            v.lng = coords.get(v.city)[1];
            v.views = views;
            views += 100;
        }

        List<Video> seeded = new ArrayList<>(videos.values());
        Comment first = comment(seeded.get(0), mei, "Love this!", null);
        comment(seeded.get(0), asha, "Thank you!", first);
        comment(seeded.get(2), omar, "Where is this?", null);
        seeded.get(0).likes.add(mei.id);
        seeded.get(0).likes.add(omar.id);
        seeded.get(2).likes.add(asha.id);

        String[][] gameSeed = {{"Block Drop", "0"}, {"Car Dash", "1"}, {"Word Hunt", "0"}};
        String[] gameColors = {"5c6bc0", "ef6c00", "43a047"};
        for (int g = 0; g < gameSeed.length; g++) {
            Game game = new Game();
            game.id = newId("g");
            game.name = gameSeed[g][0];
            game.orientation = gameSeed[g][1];
            game.color = gameColors[g];
            games.add(game);
        }

        Map<String, Object> city = new LinkedHashMap<>();
        city.put("name", "Mumbai");
        city.put("lat", "19.07");
        city.put("lng", "72.87");
        Map<String, Object> invitation = new LinkedHashMap<>();
        invitation.put("open", 1);
        invitation.put("inviteSucAward", 10);
        invitation.put("inviteVideoSucAward", 5);
        invitation.put("start", 0L);
        invitation.put("end", Long.MAX_VALUE);
        config.put("nearbyOpen", 1);
        config.put("openCash", 1);
        config.put("watchVideoAwardTimes", 5);
        config.put("nearbyDefaultCity", city);
        config.put("hashTagCharSet", "");
        config.put("langOptions", 1);
        config.put("regionSelection", 1);
        config.put("gifPosterListOpen", 0);
        config.put("openInvitation", invitation);
        config.put("abGroup", new ArrayList<>());
        config.put("smsWhitelist", new ArrayList<>());

        // The trending feed's in-app video ad: the third page, then every fourth, from one house ad unit.
        houseAds.put("house_trending", promoted.id);
        inAppVideoAds.put("trending", Api.obj("enable", "1", "start", 3, "interval", 4, "ads",
                Collections.singletonList(Api.obj("enable", true, "id", "house_trending", "type", "MXAdInAppVideo"))));
    }
}
