// Stand-in for the app's backend: the community. Topics (plain, banner and vote topics) with their
// authors, categories, likes, votes and comments, kept in memory and seeded from topics.json.
package com.talnevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps community topics in memory, seeded once from topics.json with creation times counted back
 * from a single clock reading by each seed's days_ago, and registers server handlers for listing,
 * searching, reading, commenting, liking, voting, posting and the banner. Each topic gets a
 * sequential id from add, which copies the given fields and opens a zero count for each vote_info
 * key; a seed's vote_counts then overwrite those counts. Lists are filtered under the synchronized
 * topic list, possibly sorted or reversed, then cut by page into slices of 20 and turned into
 * views that add the viewer's i_like and i_vote flags, the comment count, a formatted time and the
 * first [img:...] address. Likes and votes are keyed by the user's mobile, so each user counts
 * once per topic; a repeated vote or an unknown option fails with a message.
 */
public class Topics {

    static final int PAGE = 20;
    private static final Pattern IMAGE = Pattern.compile("\\[img:(.*?)\\]");

    /** One topic, with who liked it and who voted. */
    static class Topic {
        JsonObject fields;
        Accounts.User author;
        JsonObject authorFields;
        long created;
        final Set<String> likes = new HashSet<>();
        final Map<String, Long> votes = new LinkedHashMap<>();
        final Set<String> voters = new HashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    private final List<Topic> topics = Collections.synchronizedList(new ArrayList<Topic>());
    private final JsonObject banner;
    private final StubServer server;
    private int nextId = 1;

    Topics(StubServer server) throws IOException {
        this.server = server;
        JsonObject data = server.data("topics.json").getAsJsonObject();
        banner = data.getAsJsonObject("banner");
        // One clock reading for all seeds, so topics of the same day keep the file's order.
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject seed = e.getAsJsonObject();
            Topic topic = add(seed, null, data.getAsJsonObject("author"));
            topic.created = now - seed.get("days_ago").getAsLong() * 86400000L;
            if (seed.has("vote_counts")) {
                for (Map.Entry<String, JsonElement> v : seed.getAsJsonObject("vote_counts").entrySet()) topic.votes.put(v.getKey(), v.getValue().getAsLong());
            }
        }
        server.register("topic.list", call -> {
            int category = call.getInt("category", 0);
            List<Topic> list = new ArrayList<>();
            synchronized (topics) {
                for (Topic t : topics) if (category == 0 || String.valueOf(category).equals(t.fields.get("id_category").getAsString())) list.add(t);
            }
            list.sort(call.getInt("sort", 0) == 1
                    ? Comparator.comparingLong((Topic t) -> -(t.fields.get("num_like").getAsLong() + t.comments.size()))
                    : Comparator.comparingLong((Topic t) -> -t.created));
            return page(list, call, null);
        });
        server.register("topic.mine", call -> {
            Accounts.User user = call.user();
            List<Topic> list = new ArrayList<>();
            synchronized (topics) {
                for (Topic t : topics) if (t.author == user) list.add(t);
            }
            Collections.reverse(list);
            return page(list, call, user);
        });
        server.register("topic.search", call -> {
            String keyword = call.require("keyword", "关键词");
            List<Topic> list = new ArrayList<>();
            synchronized (topics) {
                for (Topic t : topics) {
                    if (t.fields.get("subject").getAsString().contains(keyword) || t.fields.get("content").getAsString().contains(keyword)) list.add(t);
                }
            }
            return page(list, call, null);
        });
        server.register("topic.detail", call -> {
            Topic topic = find(call.getInt("id", 0));
            topic.fields.addProperty("num_show", topic.fields.get("num_show").getAsLong() + 1);
            return Accounts.data(view(topic, accounts(server, call)));
        });
        server.register("topic.comments", call -> {
            Topic topic = find(call.getInt("topic_id", 0));
            int page = call.getInt("page", 0);
            synchronized (topic.comments) {
                int from = Math.min(topic.comments.size(), page * PAGE);
                return Accounts.data(new ArrayList<>(topic.comments.subList(from, Math.min(topic.comments.size(), from + PAGE))));
            }
        });
        server.register("topic.comment.add", call -> {
            Accounts.User user = call.user();
            Topic topic = find(call.getInt("topic_id", 0));
            JsonObject comment = new JsonObject();
            comment.addProperty("id", topic.comments.size() + 1);
            comment.addProperty("content", call.require("content", "评论内容"));
            comment.addProperty("id_topic", String.valueOf(topic.fields.get("id").getAsInt()));
            comment.addProperty("num_like", "0");
            comment.addProperty("time_create", now());
            comment.add("author", author(user));
            topic.comments.add(comment);
            return null;
        });
        server.register("topic.like", call -> {
            Accounts.User user = call.user();
            Topic topic = find(call.getInt("id", 0));
            String action = call.get("action");
            boolean changed = "add".equals(action) ? topic.likes.add(user.mobile) : "del".equals(action) && topic.likes.remove(user.mobile);
            if (changed) topic.fields.addProperty("num_like", topic.fields.get("num_like").getAsLong() + ("add".equals(action) ? 1 : -1));
            JsonObject like = new JsonObject();
            like.addProperty("id", topic.fields.get("id").getAsInt());
            like.addProperty("action", action);
            return Accounts.data(like);
        });
        server.register("topic.vote", call -> {
            Accounts.User user = call.user();
            Topic topic = find(call.getInt("id", 0));
            String key = call.get("key");
            if (!topic.votes.containsKey(key)) throw new StubServer.Fail("没有这个选项");
            if (!topic.voters.add(user.mobile)) throw new StubServer.Fail("您已经投过票了");
            topic.votes.put(key, topic.votes.get(key) + 1);
            return null;
        });
        server.register("topic.save", call -> {
            Accounts.User user = call.user();
            JsonObject fields = new JsonObject();
            fields.addProperty("subject", call.require("subject", "标题"));
            fields.addProperty("content", call.require("content", "内容"));
            fields.addProperty("id_category", String.valueOf(call.getInt("category", 0)));
            fields.addProperty("type", 0);
            fields.addProperty("num_show", 0);
            fields.addProperty("num_like", 0);
            fields.addProperty("is_top", 0);
            add(fields, user, author(user)).created = System.currentTimeMillis();
            return null;
        });
        server.register("act.banner", call -> Accounts.data(banner));
        // the card tab's strategy topics: the credit-card category, newest first
        server.register("card.topic.list", call -> {
            List<Topic> list = new ArrayList<>();
            synchronized (topics) {
                for (Topic t : topics) if ("103".equals(t.fields.get("id_category").getAsString())) list.add(t);
            }
            list.sort(Comparator.comparingLong((Topic t) -> -t.created));
            return page(list, call, null);
        });
    }

