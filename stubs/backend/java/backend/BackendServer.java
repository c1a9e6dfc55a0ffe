// Stand-in for the app's backend (every *.example URL the app calls): a small working replacement, see below.
package backend;

import static backend.Wire.json;
import static backend.Wire.obj;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend (the *.example servers): a small working replacement, state in memory,
 * every answer computed from it. One server for all the host names (the Host header is not looked at):
 * HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with a certificate for upload-server.example. Parameters come
 * from the query string, urlencoded or multipart/form-data bodies; answers are {"success": .., "value": ..}.
 * Pictures it receives are served back at http://backend.example/uploads/<name>.jpg. The verification
 * "e-mail" is a line "<email> <code>" appended to <backend.dir>/outbox.txt (backend.dir: system
 * property, default target/backend).
 * Start: java -cp target/classes backend.BackendServer
 */
public class BackendServer {

	static final String[] HOSTS = { "upload-server.example", "backend.example", "server.example", "api.example",
			"api.server.example", "api-server.example", "api.vote-server.example", "vote-server.example",
			"timer-host.example", "localhost" };
	static final String UPLOADS = "http://backend.example/uploads/";

	static class User {
		int id;
		String name = "", phone = "", location = "", code = "", email = "", language = "", picture = "", verify;
		boolean verified, active = true;
		String notification = "1", helperNotification = "1";
		Set<Integer> following = new LinkedHashSet<Integer>(), helpers = new LinkedHashSet<Integer>();
	}

	static class Post {
		int id, owner;
		String tag, comment;
		List<Integer> helpers; // null: everybody votes
		List<String> images = new ArrayList<String>();
		long end;
		boolean ended;
		Map<Integer, int[]> votes = new LinkedHashMap<Integer, int[]>(); // voter -> {image, vote}
		Set<Integer> reports = new HashSet<Integer>();
	}

	static class Note {
		int id, to, from, post;
		String type, message;
	}

	final File dir;
	final SecureRandom random = new SecureRandom();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final Map<Integer, Note> notes = new LinkedHashMap<Integer, Note>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	int nextUser = 1, nextPost = 1, nextNote = 1, nextUpload = 1;

