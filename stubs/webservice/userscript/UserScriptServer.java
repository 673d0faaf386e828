// Stand-in for Taskaid's web service (userscript.php), which cannot be had. It answers the
// app's form-encoded POSTs with XML, as ../shared/protocol.md describes them, from users,
// blocks, shared reminders and their recipients that it keeps in memory.
// Run alone: java stubs/webservice/userscript/UserScriptServer.java [port]
package userscript;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UserScriptServer {
	static class User {
		int id;
		String firstname, lastname, email, password, timezone;
		// users this one blocked: id -> permanently
		final Map<Integer, Boolean> blocked = new LinkedHashMap<>();
	}

	static class Reminder {
		int id;
		User owner;
		Map<String, String> fields;
		final List<String[]> todo = new ArrayList<>(); // category name, then its items
		final Map<Integer, Recipient> recipients = new LinkedHashMap<>();
	}

	static class Recipient {
		String status = "P";
		boolean delivered;
	}

	private final List<User> users = new ArrayList<>();
	private final List<Reminder> reminders = new ArrayList<>();
	private HttpServer server;

	/** Starts the service on 127.0.0.1 (port 0 takes a free one) and returns its URL. */
	public static UserScriptServer start(int port) throws IOException {
		UserScriptServer s = new UserScriptServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/userscript.php";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		UserScriptServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("userscript.php stand-in at " + s.url());
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.ISO_8859_1),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
		}
		String reply;
		synchronized (this) {
			reply = answer(form);
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String response(String status, String inner) {
		return "<response status=\"" + status + "\">" + inner + "</response>";
	}

	private static String text(String tag, String value) {
		return "<" + tag + ">" + content(value) + "</" + tag + ">";
	}

	// one text node: a CDATA section where the value holds markup characters
	private static String content(String value) {
		value = value == null ? "" : value;
		boolean markup = value.contains("&") || value.contains("<") || value.contains(">");
		return markup ? "<![CDATA[" + value + "]]>" : value;
	}

	private static String attr(String name, Object value) {
		return " " + name + "=\"" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
	}

	private static String[] list(String value, String separator) {
		return value == null || value.isEmpty() ? new String[0] : value.split(separator, -1);
	}

	private User byId(String id) {
		for (User u : users)
			if (String.valueOf(u.id).equals(id.trim()))
				return u;
		return null;
	}

	private User byEmail(String email) {
		for (User u : users)
			if (u.email.equalsIgnoreCase(email == null ? "" : email.trim()))
				return u;
		return null;
	}

	private String answer(Map<String, String> f) {
		String action = f.getOrDefault("doAction", "");
		if (action.equals("CREATEUSER")) {
			String[] p = f.getOrDefault("newuser", "").split(";", -1);
			if (p.length < 4 || p[2].isEmpty() || byEmail(p[2]) != null)
				return response("0", "");
			User u = new User();
			u.id = users.size() + 1;
			u.firstname = p[0];
			u.lastname = p[1];
			u.email = p[2];
			u.password = p[3];
			u.timezone = p.length > 4 ? p[4] : "";
			users.add(u);
			return response("1", "");
		}
		User me = byEmail(f.get("username"));
		if (me == null || !me.password.equals(f.get("password")))
			return response("0", "");
		switch (action) {
		case "GETUSER": {
			User u = byEmail(f.get("email"));
			if (u == null)
				return response("0", "");
			Boolean permanent = me.blocked.get(u.id);
			return response("1", "<userinfo>" + text("userid", String.valueOf(u.id)) + text("firstname", u.firstname)
					+ text("lastname", u.lastname) + text("flagblock", permanent != null ? "Y" : "N")
					+ text("flagPermanentBlock", Boolean.TRUE.equals(permanent) ? "Y" : "N") + "</userinfo>");
		}
		case "GETUSERLIST": {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Integer, Boolean> b : me.blocked.entrySet()) {
				User u = byId(String.valueOf(b.getKey()));
				if (!b.getValue())
					sb.append("<blockuser").append(attr("userid", u.id)).append(">").append(text("firstname", u.firstname))
							.append(text("lastname", u.lastname)).append(text("email", u.email)).append("</blockuser>");
			}
			return response("1", sb.toString());
		}
		case "BLOCKUSER":
		case "UNBLOCKUSER":
		case "PERMANENTBLOCKUSER": {
			String[] ids = list(f.get(action.toLowerCase()), ";");
			for (String id : ids)
				if (byId(id) == null)
					return response("0", "");
			for (String id : ids) {
				int uid = byId(id).id;
				if (action.equals("UNBLOCKUSER"))
					me.blocked.remove(uid);
				else if (action.equals("PERMANENTBLOCKUSER"))
					me.blocked.put(uid, true);
				else
					me.blocked.putIfAbsent(uid, false);
			}
			return response(ids.length > 0 ? "1" : "0", "");
		}
		case "ASSIGNREMINDER": {
			String[] to = list(f.get("toUserId"), "\\|");
			String type = f.getOrDefault("reminderType", "");
			if (to.length == 0 || !(type.equals("TB") || type.equals("LB")))
				return response("0", "");
			Reminder r = new Reminder();
			for (String id : to) {
				if (byId(id) == null)
					return response("0", "");
				r.recipients.put(byId(id).id, new Recipient());
			}
			r.id = reminders.size() + 1;
			r.owner = me;
			r.fields = f;
			String[] categories = list(f.get("category"), "\\|");
			String[] items = list(f.get("item"), "\\|");
			for (int i = 0; i < categories.length; i++) {
				List<String> entry = new ArrayList<>();
				entry.add(categories[i]);
				for (String item : list(i < items.length ? items[i] : "", ";"))
					entry.add(item);
				r.todo.add(entry.toArray(new String[0]));
			}
			reminders.add(r);
			return response("1", text("reminderid", String.valueOf(r.id)));
		}
		case "SYNCHRONIZE": {
			StringBuilder sb = new StringBuilder();
			for (Reminder r : reminders) {
				Recipient link = r.recipients.get(me.id);
				if (link == null || !link.status.equals("P") || link.delivered)
					continue;
				link.delivered = true;
				boolean timer = r.fields.get("reminderType").equals("TB");
				sb.append("<reminder").append(attr("type", timer ? "Timer" : "Location")).append(attr("id", r.id)).append(">");
				sb.append("<user").append(attr("fromid", r.owner.id)).append(attr("toid", me.id)).append(attr("fromemail", r.owner.email))
						.append(">").append(content(r.owner.firstname + " " + r.owner.lastname)).append("</user>");
				sb.append(text("title", r.fields.get("reminderTitle")));
				if (timer)
					sb.append(text("desc", r.fields.get("reminderComment")))
							.append(text("date", r.fields.getOrDefault("reminderDate", "").replaceFirst("-", " ")))
							.append(text("repeat", r.fields.getOrDefault("repeat", "NO")));
				else
					sb.append(text("lat", r.fields.get("latitude"))).append(text("lon", r.fields.get("longitude")))
							.append(text("adderess", r.fields.get("reminderAddress")))
							.append(text("desc", r.fields.get("reminderComment"))).append(text("radius", r.fields.get("reminderRadius")));
				sb.append("<todo>");
				for (String[] category : r.todo) {
					sb.append("<category").append(attr("name", category[0])).append(">");
					for (int i = 1; i < category.length; i++)
						sb.append(text("item", category[i]));
					sb.append("</category>");
				}
				sb.append("</todo></reminder>");
			}
			return response("1", sb.toString());
		}
		case "SETSTATUS": {
			List<Recipient> links = new ArrayList<>();
			List<String> statuses = new ArrayList<>();
			for (String record : list(f.get("reminder"), ";")) {
				if (record.isEmpty())
					continue;
				String[] p = record.split(",");
				Reminder r = p.length < 2 ? null : reminder(p[0]);
				Recipient link = r == null ? null : r.recipients.get(me.id);
				if (link == null || !(p[1].equals("A") || p[1].equals("R")))
					return response("0", "");
				links.add(link);
				statuses.add(p[1]);
			}
			for (int i = 0; i < links.size(); i++)
				links.get(i).status = statuses.get(i);
			return response(links.isEmpty() ? "0" : "1", "");
		}
		case "GETREMINDERCOUNT": {
			String wanted = f.getOrDefault("reminderstatus", "P");
			if ("IN".equals(f.get("flagbox"))) {
				int count = 0;
				for (Reminder r : reminders) {
					Recipient link = r.recipients.get(me.id);
					if (link != null && link.status.equals(wanted) && !link.delivered)
						count++;
				}
				return response("1", "<remindercount" + attr("status", wanted) + attr("type", "both") + attr("count", count) + "/>");
			}
			StringBuilder sb = new StringBuilder();
			for (String id : list(f.get("reminderid"), ";")) {
				Reminder r = reminder(id);
				if (r == null || r.owner != me)
					continue;
				int count = 0;
				for (Recipient link : r.recipients.values())
					if (link.status.equals(wanted))
						count++;
				sb.append("<reminder").append(attr("id", r.id)).append("><remindercount")
						.append(attr("type", r.fields.get("reminderType").equals("TB") ? "timebased" : "locationbased"))
						.append(attr("count", count)).append("/></reminder>");
			}
			return response("1", sb.toString());
		}
		default:
			return response("0", "");
		}
	}

	private Reminder reminder(String id) {
		for (Reminder r : reminders)
			if (String.valueOf(r.id).equals(id.trim()))
				return r;
		return null;
	}
}