    private static Accounts.User accounts(StubServer server, StubServer.Call call) {
        return server.accounts.byToken(call.get("token"));
    }

    private Topic add(JsonObject fields, Accounts.User author, JsonObject authorFields) {
        Topic topic = new Topic();
        topic.fields = fields.deepCopy();
        synchronized (this) {
            topic.fields.addProperty("id", nextId++);
        }
        topic.author = author;
        topic.authorFields = authorFields;
        if (fields.has("vote_info")) {
            for (JsonElement v : fields.getAsJsonArray("vote_info")) topic.votes.put(v.getAsJsonObject().get("key").getAsString(), 0L);
        }
        topics.add(topic);
        return topic;
    }

    private static JsonObject author(Accounts.User user) {
        JsonObject author = new JsonObject();
        author.addProperty("id", user.mobile);
        author.addProperty("nickname", user.nickname == null || user.nickname.isEmpty() ? user.mobile : user.nickname);
        author.addProperty("avatar", user.avatar);
        return author;
    }

    private Topic find(int id) throws StubServer.Fail {
        synchronized (topics) {
            for (Topic t : topics) if (t.fields.get("id").getAsInt() == id) return t;
        }
        throw new StubServer.Fail("帖子不存在");
    }

    private Map<String, Object> page(List<Topic> list, StubServer.Call call, Accounts.User user) {
        int from = Math.min(list.size(), Math.max(0, call.getInt("page", 0)) * PAGE);
        List<JsonObject> rows = new ArrayList<>();
        Accounts.User viewer = user != null ? user : server.accounts.byToken(call.get("token"));
        for (Topic t : list.subList(from, Math.min(list.size(), from + PAGE))) rows.add(view(t, viewer));
        return Accounts.data(rows);
    }

    /** A topic as the screens read it: counts, the viewer's like and vote, the first picture. */
    private static JsonObject view(Topic topic, Accounts.User viewer) {
        JsonObject view = topic.fields.deepCopy();
        view.remove("days_ago");
        view.remove("vote_counts");
        view.add("author", topic.authorFields);
        view.addProperty("num_comment", topic.comments.size());
        view.addProperty("i_like", viewer != null && topic.likes.contains(viewer.mobile) ? 1 : 0);
        view.addProperty("i_vote", viewer != null && topic.voters.contains(viewer.mobile) ? 1 : 0);
        view.addProperty("time_create", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(topic.created)));
        Matcher image = IMAGE.matcher(view.get("content").getAsString());
        if (image.find()) view.addProperty("topic_image", image.group(1));
        if (!topic.votes.isEmpty()) {
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Long> v : topic.votes.entrySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("key", v.getKey());
                d.addProperty("count", v.getValue());
                data.add(d);
            }
            view.add("vote_data", data);
        }
        return view;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
