package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import backend.Store.Comment;
import backend.Store.Message;
import backend.Store.User;
import backend.Store.Video;

/**
 * The stand-in backend's API paths (see shared notes endpoints.md): each reads or changes Store
 * and answers with the JSON fields the app's beans read.
 */
final class Api {

    /** An answer other than 200, e.g. 401 when the call needs a logged-in user. */
    static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One verified request: query params, decrypted JSON body, headers and the token's user. */
    static final class Call {
        String method, path, base;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        JsonObject body = new JsonObject();
        User user;

        String q(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        String b(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        int bInt(String name) {
            String value = b(name);
            return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        }

        User me() {
            if (user == null) {
                throw new HttpError(401, "login required");
            }
            return user;
        }
    }

    /** Answers the JSON of the returned value; null answers an empty body (the app reads Void). */
    private interface Handler {
        Object handle(Call c);
    }

    private static final String[] MESSAGE_TYPES = {"17001", "17002", "17003", "17004", "17005",
            "17006", "17007", "17008", "17009"};
    private static final String[] MESSAGE_TYPE_NAMES = {"Likes", "Downloads", "New followers", "Comments",
            "Comment likes", "System", "Follow requests", "Mentions in comments", "Mentions in videos"};
    private static final int[] CASH_OUT_AMOUNTS = {10, 50, 100};
    private static final int CASH_OUT_TIMES_DAILY = 2;
    private static final int FREEZE_SECONDS = 2 * 86_400;       // after the payout number changes
    private static final int TAKA_ID_INTERVAL_DAYS = 30;

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;
        routeSession();
        routeFeeds();
        routeCountsAndFollow();
        routeProfile();
        routeComments();
        routeMessages();
        routeOthers();
    }

    boolean has(String method, String path) {
        return routes.containsKey(method + " " + path);
    }

    Object handle(Call c) {
        return routes.get(c.method + " " + c.path).handle(c);
    }