	BackendServer(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(System.getProperty("backend.dir", "target/backend")).getAbsoluteFile();
		dir.mkdirs();
		BackendServer backend = new BackendServer(dir);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(Wire.ssl(dir, HOSTS)));
		for (HttpServer s : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), https }) {
			s.createContext("/", backend::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("Backend stand-in on 127.0.0.1:80 and :443, outbox " + new File(dir, "outbox.txt"));
	}

	void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			String type = "application/json; charset=utf-8";
			int status = 200;
			if (path.startsWith("/uploads/")) {
				synchronized (this) {
					out = uploads.get(path.substring(9));
				}
				type = "image/jpeg";
				if (out == null) {
					out = new byte[0];
					status = 404;
				}
			} else {
				Map<String, String> p = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				Wire.form(ex.getRequestURI().getRawQuery(), p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (ct.startsWith("multipart/form-data"))
					Wire.multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
				else if (ct.startsWith("application/x-www-form-urlencoded"))
					Wire.form(new String(body, StandardCharsets.UTF_8), p);
				String answer;
				synchronized (this) {
					endTimers();
					answer = call(path.substring(path.lastIndexOf('/') + 1), p, files);
				}
				if (answer == null) {
					answer = fail("Unknown path " + path);
					status = 404;
				}
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + p.keySet() + " -> " + answer);
				out = answer.getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static String ok(Object value) {
		return json(obj("success", true, "value", value));
	}

	static String fail(Object value) {
		return json(obj("success", false, "value", value));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static List<Integer> ids(String s) {
		List<Integer> list = new ArrayList<Integer>();
		for (String part : String.valueOf(s).split(","))
			if (num(part) > 0 && !list.contains(num(part)))
				list.add(num(part));
		return list;
	}

	static String join(List<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (Integer id : ids)
			b.append(b.length() == 0 ? "" : ",").append(id);
		return b.toString();
	}

	/** Time left as days-hours-minutes-seconds. */
	static String dhms(long ms) {
		long s = Math.max(0, (ms + 999) / 1000);
		return s / 86400 + "-" + s / 3600 % 24 + "-" + s / 60 % 60 + "-" + s % 60;
	}

	static String tagKey(String tag) {
		return String.valueOf(tag).replace("%20", " ").trim().toLowerCase();
	}

	String call(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		switch (name) {
		case "register.php":
			return register(p, files);
		case "verification_Api.php":
			return verify(p.get("email"), p.get("code"));
		case "update_new.php":
			return update(p, files);
		case "helpers_profile_api.php":
			return profiles(ids(p.get("helpers")));
		case "follow.php":
			return addable(user(p.get("userID")), false);
		case "helper.php":
			return addable(user(p.get("userID")), true);
		case "follower_list.php":
			return members(user(p.get("userID")), false);
		case "helper_list.php":
			return members(user(p.get("userID")), true);
		case "add_follower.php":
			return addFollowers(user(p.get("user_id")), ids(p.get("follower_id")));
		case "add_helper.php":
			return addHelpers(user(p.get("userid")), ids(p.get("followers")));
		case "delete_follower.php":
		case "delete_helper.php":
			return remove(user(p.get("user_id")), ids(p.get("follower_id")), name.equals("delete_helper.php"));
		case "request_status.php":
			return requestStatus(user(p.get("userid")), user(p.get("follower_id")), p.get("status"));
		case "request_sent_list.php":
			return pending(num(p.get("user_id")));
		case "delete_vote_request.php":
			return deleteNotes(ids(p.get("request_id")));
		case "image_timer.php":
			return newPost(p, files);
		case "everything_api.php":
			return votable(num(p.get("user_ID")), null, null);
		case "everything_tagname.php":
			return votable(num(p.get("user_ID")), p.get("tag_name"), null);
		case "next_everything.php":
			return votable(num(p.get("user_ID")), null, p.get("post_ID"));
		case "next_tagname.php":
			return votable(num(p.get("user_ID")), p.get("tagname"), p.get("post_ID"));
		case "tag_api.php":
			return tags(num(p.get("userid")), p.get("sort"));
		case "vote_api.php":
			if ("rating".equals(p.get("action")))
				return vote(posts.get(num(p.get("postid"))), num(p.get("userid")), p.get("image"), p.get("vote"));
			return result(posts.get(num(p.get("Post_id"))));
		case "block_image.php":
			return report(posts.get(num(p.get("postid"))), num(p.get("userid")));
		case "history.php":
			return history(num(p.get("userid")));
		case "delete.php":
			return deletePosts(ids(p.get("postid")), num(p.get("userid")));
		case "stoptimer.php":
			return stopTimer(posts.get(num(p.get("postid"))), num(p.get("userid")));
		case "blocknotification.php":
		case "helper_notifications.php":
			return setting(user(p.get("userid")), name.startsWith("helper"), p.get("notification"));
		case "deactivate_user.php":
			return deactivate(user(p.get("userid")));
		case "delete_user_data.php":
			return deleteUser(user(p.get("user_ID")));
		case "register_device.php":
			return registerDevice(user(p.get("user_id")), p.get("regId"));
		case "unregister_device.php":
			return ok(tokens.remove(p.get("regId")) != null ? "Device unregistered" : "Device was not registered");
		default:
			return null;
		}
	}

	User user(String id) {
		return users.get(num(String.valueOf(id)));
	}

	String store(byte[] data) {
		String name = "p" + (nextUpload++) + ".jpg";
		uploads.put(name, data);
		return UPLOADS + name;
	}

	int followers(User u) {
		int n = 0;
		for (User other : users.values())
			if (other.following.contains(u.id))
				n++;
		return n;
	}

	// ---- accounts ----

	String register(Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String email = String.valueOf(p.get("email")).trim();
		User u = null;
		for (User other : users.values())
			if (other.email.equalsIgnoreCase(email))
				u = other;
		if (u != null && u.verified && u.active)
			return fail("The e-mail address " + email + " is already registered");
		if (u == null) {
			u = new User();
			u.id = nextUser++;
			users.put(u.id, u);
		}
		u.email = email;
		fill(u, p.get("name"), p.get("pnumber"), p.get("location"), p.get("code"), files.get("ProfilPic"));
		u.language = String.valueOf(p.get("language"));
		u.verify = String.format("%06d", random.nextInt(1000000));
		Files.write(new File(dir, "outbox.txt").toPath(), (email + " " + u.verify + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return ok("A verification code has been sent to " + email);
	}

	void fill(User u, String name, String phone, String location, String code, byte[] picture) {
		u.name = name != null ? name : u.name;
		u.phone = phone != null ? phone : u.phone;
		u.location = location != null ? location : u.location;
		u.code = code != null ? code : u.code;
		if (picture != null && picture.length > 0)
			u.picture = store(picture);
	}

	String verify(String email, String code) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(String.valueOf(email).trim())) {
				if (u.verify == null || !u.verify.equals(String.valueOf(code).trim()))
					return fail(obj("Message", "The verification code is wrong"));
				u.verified = true;
				u.active = true;
				return ok(obj("user_id", String.valueOf(u.id)));
			}
		return fail(obj("Message", "No registration for " + email));
	}

	String update(Map<String, String> p, Map<String, byte[]> files) {
		User u = user(p.get("userID"));
		if (u == null || !u.verified)
			return fail(obj("Message", "Unknown user"));
		fill(u, p.get("name"), p.get("phone"), p.get("location"), p.get("code"), files.get("image"));
		return ok(obj("user_id", String.valueOf(u.id), "name", u.name, "phone", u.phone, "location", u.location,
				"code", u.code, "picture", u.picture));
	}

	String profiles(List<Integer> ids) {
		List<Object> list = new ArrayList<Object>();
		for (Integer id : ids)
			if (users.containsKey(id)) {
				User u = users.get(id);
				list.add(obj("name", u.name, "phone", u.phone, "userid", String.valueOf(u.id), "picture", u.picture,
						"location", u.location, "code", u.code));
			}
		return list.isEmpty() ? fail("No such user") : ok(list);
	}

	String setting(User u, boolean helper, String value) {
		if (u == null)
			return fail("Unknown user");
		String v = "1".equals(value) ? "1" : "0";
		if (helper)
			u.helperNotification = v;
		else
			u.notification = v;
		return ok((helper ? "Helper notifications" : "Notifications") + (v.equals("1") ? " turned on" : " turned off"));
	}

	String deactivate(User u) {
		if (u == null)
			return fail("Unknown user");
		u.active = false;
		tokens.values().removeIf(id -> id == u.id);
		return ok("Your account has been deactivated");
	}

	String deleteUser(User u) {
		if (u == null)
			return fail("Unknown user");
		users.remove(u.id);
		posts.values().removeIf(post -> post.owner == u.id);
		notes.values().removeIf(n -> n.to == u.id || n.from == u.id);
		tokens.values().removeIf(id -> id == u.id);
		for (User other : users.values()) {
			other.following.remove(u.id);
			other.helpers.remove(u.id);
		}
		return ok("Your account and data have been deleted");
	}

	String registerDevice(User u, String regId) {
		if (u == null || regId == null || regId.isEmpty())
			return fail("Unknown user or token");
		tokens.put(regId, u.id);
		return ok("Device registered");
	}

	// ---- following and helpers ----

	Map<String, Object> member(User u) {
		return obj("Counrty_code", u.code, "name", u.name, "PhoneNumber", u.phone, "userid", String.valueOf(u.id),
				"image", u.picture, "followers", String.valueOf(followers(u)), "location", u.location);
	}

	String addable(User me, boolean helpers) {
		if (me == null)
			return fail("Unknown user");
		List<Object> list = new ArrayList<Object>();
		for (User u : users.values())
			if (u != me && u.verified && u.active && !(helpers ? me.helpers : me.following).contains(u.id))
				list.add(member(u));
		return list.isEmpty() ? fail("There are no more users to add") : ok(list);
	}

	String members(User me, boolean helpers) {
		if (me == null)
			return fail("Unknown user");
		List<Object> list = new ArrayList<Object>();
		for (Integer id : helpers ? me.helpers : me.following)
			list.add(member(users.get(id)));
		if (list.isEmpty())
			return fail(helpers ? "You have currently no HELPERS" : "You are not following anyone");
		return ok(list);
	}

	Note pendingRequest(int from, int to) {
		for (Note n : notes.values())
			if (n.type.equals("request") && n.from == from && n.to == to)
				return n;
		return null;
	}

	Note note(int to, String type, int from, int post, String message) {
		Note n = new Note();
		n.id = nextNote++;
		n.to = to;
		n.type = type;
		n.from = from;
		n.post = post;
		n.message = message;
		notes.put(n.id, n);
		return n;
	}

	String addFollowers(User me, List<Integer> ids) {
		if (me == null)
			return fail("Unknown user");
		int n = 0;
		for (Integer id : ids)
			if (users.containsKey(id) && id != me.id && !me.following.contains(id) && pendingRequest(me.id, id) == null) {
				note(id, "request", me.id, 0, me.name + " wants to follow you");
				n++;
			}
		return n == 0 ? fail("No new request was sent") : ok("Follow request sent to " + n + " user(s)");
	}

	String addHelpers(User me, List<Integer> ids) {
		if (me == null)
			return fail("Unknown user");
		int n = 0;
		for (Integer id : ids)
			if (users.containsKey(id) && id != me.id && me.helpers.add(id))
				n++;
		return n == 0 ? fail("No helper was added") : ok(n + " helper(s) added");
	}

	String remove(User me, List<Integer> ids, boolean helpers) {
		if (me == null)
			return fail("Unknown user");
		int n = 0;
		for (Integer id : ids)
			if ((helpers ? me.helpers : me.following).remove(id))
				n++;
		return n == 0 ? fail("Nothing was removed") : ok(n + " user(s) removed");
	}

	String requestStatus(User asker, User me, String status) {
		Note n = asker == null || me == null ? null : pendingRequest(asker.id, me.id);
		if (n == null)
			return fail("There is no pending request from this user");
		notes.remove(n.id);
		if (!"1".equals(status))
			return ok("Request Rejected");
		asker.following.add(me.id);
		return ok("Request Accepted: " + asker.name + " now follows you");
	}

	String pending(int me) {
		List<Object> list = new ArrayList<Object>();
		for (Note n : notes.values()) {
			if (n.to != me)
				continue;
			String id = String.valueOf(n.id);
			if (n.type.equals("request")) {
				User u = users.get(n.from);
				list.add(obj("type", "request", "request_id", id, "user_id", String.valueOf(u.id), "name", u.name, "image",
						u.picture, "followers", String.valueOf(followers(u)), "location", u.location, "code", u.code,
						"phone", u.phone));
			} else if (n.type.equals("conclusion"))
				list.add(obj("type", "conclusion", "request_id", id, "message", n.message, "post_id", String.valueOf(n.post)));
			else
				list.add(obj("type", "vote", "request_id", id, "message", n.message, "post_id", String.valueOf(n.post),
						"image", posts.containsKey(n.post) ? posts.get(n.post).images.get(0) : ""));
		}
		return list.isEmpty() ? fail("You have no pending notifications") : ok(list);
	}

	String deleteNotes(List<Integer> ids) {
		int n = 0;
		for (Integer id : ids)
			if (notes.remove(id) != null)
				n++;
		return n == 0 ? fail("No such notification") : ok(n + " notification(s) removed");
	}

	// ---- posts, timers and votes ----

	String newPost(Map<String, String> p, Map<String, byte[]> files) {
		User u = user(p.get("userid"));
		if (u == null)
			return fail("Unknown user");
		int count = num(p.get("no_pics"));
		long ms;
		try {
			String[] t = p.get("time").split("-");
			ms = ((Long.parseLong(t[0]) * 24 + Long.parseLong(t[1])) * 60 + Long.parseLong(t[2])) * 60000 + Long.parseLong(t[3]) * 1000;
		} catch (Exception e) {
			return fail("The time must be days-hours-minutes-seconds");
		}
		if (count < 1 || count > 4)
			return fail("1 to 4 pictures");
		for (int i = 1; i <= count; i++)
			if (files.get("image" + i) == null)
				return fail("Picture image" + i + " is missing");
		Post post = new Post();
		if (!"all".equalsIgnoreCase(String.valueOf(p.get("votes")).trim())) {
			post.helpers = ids(p.get("votes"));
			post.helpers.retainAll(users.keySet());
			if (post.helpers.isEmpty())
				return fail("Choose everybody or at least one helper");
		}
		post.id = nextPost++;
		post.owner = u.id;
		post.tag = String.valueOf(p.get("tag"));
		post.comment = String.valueOf(p.get("comments"));
		post.end = System.currentTimeMillis() + ms;
		for (int i = 1; i <= count; i++)
			post.images.add(store(files.get("image" + i)));
		posts.put(post.id, post);
		if (post.helpers != null)
			for (Integer h : post.helpers)
				if (users.get(h).helperNotification.equals("1"))
					note(h, "vote", u.id, post.id, u.name + " asks for your vote on #" + post.tag.replace("%20", " "));
		return ok(obj("post_id", String.valueOf(post.id), "timer", dhms(post.end - System.currentTimeMillis()), "who",
				post.helpers == null ? "all" : "helpers", "helpers_list", post.helpers == null ? "" : join(post.helpers),
				"images", images(post)));
	}

	static Map<String, Object> images(Post post) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < post.images.size(); i++)
			m.put("image" + (i + 1), post.images.get(i));
		return m;
	}

	/** Ends the timers that ran out; the owner gets a conclusion notification (unless turned off). */
	void endTimers() {
		for (Post post : posts.values())
			if (!post.ended && post.end <= System.currentTimeMillis())
				end(post);
	}

	void end(Post post) {
		post.ended = true;
		post.end = Math.min(post.end, System.currentTimeMillis());
		if (users.get(post.owner).notification.equals("1"))
			note(post.owner, "conclusion", 0, post.id, "The result of #" + post.tag.replace("%20", " ") + " is ready ("
					+ post.votes.size() + " votes)");
	}

	/** Running posts of others that the user may still vote on, newest first. */
	List<Post> open(int me, String tag) {
		List<Post> list = new ArrayList<Post>();
		for (Post post : posts.values())
			if (!post.ended && post.owner != me && users.get(post.owner).active && !post.votes.containsKey(me)
					&& !post.reports.contains(me) && (post.helpers == null || post.helpers.contains(me))
					&& (tag == null || tagKey(post.tag).equals(tagKey(tag))))
				list.add(post);
		Collections.reverse(list);
		return list;
	}

	String votable(int me, String tag, String wanted) {
		List<Post> list = open(me, tag);
		if (list.isEmpty() || !users.containsKey(me))
			return fail("No Information Exists");
		Post shown = list.get(0);
		for (Post post : list)
			if (String.valueOf(post.id).equals(String.valueOf(wanted).trim()))
				shown = post;
		List<Integer> rest = new ArrayList<Integer>();
		for (Post post : list)
			if (post != shown)
				rest.add(post.id);
		Map<String, Object> value = obj("post_id", String.valueOf(shown.id), "no_of_images", shown.images.size(),
				"person_name", users.get(shown.owner).name, "tag", shown.tag, "comment", shown.comment, "image", images(shown));
		return json(obj("success", true, "value", Arrays.asList(value), "post_ids", "[" + join(rest) + "]"));
	}

	String tags(int me, String sort) {
		Map<String, List<Post>> byTag = new LinkedHashMap<String, List<Post>>();
		for (Post post : open(me, null))
			byTag.computeIfAbsent(tagKey(post.tag), k -> new ArrayList<Post>()).add(post);
		List<List<Post>> groups = new ArrayList<List<Post>>(byTag.values());
		if ("tagcount".equals(sort))
			groups.sort((a, b) -> b.size() - a.size());
		else
			groups.sort((a, b) -> tagKey(a.get(0).tag).compareTo(tagKey(b.get(0).tag)));
		List<Object> list = new ArrayList<Object>();
		for (List<Post> group : groups) {
			Post post = group.get(0);
			list.add(obj("image", post.images.get(0), "post_id", String.valueOf(post.id), "tag_name", post.tag,
					"no_of_images", post.images.size(), "person_id", post.owner, "batches", String.valueOf(group.size())));
		}
		return list.isEmpty() ? fail("There are no pictures left") : ok(list);
	}

	String vote(Post post, int me, String image, String vote) {
		if (post == null || !users.containsKey(me))
			return fail("No such post or user");
		if (post.votes.containsKey(me))
			return fail(" Already Done Vote");
		if (post.ended)
			return fail("The voting time of this post is over");
		if (post.helpers != null && !post.helpers.contains(me))
			return fail("Only the chosen helpers vote on this post");
		int n = num(String.valueOf(image).replace("image", ""));
		if (n < 1 || n > post.images.size())
			return fail("No such picture");
		post.votes.put(me, new int[] { n, "1".equals(vote) ? 1 : 0 });
		notes.values().removeIf(note -> note.type.equals("vote") && note.to == me && note.post == post.id);
		return ok("Thanks for your vote");
	}

	String result(Post post) {
		if (post == null)
			return fail("No such post");
		int[] likes = new int[5], dislikes = new int[5];
		for (int[] v : post.votes.values())
			(v[1] == 1 ? likes : dislikes)[v[0]]++;
		Map<String, Object> value = obj("no_of_images", post.images.size());
		for (int i = 1; i <= 4; i++) {
			value.put("image" + i + "_likes", likes[i]);
			value.put("image" + i + "_dislikes", dislikes[i]);
		}
		value.put("images", images(post));
		return ok(value);
	}

	String report(Post post, int me) {
		if (post == null || !users.containsKey(me))
			return fail("No such post or user");
		post.reports.add(me);
		return ok("Report sent");
	}

	String history(int me) {
		List<Object> list = new ArrayList<Object>();
		for (Post post : posts.values()) {
			if (post.owner != me)
				continue;
			List<String> voted = new ArrayList<String>();
			if (post.helpers != null)
				for (Integer voter : post.votes.keySet())
					if (post.helpers.contains(voter))
						voted.add(String.valueOf(voter));
			String helpers = post.helpers == null ? "" : join(post.helpers);
			list.add(0, obj("post_id", String.valueOf(post.id), "tag_name", post.tag, "status", post.ended ? 0 : 1,
					"image_no", post.images.size(), "total_votes", String.valueOf(post.votes.size()), "helpers_list", helpers,
					"helpers_vote_count", voted.isEmpty() ? null : String.valueOf(voted.size()), "total_helpers",
					String.valueOf(post.helpers == null ? 0 : post.helpers.size()), "who", post.helpers == null ? "all" : "helpers",
					"votes", post.helpers == null ? "all" : helpers, "voted_helpers", voted, "time",
					dhms(post.ended ? 0 : post.end - System.currentTimeMillis()), "images", images(post)));
		}
		return list.isEmpty() ? fail("You have no posts yet") : ok(list);
	}

	String deletePosts(List<Integer> ids, int me) {
		int n = 0;
		for (Integer id : ids)
			if (posts.containsKey(id) && posts.get(id).owner == me) {
				posts.remove(id);
				notes.values().removeIf(note -> note.post == id);
				n++;
			}
		return n == 0 ? fail("No post of yours was deleted") : ok(n + " post(s) deleted");
	}

	String stopTimer(Post post, int me) {
		if (post == null || post.owner != me)
			return fail("This is not your post");
		if (post.ended)
			return fail("The timer has already stopped");
		end(post);
		return ok("Timer stopped");
	}
}