    private void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    // ---- JSON helpers -------------------------------------------------------------------------

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** One page of items from the offset in "next"; "next" is "" after the last page. */
    private static <T> Map<String, Object> page(List<T> all, Call c, int defaultSize, String key,
                                                Function<T, Object> mapper) {
        int from = c.q("next").isEmpty() ? 0 : Integer.parseInt(c.q("next"));
        int size = c.q("size").isEmpty() ? defaultSize : Integer.parseInt(c.q("size"));
        if (size <= 0) {
            size = defaultSize;
        }
        int to = Math.min(all.size(), from + size);
        List<Object> items = new ArrayList<>();
        for (int i = Math.min(from, to); i < to; i++) {
            items.add(mapper.apply(all.get(i)));
        }
        return obj(key, items, "next", to < all.size() ? String.valueOf(to) : "");
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String image(String base, String color, int width, int height) {
        return base + "media/img/" + color + "/" + width + "x" + height + ".png";
    }

    private static Map<String, Object> poster(String url, int width, int height, String type) {
        return obj("url", url, "width", width, "height", height, "type", type);
    }

    private User user(String id) {
        User u = store.users.get(id);
        if (u == null) {
            throw new HttpError(404, "no user " + id);
        }
        return u;
    }

    private Video video(String id) {
        Video v = store.videos.get(id);
        if (v == null) {
            throw new HttpError(404, "no video " + id);
        }
        return v;
    }

    private String avatar(User u, String base) {
        return u.avatarUrl != null ? u.avatarUrl : image(base, u.avatarColor, 200, 200);
    }

    // ---- state views --------------------------------------------------------------------------

    private long followers(User u) {
        return store.users.values().stream().filter(o -> o.following.contains(u.id)).count();
    }

    private int blockState(User u, User viewer) {
        if (viewer == null) {
            return 0;
        }
        // As PublisherBean reads it: 2 when the viewer blocked u (isBlocked), 1 when u blocked the viewer.
        return (viewer.blocked.contains(u.id) ? 2 : 0) + (u.blocked.contains(viewer.id) ? 1 : 0);
    }

    private boolean visible(Video v, User viewer) {
        User owner = store.users.get(v.ownerId);
        if (viewer != null && viewer.id.equals(v.ownerId)) {
            return true;
        }
        if (owner == null || v.viewPrivacy == 2 || blockState(owner, viewer) != 0) {
            return false;
        }
        boolean follows = viewer != null && viewer.following.contains(owner.id);
        return (v.viewPrivacy == 0 && owner.privateAccount == 0) || follows;
    }

    Map<String, Object> publisher(User u, User viewer, String base) {
        long likes = store.videos.values().stream().filter(v -> v.ownerId.equals(u.id))
                .mapToLong(v -> v.likes.size()).sum();
        int followState = viewer == null ? 0 : viewer.following.contains(u.id) ? 1
                : u.followRequests.contains(viewer.id) ? 2 : 0;
        boolean self = viewer != null && viewer.id.equals(u.id);
        return obj("type", "r_publisher", "id", u.id, "name", u.name, "avatar", avatar(u, base),
                "birthday", self || !"on".equals(u.hideBirthday) ? u.birthday : "",
                "gender", u.gender, "country", u.country, "introduction", u.introduction,
                "privateAccount", u.privateAccount, "downloadVideos", u.downloadVideos,
                "showLikeList", u.showLikeList, "hide_birthday", u.hideBirthday,
                "total_like", likes, "follower", followers(u), "following", (long) u.following.size(),
                "is_follow", followState,
                "is_fan", viewer != null && u.following.contains(viewer.id) ? 1 : 0,
                "verified", u.verified, "takaid", u.takaId, "imid", u.imId,
                "tid_update_time", u.tidUpdateTime, "tid_can_modify", u.tidCanModifyTime,
                "update_interval", TAKA_ID_INTERVAL_DAYS, "blocked", blockState(u, viewer), "disabled", 0, "reported", 0);
    }

    Map<String, Object> feed(Video v, User viewer, String base) {
        User owner = user(v.ownerId);
        Store.Sound sound = store.sounds.get(v.audioId);
        String clip = base + "media/clip/" + v.color + ".mp4";
        long comments = store.comments.values().stream().filter(c -> c.vid.equals(v.id)).count();
        Map<String, Object> item = obj("type", "r_shortv", "id", v.id, "name", v.desc, "desc", v.desc,
                "format", "mp4", "duration", Media.CLIP_SECONDS, "status", String.valueOf(v.status), "verify_status", v.status,
                "islike", viewer != null && v.likes.contains(viewer.id),
                "owner_id", owner.id, "owner_name", owner.name, "owner_avatar", avatar(owner, base),
                "view_count", v.views, "like_count", (long) v.likes.size(), "wshare_count", v.shares,
                "comment_count", comments, "down_count", v.downloads, "viewPrivacy", v.viewPrivacy,
                "allowReuseAudio", 1, "allowDuet", 1, "pin", v.pinned ? 1 : 0, "uploadTime", v.uploadTime,
                "publisher", publisher(owner, viewer, base),
                "playList", Collections.singletonList(obj("codec", "h264", "url", clip, "width", Media.CLIP_WIDTH,
                        "height", Media.CLIP_HEIGHT)),
                "downloadList", Collections.singletonList(obj("codec", "h264", "url", clip)),
                "posterList", Arrays.asList(poster(image(base, v.color, 360, 640), 360, 640, ""),
                        poster(image(base, v.color, 180, 320), 180, 320, "pubpage")));
        // the hashtags of the description, each with its [from, to) range in it
        List<Map<String, Object>> specifics = new ArrayList<>();
        for (String tag : v.tags) {
            int from = v.desc.indexOf("#" + tag);
            if (from >= 0) {
                specifics.add(obj("id", tag, "name", "#" + tag, "type", "hashTag",
                        "range", obj("from", from, "to", from + tag.length() + 1)));
            }
        }
        item.put("specificList", specifics);
        if (sound != null) {
            item.put("audio", obj("type", "r_audio", "id", sound.id, "name", sound.name,
                    "img", image(base, sound.color, 200, 200), "artist", sound.artist,
                    "url", clip, "duration", String.valueOf(Media.CLIP_SECONDS)));
        }
        return item;
    }

    private List<Video> videos(User viewer, java.util.function.Predicate<Video> filter) {
        return store.videos.values().stream().filter(v -> visible(v, viewer)).filter(filter)
                .sorted(Comparator.comparingLong((Video v) -> -v.uploadTime)).collect(Collectors.toList());
    }

    private Map<String, Object> feedPage(List<Video> list, Call c, int defaultSize) {
        Map<String, Object> page = page(list, c, defaultSize, "feeds", v -> feed(v, c.user, c.base));
        page.put("total", (long) list.size());
        return page;
    }

    /** Pinned videos first, then the rest newest first. */
    private static List<Video> pinnedFirst(List<Video> list) {
        List<Video> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Video v) -> !v.pinned));
        return sorted;
    }

    // ---- session and config -------------------------------------------------------------------

    private Map<String, Object> userInfo(User u, String token, boolean firstLogin, String base) {
        Map<String, Object> info = publisher(u, u, base);
        info.putAll(obj("first_login", firstLogin, "createTime", u.createTime, "type", u.loginType,
                "token", token, "allowChat", 1));
        return info;
    }

    private User findLogin(String type, String token) {
        for (User u : store.users.values()) {
            if (type.equals(u.loginType) && token.equals(u.loginToken)) {
                return u;
            }
        }
        return null;
    }

    private void routeSession() {
        on("POST", "v1/login", c -> {
            String type = c.b("type");
            String token = c.b("token");
            if (type.isEmpty() || token.isEmpty()) {
                throw new HttpError(400, "type and token required");
            }
            User u = findLogin(type, token);
            boolean first = u == null;
            if (first) {
                u = store.addUser("user" + (store.users.size() + 1), "90a4ae",
                        "phone".equals(type) ? token : null, "Mumbai");
                u.loginType = type;
                u.loginToken = token;
                store.message(u.id, "17006", null, null, null, null).title = "Welcome, " + u.name;
            }
            return userInfo(u, store.newSession(u), first, c.base);
        });
        on("POST", "v2/user/precheck", c -> {
            if (c.b("code").isEmpty() || !c.b("code").equals(store.smsCodes.get(c.b("phone")))) {
                throw new HttpError(400, "wrong code");
            }
            return obj("new_user", findLogin(c.b("type"), c.b("token")) == null,
                    "token", c.b("token"), "type", c.b("type"));
        });
        on("POST", "v1/sms", c -> {
            String code = String.format("%06d", Math.abs(c.b("phone").hashCode()) % 1_000_000);
            store.smsCodes.put(c.b("phone"), code);
            return obj("status", "success");
        });
        on("POST", "v2/sms/verify", c -> {
            boolean ok = !c.b("code").isEmpty() && c.b("code").equals(store.smsCodes.get(c.b("phone")));
            if (ok && c.user != null) {
                c.user.phone = c.b("phone");
            }
            return ok ? obj("status", "success", "phone", c.b("phone"))
                    : obj("status", "fail", "error_msg", "wrong code");
        });
        on("GET", "v2/config", c -> {
            Map<String, Object> config = new LinkedHashMap<>(store.config);
            config.put("nearbyCityList", c.base + "cfg/v2/cities.json");
            config.put("takDownloadUrl", c.base + "download");
            @SuppressWarnings("unchecked")
            Map<String, Object> invitation = new LinkedHashMap<>((Map<String, Object>) config.get("openInvitation"));
            invitation.put("inviteUrl", c.base + "invite");
            config.put("openInvitation", invitation);
            return config;
        });
        on("GET", "cfg/v2/cities.json", c -> {
            List<Object> cities = new ArrayList<>();
            store.videos.values().stream().collect(Collectors.toMap(v -> v.city, v -> v, (a, b) -> a,
                    LinkedHashMap::new)).values().forEach(v -> cities.add(obj("city", v.city,
                    "lat", String.valueOf(v.lat), "lng", String.valueOf(v.lng))));
            return obj("list", cities);
        });
    }

    // ---- feeds --------------------------------------------------------------------------------

    private void routeFeeds() {
        on("GET", "v1/tab/hot", c -> {
            List<Video> list = videos(c.user, v -> v.viewPrivacy == 0
                    && (c.user == null || !c.user.notInterested.contains(v.id)));
            list.sort(Comparator.comparingLong((Video v) -> -(v.likes.size() * 10L + v.views)));
            Video first = store.videos.get(c.q("firstid"));
            if (first != null && c.q("next").isEmpty() && visible(first, c.user)) {
                list.remove(first);
                list.add(0, first);
            }
            return feedPage(list, c, 15);
        });
        on("GET", "v1/tab/follow", c -> {
            User me = c.user;
            if (me == null || me.following.isEmpty()) {
                // Following nobody: the newest video of each creator to suggest.
                Set<String> owners = new HashSet<>();
                Set<String> suggested = strangers(me).stream().map(u -> u.id).collect(Collectors.toSet());
                Map<String, Object> page = feedPage(videos(me, v -> suggested.contains(v.ownerId) && owners.add(v.ownerId)), c, 15);
                page.put("followSuggest", 1);
                return page;
            }
            Map<String, Object> page = feedPage(videos(me, v -> me.following.contains(v.ownerId)), c, 15);
            page.put("followSuggest", 0);
            return page;
        });
        on("GET", "v1/tab/nearby", c -> {
            String city = c.headers.getOrDefault("x-city", "");
            city = URLDecoder.decode(city, StandardCharsets.UTF_8);
            String[] at = c.headers.getOrDefault("x-coordinate", "").split(",");
            String wanted = city;
            List<Video> list = videos(c.user, v -> v.viewPrivacy == 0 && (wanted.isEmpty() || wanted.contains(v.city)));
            Map<String, Object> page = page(list, c, 20, "feeds", v -> {
                Map<String, Object> item = feed(v, c.user, c.base);
                if (at.length == 2) {
                    double dLat = v.lat - Double.parseDouble(at[0]);
                    double dLng = v.lng - Double.parseDouble(at[1]);
                    item.put("distance", String.format("%.1f", Math.sqrt(dLat * dLat + dLng * dLng) * 111));
                }
                return item;
            });
            page.put("city", city);
            return page;
        });
        on("GET", "v2/tab/discovery", c -> {
            List<String> tags = new ArrayList<>(store.hashtags.keySet());
            int cardSize = c.q("cardsize").isEmpty() ? 6 : Integer.parseInt(c.q("cardsize"));
            Map<String, Object> page = page(tags, c, 5, "cards", tag -> {
                List<Video> tagged = videos(c.user, v -> v.tags.contains(tag));
                return obj("type", "c_hashtag", "id", tag, "name", "#" + tag,
                        "subtitle", store.hashtags.get(tag), "total", tagged.stream().mapToLong(v -> v.views).sum(),
                        "feeds", tagged.stream().limit(cardSize).map(v -> feed(v, c.user, c.base)).collect(Collectors.toList()),
                        "attach", obj("posterList", Collections.singletonList(poster(
                                image(c.base, tagColor(tag), 200, 200), 200, 200, "hashtag"))));
            });
            if (c.q("next").isEmpty()) {
                page.put("banners", obj("resources", tags.stream().map(tag -> obj(
                        "resource", obj("type", "r_hashtag", "id", tag, "name", "#" + tag),
                        "posterList", Collections.singletonList(poster(image(c.base, tagColor(tag), 720, 280),
                                720, 280, "discover_banner")))).collect(Collectors.toList())));
            }
            return page;
        });
        on("GET", "v1/like", c -> {
            User me = c.me();
            return feedPage(videos(me, v -> v.likes.contains(me.id)), c, 15);
        });
        on("GET", "v1/user/content", c -> {
            User me = c.me();
            return feedPage(pinnedFirst(videos(me, v -> v.ownerId.equals(me.id) && v.viewPrivacy != 2)), c, 15);
        });
        on("GET", "v2/private", c -> {
            User me = c.me();
            return feedPage(videos(me, v -> v.ownerId.equals(me.id) && v.viewPrivacy == 2), c, 15);
        });
        on("GET", "v1/publisher/feeds", c -> {
            User owner = user(c.q("id"));
            return feedPage(pinnedFirst(videos(c.user, v -> v.ownerId.equals(owner.id) && v.viewPrivacy != 2)), c, 15);
        });
        on("GET", "v2/publisher/like", c -> {
            User owner = user(c.q("id"));
            boolean shown = owner.showLikeList == 1 || (c.user != null && c.user.id.equals(owner.id));
            return feedPage(videos(c.user, v -> shown && v.likes.contains(owner.id)), c, 15);
        });
        on("GET", "v2/bgm/videos", c -> feedPage(videos(c.user, v -> v.audioId.equals(c.q("audioId"))), c, 15));
        on("GET", "v2/tag/tagvideos", c -> feedPage(videos(c.user, v -> v.tags.contains(c.q("tag"))), c, 24));
        on("GET", "v2/tag/info", c -> {
            String tag = c.q("tag");
            if (!store.hashtags.containsKey(tag)) {
                throw new HttpError(404, "no hashtag " + tag);
            }
            return obj("id", tag, "name", "#" + tag, "type", "c_hashtag", "description", store.hashtags.get(tag),
                    "isSponsored", 0, "total", videos(c.user, v -> v.tags.contains(tag)).stream().mapToLong(v -> v.views).sum(),
                    "posterList", Collections.singletonList(poster(image(c.base, tagColor(tag), 200, 200), 200, 200, "hashtag")));
        });
        on("GET", "v1/feed", c -> {
            Video v = video(c.q("id"));
            if (!visible(v, c.user)) {
                throw new HttpError(404, "no video " + v.id);
            }
            return feed(v, c.user, c.base);
        });
        on("GET", "v2/tab/search", c -> {
            String query = c.q("name").toLowerCase();
            List<Video> found = videos(c.user, v -> v.desc.toLowerCase().contains(query));
            List<User> people = store.users.values().stream().filter(u -> u.name.toLowerCase().contains(query)
                    || u.takaId.contains(query)).collect(Collectors.toList());
            Map<String, Object> result = "18001".equals(c.q("search_type"))
                    ? page(people, c, 15, "items", u -> publisher(u, c.user, c.base))
                    : feedPage(found, c, 15);
            if ("18003".equals(c.q("search_type"))) {
                result.put("user", obj("items", people.stream().limit(3).map(u -> publisher(u, c.user, c.base))
                        .collect(Collectors.toList()), "search_list", new ArrayList<>()));
                result.put("video", obj("feeds", result.get("feeds"), "search_list", new ArrayList<>()));
            }
            result.put("search_list", new ArrayList<>());
            result.put("query", c.q("name"));
            result.put("queryId", c.q("queryId").isEmpty() ? md5Hex(query) : c.q("queryId"));
            return result;
        });
        on("GET", "v2/tab/search_suggest", c -> {
            String query = c.q("name").toLowerCase();
            List<Object> items = new ArrayList<>();
            store.hashtags.keySet().stream().filter(t -> t.contains(query))
                    .forEach(t -> items.add(obj("text", "#" + t, "attach", "hashtag")));
            store.users.values().stream().filter(u -> u.name.toLowerCase().contains(query))
                    .forEach(u -> items.add(obj("text", u.name, "attach", "user")));
            return obj("items", items);
        });
    }

    private static String tagColor(String tag) {
        return String.format("%06x", tag.hashCode() & 0x7f7f7f | 0x404040);
    }

    // ---- counts, follows ----------------------------------------------------------------------

    private void checkSign(Call c, String id) {
        if (!md5Hex("mx" + id + c.q("cur_time") + "short").equalsIgnoreCase(c.q("sign"))) {
            throw new HttpError(403, "bad sign");
        }
    }

    private Map<String, Object> follow(Call c) {
        User me = c.me();
        checkSign(c, c.b("id"));
        User target = user(c.b("id"));
        if (target == me) {
            throw new HttpError(400, "cannot follow yourself");
        }
        if (blockState(target, me) != 0) {
            return obj("isFollow", 0, "toastMsg", "blocked");
        }
        if (c.bInt("change") > 0) {
            if (me.following.contains(target.id) || target.followRequests.contains(me.id)) {
                return obj("isFollow", me.following.contains(target.id) ? 1 : 2);
            }
            if (target.privateAccount == 1) {
                target.followRequests.add(me.id);
                store.message(target.id, "17007", me.id, null, null, null);
                return obj("isFollow", 2, "toastMsg", "Request sent");
            }
            me.following.add(target.id);
            store.message(target.id, "17003", me.id, null, null, null);
            return obj("isFollow", 1);
        }
        me.following.remove(target.id);
        target.followRequests.remove(me.id);
        return obj("isFollow", 0);
    }

    private void routeCountsAndFollow() {
        on("POST", "v2/userprofile/count", c -> {
            checkSign(c, c.b("id"));
            Video v = video(c.b("id"));
            int change = c.bInt("change");
            switch (c.b("action")) {
                case "like":
                    User me = c.me();
                    if (change > 0 && v.likes.add(me.id)) {
                        store.message(v.ownerId, "17001", me.id, v.id, null, null);
                    } else if (change < 0) {
                        v.likes.remove(me.id);
                    }
                    break;
                case "share":
                    v.shares += Math.max(change, 0);
                    break;
                case "down":
                    v.downloads += Math.max(change, 0);
                    if (c.user != null) {
                        store.message(v.ownerId, "17002", c.user.id, v.id, null, null);
                    }
                    break;
                case "view":
                    v.views += Math.max(change, 0);
                    break;
                case "played":
                    // a play started; the app shows no play count
                    break;
                default:
                    throw new HttpError(400, "unknown action " + c.b("action"));
            }
            return obj("video", feed(v, c.user, c.base));
        });
        on("GET", "v2/userprofile/count", c -> {
            User me = c.me();
            Map<String, Object> p = publisher(me, me, c.base);
            return obj("upload", store.videos.values().stream().filter(v -> v.ownerId.equals(me.id) && v.viewPrivacy != 2).count(),
                    "follower", p.get("follower"), "following", p.get("following"), "belikeall", p.get("total_like"),
                    "like", store.videos.values().stream().filter(v -> v.likes.contains(me.id)).count(),
                    "privateCount", store.videos.values().stream().filter(v -> v.ownerId.equals(me.id) && v.viewPrivacy == 2).count());
        });
        on("POST", "v2/userprofile/batchview", c -> {
            JsonArray viewed = c.body.has("viewed") ? c.body.getAsJsonArray("viewed") : new JsonArray();
            for (JsonElement id : viewed) {
                Video v = store.videos.get(id.getAsString());
                if (v != null) {
                    v.views++;
                    if (c.user != null) {
                        c.user.watched.add(v.id);
                    }
                }
            }
            return null;
        });
        on("POST", "v2/userprofile/follow", this::follow);
        on("POST", "v2/userprofile/follow/check", this::follow);
        on("GET", "v2/userprofile/follow", c -> {
            User u = user(c.q("uid"));
            List<User> list = "following".equals(c.q("ftype"))
                    ? u.following.stream().map(store.users::get).collect(Collectors.toList())
                    : store.users.values().stream().filter(o -> o.following.contains(u.id)).collect(Collectors.toList());
            return page(list, c, 15, "list", o -> publisher(o, c.user, c.base));
        });
        on("POST", "v2/following/del", c -> {
            User fan = user(c.b("uid"));
            fan.following.remove(c.me().id);
            return obj("status", 1);
        });
        on("GET", "v1/publisher", c -> publisher(user(c.q("id")), c.user, c.base));
    }

    // ---- profile and own videos ---------------------------------------------------------------

    private void routeProfile() {
        on("POST", "v2/user/edit", c -> {
            User me = c.me();
            if (c.body.has("introduction")) me.introduction = c.b("introduction");
            if (c.body.has("username")) me.name = c.b("username");
            if (c.body.has("region")) me.country = c.b("region");
            if (c.body.has("birthday")) me.birthday = c.b("birthday");
            if (c.body.has("hide_birthday")) me.hideBirthday = c.b("hide_birthday");
            if (c.body.has("gender")) me.gender = c.b("gender");
            return null;
        });
        on("POST", "v2/user/avatar", c -> {
            String uid = md5Hex(c.me().id + c.b("img_md5"));
            String url = c.base + "media/upload/" + uid;
            return obj("img_url", url, "md5_uid", uid, "url", url);
        });
        on("POST", "v2/user/avatar_upload", c -> {
            String uid = c.b("md5_uid");
            if (!store.uploads.containsKey(uid)) {
                throw new HttpError(404, "nothing uploaded for " + uid);
            }
            c.me().avatarUrl = c.base + "media/upload/" + uid;
            return obj("img_url", c.me().avatarUrl);
        });
        on("POST", "v2/settings", c -> {
            User me = c.me();
            if (c.body.has("privateAccount")) me.privateAccount = c.bInt("privateAccount");
            if (c.body.has("downloadVideos")) me.downloadVideos = c.bInt("downloadVideos");
            if (c.body.has("showLikeList")) me.showLikeList = c.bInt("showLikeList");
            return null;
        });
        on("POST", "v2/user/takaid", c -> {
            User me = c.me();
            String wanted = c.b("takaid");
            long now = System.currentTimeMillis();
            String status;
            List<String> suggestions = new ArrayList<>();
            if (wanted.equals(me.takaId)) {
                status = "repeat";
            } else if (!wanted.matches("[a-z0-9_.]{2,24}")) {
                status = "invalid_takaid";
            } else if (store.users.values().stream().anyMatch(u -> wanted.equals(u.takaId))) {
                status = "repeat";
                for (int i = 1; suggestions.size() < 3; i++) {
                    String s = wanted + i;
                    if (store.users.values().stream().noneMatch(u -> s.equals(u.takaId))) suggestions.add(s);
                }
            } else if (now < me.tidCanModifyTime) {
                status = "changed_recently";
            } else {
                status = "ok";
                if ("update".equals(c.b("msg"))) {
                    me.takaId = wanted;
                    me.tidUpdateTime = now;
                    me.tidCanModifyTime = now + TAKA_ID_INTERVAL_DAYS * 86_400_000L;
                }
            }
            return obj("status", status, "sug", suggestions, "tid_can_modify", me.tidCanModifyTime,
                    "tid_update_time", me.tidUpdateTime, "update_interval", TAKA_ID_INTERVAL_DAYS);
        });
        on("POST", "v2/user/lang", c -> {
            c.body.entrySet().forEach(e -> c.me().languages.put(e.getKey(), e.getValue().toString()));
            return null;
        });
        on("POST", "v2/user/clear/watch/history", c -> {
            c.me().watched.clear();
            return null;
        });
        on("POST", "v2/blacklist/add", c -> {
            User me = c.me();
            User other = user(c.b("blockedId"));
            me.blocked.add(other.id);
            me.following.remove(other.id);
            other.following.remove(me.id);
            return obj("status", "ok");
        });
        on("POST", "v2/blacklist/remove", c -> {
            c.me().blocked.remove(c.b("blockedId"));
            return obj("status", "ok");
        });
        on("GET", "v2/blacklist/list", c -> page(c.me().blocked.stream().map(store.users::get).collect(Collectors.toList()),
                c, 20, "list", u -> publisher(u, c.user, c.base)));
        on("GET", "v2/user/search", c -> {
            String query = c.q("name").toLowerCase();
            List<User> found = store.users.values().stream().filter(u -> u != c.user
                    && (u.name.toLowerCase().contains(query) || u.takaId.contains(query))).collect(Collectors.toList());
            Map<String, Object> result = page(found, c, 20, "items", u -> publisher(u, c.user, c.base));
            result.put("queryId", c.q("queryId").isEmpty() ? md5Hex(query) : c.q("queryId"));
            return result;
        });
        on("POST", "v1/user/content/remove", c -> {
            Video v = ownVideo(c, c.b("id"));
            store.videos.remove(v.id);
            store.comments.values().removeIf(comment -> comment.vid.equals(v.id));
            return null;
        });
        on("POST", "v2/videos/pin", c -> {
            ownVideo(c, c.b("vid")).pinned = c.bInt("pin") == 1;
            return obj("status", "ok");
        });
        on("POST", "v2/videos/privacy", c -> {
            ownVideo(c, c.b("videoId")).viewPrivacy = c.bInt("viewPrivacy");
            return null;
        });
        on("POST", "v2/uninterest", c -> {
            c.me().notInterested.add(video(c.b("id")).id);
            return null;
        });
        on("POST", "v1/appeal", c -> {
            Video v = ownVideo(c, c.b("id"));
            v.status = 3;
            store.appeals.add(v.id);
            return null;
        });
        on("POST", "v1/report", c -> {
            Map<String, Object> report = obj("id", c.b("id"), "type", c.b("type"), "content", c.b("content"),
                    "by", c.user == null ? "" : c.user.id);
            store.reports.add(report);
            return null;
        });
    }

    private Video ownVideo(Call c, String id) {
        Video v = video(id);
        if (!v.ownerId.equals(c.me().id)) {
            throw new HttpError(403, "not your video");
        }
        return v;
    }

    // ---- comments -----------------------------------------------------------------------------

    private Map<String, Object> comment(Comment comment, User viewer, String base, boolean withReplies) {
        List<Comment> replies = replies(comment.id);
        Map<String, Object> item = obj("id", comment.id, "contentType", "text", "content", comment.content,
                "liked", viewer != null && comment.likes.contains(viewer.id), "likedCount", (long) comment.likes.size(),
                "publishTime", comment.time, "publisher", publisher(user(comment.userId), viewer, base),
                "replyCount", (long) replies.size());
        // the users it mentions ("@" and their Taka ID), each with its [from, to) range in it
        List<Map<String, Object>> mentions = new ArrayList<>();
        for (User mentioned : store.users.values()) {
            int from = comment.content.indexOf("@" + mentioned.takaId);
            if (from >= 0) {
                mentions.add(obj("id", mentioned.id, "name", "@" + mentioned.takaId, "type", "mention",
                        "range", obj("from", from, "to", from + mentioned.takaId.length() + 1)));
            }
        }
        item.put("specificList", mentions);
        if (comment.parentId != null) {
            item.put("reply_cid", comment.parentId);
            item.put("replyPublisher", publisher(user(comment.replyToUserId), viewer, base));
        }
        if (withReplies) {
            item.put("replyComments", replies.stream().limit(2).map(r -> comment(r, viewer, base, false))
                    .collect(Collectors.toList()));
        }
        return item;
    }

    private List<Comment> replies(String cid) {
        return store.comments.values().stream().filter(r -> cid.equals(r.parentId)).collect(Collectors.toList());
    }

    private Comment commentOf(String cid) {
        Comment comment = store.comments.get(cid);
        if (comment == null) {
            throw new HttpError(404, "no comment " + cid);
        }
        return comment;
    }

    private Object addComment(Call c, boolean reply) {
        User me = c.me();
        Video v = video(c.b("vid"));
        if (!visible(v, me) || c.b("content").trim().isEmpty()) {
            return obj("status", "fail", "toastMsg", "Cannot comment");
        }
        Comment comment = new Comment();
        comment.id = store.newId("c");
        comment.vid = v.id;
        comment.userId = me.id;
        comment.content = c.b("content");
        comment.time = System.currentTimeMillis();
        if (reply) {
            Comment target = commentOf(c.b("cid"));
            comment.parentId = target.parentId != null ? target.parentId : target.id;
            comment.replyToUserId = target.userId;
            store.message(target.userId, "17004", me.id, v.id, comment.id, comment.content);
        } else {
            store.message(v.ownerId, "17004", me.id, v.id, comment.id, comment.content);
        }
        store.comments.put(comment.id, comment);
        for (User mentioned : store.users.values()) {
            if (comment.content.contains("@" + mentioned.takaId)) {
                store.message(mentioned.id, "17008", me.id, v.id, comment.id, comment.content);
            }
        }
        return obj("cid", comment.id, "status", "ok", "video", feed(v, me, c.base));
    }

    private void routeComments() {
        on("GET", "v1/comment/list", c -> {
            List<Comment> top = store.comments.values().stream().filter(x -> x.vid.equals(c.q("vid")) && x.parentId == null)
                    .sorted(Comparator.comparingLong((Comment x) -> -x.time)).collect(Collectors.toList());
            Comment first = store.comments.get(c.q("cid"));
            if (first != null && first.parentId == null && c.q("next").isEmpty()) {
                top.remove(first);
                top.add(0, first);
            }
            Map<String, Object> page = page(top, c, 20, "list", x -> comment(x, c.user, c.base, true));
            page.put("total", store.comments.values().stream().filter(x -> x.vid.equals(c.q("vid"))).count());
            return page;
        });
        on("GET", "v1/comment/reply/list", c -> page(replies(c.q("cid")), c, 10, "list",
                x -> comment(x, c.user, c.base, false)));
        on("GET", "v1/comment/reply/top", c -> {
            Comment target = commentOf(c.q("cid"));
            Comment top = target.parentId != null ? commentOf(target.parentId) : target;
            Map<String, Object> item = comment(top, c.user, c.base, false);
            item.put("replyComments", target == top ? new ArrayList<>()
                    : Collections.singletonList(comment(target, c.user, c.base, false)));
            return obj("list", Collections.singletonList(item), "next", "");
        });
        on("POST", "v1/comment/add", c -> addComment(c, false));
        on("POST", "v1/comment/reply", c -> addComment(c, true));
        on("POST", "v1/comment/like", c -> {
            User me = c.me();
            Comment comment = commentOf(c.b("cid"));
            boolean like = c.body.has("change") ? c.bInt("change") > 0 : !comment.likes.contains(me.id);
            if (like && comment.likes.add(me.id)) {
                store.message(comment.userId, "17005", me.id, comment.vid, comment.id, comment.content);
            } else if (!like) {
                comment.likes.remove(me.id);
            }
            return null;
        });
        on("POST", "v1/comment/delete", c -> {
            User me = c.me();
            Comment comment = commentOf(c.b("cid"));
            if (!comment.userId.equals(me.id) && !video(comment.vid).ownerId.equals(me.id)) {
                throw new HttpError(403, "not your comment");
            }
            store.comments.remove(comment.id);
            store.comments.values().removeIf(x -> comment.id.equals(x.parentId));
            return null;
        });
    }

    // ---- messages and push --------------------------------------------------------------------

    private Map<String, Object> message(Message m, User viewer, String base) {
        Map<String, Object> item = obj("type", m.type, "msgid", m.id, "status", m.read ? 1 : 0, "time_send", m.time,
                "publisher", m.fromUser == null ? null : publisher(user(m.fromUser), viewer, base),
                "title", m.title, "desc", m.desc);
        if (m.vid != null && store.videos.containsKey(m.vid)) {
            Video v = store.videos.get(m.vid);
            List<Message> same = sameEvent(m);
            item.put("img", image(base, v.color, 180, 320));
            Comment comment = m.cid == null ? null : store.comments.get(m.cid);
            boolean reply = comment != null && comment.parentId != null;
            item.put("individual", obj("vid", v.id, "vid_img", image(base, v.color, 180, 320), "cid", m.cid,
                    "content", m.content, "level", reply ? "2" : "1", "isReply", reply ? "1" : "0",
                    "user_count", same.size(),
                    "user_info", same.stream().limit(3).map(o -> {
                        User from = user(o.fromUser);
                        return obj("uid", from.id, "name", from.name, "avatar", avatar(from, base));
                    }).collect(Collectors.toList())));
        }
        return item;
    }

    /** Messages of the same type about the same video (likes merged into one row). */
    private List<Message> sameEvent(Message m) {
        return store.messages.stream().filter(o -> o.toUser.equals(m.toUser) && o.type.equals(m.type)
                && m.vid != null && m.vid.equals(o.vid) && o.fromUser != null).collect(Collectors.toList());
    }

    private List<Message> inbox(User me, String type) {
        List<Message> list = store.messages.stream().filter(m -> m.toUser.equals(me.id)
                && (type.isEmpty() || m.type.equals(type))).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private Message ownMessage(User me, String msgId) {
        return store.messages.stream().filter(m -> m.id.equals(msgId) && m.toUser.equals(me.id)).findFirst()
                .orElseThrow(() -> new HttpError(404, "no message " + msgId));
    }

    private void routeMessages() {
        on("GET", "v2/message/tab", c -> {
            User me = c.me();
            List<String> types = Arrays.stream(MESSAGE_TYPES).filter(t -> !inbox(me, t).isEmpty()).collect(Collectors.toList());
            Map<String, Object> page = page(types, c, 10, "list", t -> {
                List<Message> list = inbox(me, t);
                return obj("id", t, "type", t, "tag", t, "name", MESSAGE_TYPE_NAMES[Arrays.asList(MESSAGE_TYPES).indexOf(t)],
                        "url", "v2/message/list_type",
                        "img", list.get(0).fromUser == null ? "" : avatar(user(list.get(0).fromUser), c.base),
                        "count", (int) list.stream().filter(m -> !m.read).count(),
                        "list", list.stream().limit("1".equals(c.q("overview")) ? 1 : 3)
                                .map(m -> message(m, me, c.base)).collect(Collectors.toList()));
            });
            // the tab's red dot: unread messages that came after the user last opened the tab
            page.put("count", (int) inbox(me, "").stream().filter(m -> !m.read && m.time > me.messagesViewedAt).count());
            return page;
        });
        on("GET", "v2/message/list_type", c -> {
            User me = c.me();
            List<Message> list = inbox(me, c.q("event_type"));
            if ("1".equals(c.q("reversed"))) {
                Collections.reverse(list);
            }
            return page(list, c, 20, "list", m -> message(m, me, c.base));
        });
        on("POST", "v2/message/status", c -> {
            Message m = ownMessage(c.me(), c.b("msgid"));
            m.read = true;
            return obj("status", 1, "msgid", m.id);
        });
        on("POST", "v2/message/view_set", c -> {
            inbox(c.me(), c.b("event_type")).forEach(m -> m.read = true);
            return obj("status", 1);
        });
        on("POST", "v2/message/view", c -> {
            if ("1".equals(c.q("merged"))) {
                c.me().messagesViewedAt = System.currentTimeMillis();
            } else {
                inbox(c.me(), "").forEach(m -> m.read = true);
            }
            return null;
        });
        on("POST", "v2/message/del_set", c -> {
            Message m = ownMessage(c.me(), c.b("msgid"));
            store.messages.remove(m);
            return obj("msgid", m.id);
        });
        on("POST", "v2/friends", c -> {
            User me = c.me();
            Message m = ownMessage(me, c.b("msgid"));
            User asker = user(c.b("uid"));
            if (me.followRequests.remove(asker.id) && c.bInt("isAccept") == 1) {
                asker.following.add(me.id);
                store.message(asker.id, "17003", me.id, null, null, null);
            }
            store.messages.remove(m);
            return obj("msgid", m.id);
        });
        on("GET", "v2/message/list_detail", c -> {
            User me = c.me();
            Message m = ownMessage(me, c.q("msgid"));
            List<User> people = "17007".equals(c.q("event_type"))
                    ? me.followRequests.stream().map(store.users::get).collect(Collectors.toList())
                    : sameEvent(m).stream().map(o -> store.users.get(o.fromUser)).distinct().collect(Collectors.toList());
            return page(people, c, 20, "list", u -> publisher(u, me, c.base));
        });
        on("GET", "v1/redot/follow", c -> {
            User me = c.me();
            long since = c.q("lastTime").isEmpty() ? 0 : Long.parseLong(c.q("lastTime"));
            return obj("status", videos(me, v -> me.following.contains(v.ownerId) && v.uploadTime > since).size());
        });
        on("POST", "v2/push/channel", c -> {
            if (c.bInt("change") > 0) {
                c.me().unsubscribedChannels.remove(c.b("channelId"));
            } else {
                c.me().unsubscribedChannels.add(c.b("channelId"));
            }
            return null;
        });
        on("GET", "v2/push/channel/unsubscribe/list", c -> obj("list", new ArrayList<>(c.me().unsubscribedChannels)));
    }

    // ---- contacts, invitation, games, cash ----------------------------------------------------

    private List<String> phones(Call c) {
        List<String> phones = new ArrayList<>();
        if (c.body.has("phones")) {
            c.body.getAsJsonArray("phones").forEach(p -> phones.add(p.getAsString()));
        }
        return phones;
    }

    private Map<String, Object> suggestion(User u, Call c, int type, String content) {
        Map<String, Object> item = publisher(u, c.user, c.base);
        item.put("suggest_type", type);
        item.put("suggest_content", content);
        return item;
    }

    private List<User> strangers(User me) {
        return store.users.values().stream().filter(u -> me == null || (u != me && !me.following.contains(u.id)
                && blockState(u, me) == 0)).collect(Collectors.toList());
    }

    private void cash(User u, int change, String title) {
        u.cash += change;
        u.cashHistory.add(0, obj("id", store.newId("h"), "ts", System.currentTimeMillis(), "title", title,
                "desc", title, "status", "Done", "imageurl", "", "cashchange", change));
    }

    private void routeOthers() {
        on("GET", "v1/publisher/recommend/city", c -> {
            User me = c.me();
            Map<String, Object> page = page(strangers(me).stream().filter(u -> u.city != null && u.city.equals(me.city))
                    .collect(Collectors.toList()), c, 10, "publishers", u -> suggestion(u, c, 1, u.city));
            page.put("title", me.city);
            return page;
        });
        on("POST", "v1/publisher/recommend/contact", c -> {
            List<String> phones = phones(c);
            // The app sends its contacts' numbers as digits only (no "+", spaces or dashes).
            return obj("publishers", strangers(c.me()).stream().filter(u -> u.phone != null
                            && phones.contains(u.phone.replaceAll("\\D", "")))
                    .map(u -> suggestion(u, c, 2, u.phone)).collect(Collectors.toList()), "next", "");
        });
        on("GET", "v1/publisher/recommend/popups", c -> obj("publishers", strangers(c.me()).stream().limit(5)
                .map(u -> suggestion(u, c, 0, "")).collect(Collectors.toList()), "next", ""));
        on("POST", "v1/publisher/c_save", c -> {
            c.me().contacts.addAll(phones(c));
            return obj("status", "ok");
        });
        on("POST", "v2/invitation/contacts", c -> {
            Map<String, Object> list = new LinkedHashMap<>();
            for (String phone : phones(c)) {
                // the app sends numbers as digits only ("+91 98..." as "9198...")
                boolean joined = store.users.values().stream().anyMatch(u -> u.phone != null
                        && phone.replaceAll("\\D", "").equals(u.phone.replaceAll("\\D", "")));
                list.put(phone, joined ? 3 : 0);
            }
            return obj("invite_desc", "Join me here: {0}", "invited_desc", "Already here: {0}", "list", list);
        });
        on("GET", "v2/invitation/code/valid", c -> {
            User inviter = store.users.get(c.q("userid"));
            return obj("status", inviter != null && inviter.inviteCode.equals(c.q("code")) ? "ok" : "invalid");
        });
        on("GET", "v2/invitation/apply", c -> {
            User me = c.me();
            User inviter = store.users.values().stream().filter(u -> u.inviteCode.equals(c.q("code"))).findFirst().orElse(null);
            boolean done = inviter != null && inviter != me && me.invitedBy == null;
            if (done) {
                me.invitedBy = inviter.id;
                cash(inviter, 10, "Invitation reward");
            }
            return obj("tasks", Collections.singletonList(obj("id", "1001", "status", done ? "done" : "undone")));
        });
        on("GET", "v2/games", c -> page(store.games, c, 10, "games", g -> obj("id", g.id, "name", g.name,
                "image", image(c.base, g.color, 120, 120), "url", c.base + "games/" + g.id + ".html",
                "orientation", g.orientation)));
        on("GET", "v2/cash/cash", c -> obj("cash", c.me().cash));
        on("GET", "v2/cash/account", c -> {
            User me = c.me();
            List<Object> amounts = new ArrayList<>();
            for (int amount : CASH_OUT_AMOUNTS) {
                amounts.add(obj("amount", amount, "type", "normal"));
            }
            return obj("cash", me.cash, "note", "Cash-outs arrive within a day", "paytm", payoutAccount(me),
                    "remain_freeze_time", remainFreeze(me), "freeze_time", FREEZE_SECONDS, "invite_link", c.base + "invite?code=" + me.inviteCode,
                    "imageurl", image(c.base, "ffd54f", 120, 120), "cashout_times_daily", CASH_OUT_TIMES_DAILY,
                    "remain_cashout_times_daily", CASH_OUT_TIMES_DAILY - cashOutsToday(me), "cashout_amount_list", amounts);
        });
        // binds the payout number once its SMS code checks; changing a bound number freezes cash-outs
        on("POST", "v2/cash/paytm", c -> {
            User me = c.me();
            String phone = c.b("phone");
            String error = !c.b("code").equals(store.smsCodes.get(phone)) ? "wrong code"
                    : !phone.startsWith("+91") ? "Paytm needs an Indian number" : null;
            if (error != null) {
                return obj("status", "Fail", "error_msg", error, "paytm", payoutAccount(me));
            }
            if (me.phone != null && !me.phone.equals(phone)) {
                me.freezeEnd = System.currentTimeMillis() + FREEZE_SECONDS * 1000L;
            }
            me.phone = phone;
            return obj("status", "Done", "error_msg", "", "paytm", payoutAccount(me), "freeze_time", FREEZE_SECONDS,
                    "remain_freeze_time", remainFreeze(me), "cashout_times_daily", CASH_OUT_TIMES_DAILY,
                    "remain_cashout_times_daily", CASH_OUT_TIMES_DAILY - cashOutsToday(me));
        });
        on("POST", "v2/cash/cashout", c -> {
            User me = c.me();
            int amount = c.bInt("cash");
            String error = null;
            if (Arrays.stream(CASH_OUT_AMOUNTS).noneMatch(a -> a == amount)) {
                error = "Amount not allowed";
            } else if (c.b("account").isEmpty()) {
                error = "Account required";
            } else if (remainFreeze(me) > 0) {
                error = "Account frozen";
            } else if (cashOutsToday(me) >= CASH_OUT_TIMES_DAILY) {
                error = "No cash-outs left today";
            } else if (me.cash < amount) {
                error = "Not enough cash";
            }
            if (error != null) {
                return obj("status", "Fail", "sum_cash", me.cash, "error_msg", error, "cashchange", 0,
                        "cashmoreneed", Math.max(0, amount - me.cash));
            }
            me.cashOutDays.add(System.currentTimeMillis() / 86_400_000L);
            cash(me, -amount, "Cash out to " + c.b("account"));
            // the app tells a cash-out row by its type id (CashHistory.TYPE_CASH_OUT)
            me.cashHistory.get(0).putAll(obj("id", "2001", "status", "Success"));
            return obj("status", "Done", "sum_cash", me.cash, "error_msg", "", "cashchange", -amount, "cashmoreneed", 0);
        });
        on("GET", "v2/cash/history", c -> page(c.me().cashHistory, c, 10, "list", h -> h));
    }

    /** The payout (Paytm) account, "91_<number>", is the user's Indian phone number. */
    private static String payoutAccount(User u) {
        return u.phone == null || !u.phone.startsWith("+91") ? "" : "91_" + u.phone.substring(3);
    }

    private static long remainFreeze(User u) {
        return Math.max(0, (u.freezeEnd - System.currentTimeMillis()) / 1000);
    }

    private static int cashOutsToday(User u) {
        long today = System.currentTimeMillis() / 86_400_000L;
        return (int) u.cashOutDays.stream().filter(d -> d == today).count();
    }
}
