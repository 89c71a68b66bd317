/*
 * Stand-in for the app's own web service (every <name>.php that com.quasanor.user posts to, with the form
 * fields cmd and pl) and for the Google web services that it calls at Constant.Maps_url (geocode, place
 * autocomplete, distance matrix, and directions in XML). It is an in-memory HTTP server on the JDK's
 * com.sun.net.httpserver for the tests and the start example, on the port of Constant.Basepost_url.
 * Places, taxi types, drivers, promo codes and pages come from data.json beside it; accounts, cards,
 * favourites and trips live in memory until the next start(). Mail is not sent: it is logged and kept for outbox().
 * The server itself stays up until stop(), so that no call of the app is left without an answer between tests.
 */
package webservice;

import com.quasanor.user.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class WebService implements HttpHandler {

	static final String DATA = "stubs/webservice/webservice/data.json";
	//miles within which drivers count as near, assumed speed in miles an hour, miles a driver moves per poll
	static final double RADIUS = 10, MPH = 25, STEP = 0.3;

	private static HttpServer server;
	private static volatile WebService current;
	private final JSONObject data;
	private final List<JSONObject> places, types, drivers, promos;
	private final List<JSONObject> users = new ArrayList<>(), cards = new ArrayList<>(), favplaces = new ArrayList<>(),
			favdrivers = new ArrayList<>(), trips = new ArrayList<>(), feedback = new ArrayList<>();
	private final List<String> outbox = new ArrayList<>();
	private final Map<String, JSONObject> posted = new HashMap<>();
	private final Random random = new Random();
	private int seq = 100;

	private WebService() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), "UTF-8"));
		places = list(data.getJSONArray("places"));
		types = list(data.getJSONArray("types"));
		drivers = list(data.getJSONArray("drivers"));
		promos = list(data.getJSONArray("promos"));
	}

//****************************************public*****************************************************************************
	//the state of data.json, answered by the server, which starts on the first call and then stays up
	public static WebService start() {
		try {
			current = new WebService();
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(URI.create(Constant.Basepost_url).getPort()), 0);
				server.createContext("/", ex -> current.handle(ex));
				server.start();
			}
			return current;
		} catch (Exception e) {
			throw new IllegalStateException("web service did not start: " + e, e);
		}
	}

	//frees the port at once, at the end of a run: a call still on its way is left without an answer
	public void stop() {
		server.stop(0);
		server = null;
	}

	//the last mail sent to this address, e.g. "verification code 0421", or null
	public synchronized String outbox(String email) {
		String head = "outbox: to " + email.toLowerCase(Locale.US) + ": ", last = null;
		for (String line : outbox)
			if (line.startsWith(head)) last = line.substring(head.length());
		return last;
	}

	//the pl of the last call to <name>.php, or null
	public synchronized JSONObject posted(String name) {
		return posted.get(name);
	}

//****************************************http*******************************************************************************
	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/"), type = "application/json";
		Object out;
		int code = 200;
		try {
			if (path.startsWith("/maps/api/")) {
				out = google(path.substring(10), form(ex.getRequestURI().getRawQuery(), "UTF-8"));
				if (out instanceof String) type = "text/xml";
			} else {
				String pl = form(new String(read(ex.getRequestBody()), "ISO-8859-1"), "ISO-8859-1").get("pl");
				out = path.endsWith(".php") ? backend(path.substring(1, path.length() - 4), new JSONObject(pl == null ? "{}" : pl)) : null;
			}
			if (out == null) {
				code = 404;
				out = fail("Unknown service " + path);
			}
		} catch (Exception e) {
			out = fail("Invalid request: " + e.getMessage());
		}
		byte[] b = out.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static Map<String, String> form(String s, String charset) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), charset), URLDecoder.decode(kv.substring(i + 1), charset));
		}
		return m;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

//****************************************web service************************************************************************
	//answers <name>.php; null for an unknown name
	private JSONObject backend(String name, JSONObject pl) throws Exception {
		posted.put(name, pl);
		JSONObject u = find(users, "user_id", s(pl, "user_id"));
		switch (name) {
//accounts
		case "user_register": {
			String email = s(pl, "user_login");
			if (email.isEmpty() || s(pl, "user_pass").isEmpty()) return fail("Please enter e-mail and password");
			if (byEmail(email) != null) return fail("This e-mail is already registered");
			u = obj("user_id", id(), "user_login", email, "fname", s(pl, "fname"), "lname", s(pl, "lname"),
					"user_phone", s(pl, "user_phone"), "user_snap_url", "", "pass", s(pl, "user_pass"),
					"code", String.format("%04d", random.nextInt(10000)), "verified", false, "feedback", "0");
			users.add(u);
			mail(email, "verification code " + u.optString("code"));
			return ok("A verification code has been sent to " + email).put("user_id", u.optString("user_id"));
		}
		case "user_verify":
			if (u == null) return invalid();
			if (!u.optString("code").equals(s(pl, "verification_code"))) return fail("Invalid verification code");
			return ok("Your account is verified").put("data", profile(set(u, "verified", true)));
		case "user_login":
			u = byEmail(s(pl, "user_login"));
			if (u == null || !u.optString("pass").equals(s(pl, "user_pass"))) return fail("Invalid e-mail or password");
			if (!u.optBoolean("verified")) return fail("Please verify your e-mail address first");
			return ok("Login successful").put("data", profile(u)).put("feedback", u.optString("feedback"))
					.put("trip", paidTrips(u)).put("favorite_driver", mine(favdrivers, u).size() + "");
		case "user_forgot": {
			u = byEmail(s(pl, "user_login"));
			if (u == null) return invalid();
			String pass = String.format("%06d", random.nextInt(1000000));
			mail(u.optString("user_login"), "new password " + set(u, "pass", pass).optString("pass"));
			return ok("A new password has been sent to " + u.optString("user_login"));
		}
		case "user_password":
			if (u == null) return invalid();
			if (!u.optString("pass").equals(s(pl, "user_oldpass"))) return fail("Old password is incorrect");
			if (s(pl, "user_newpass").isEmpty()) return fail("Please enter new password");
			set(u, "pass", s(pl, "user_newpass"));
			return ok("Your password has been changed");
		case "user_update_profile":
			if (u == null) return invalid();
			set(u, "fname", s(pl, "fname"), "lname", s(pl, "lname"), "user_phone", s(pl, "user_phone"));
			return ok("Your profile has been updated");
		case "content": {
			String title = s(pl, "content_title");
			if (title.equalsIgnoreCase("Price_chart_user")) return ok(priceChart());
			JSONObject pages = data.getJSONObject("pages");
			for (String t : list(pages.names(), String.class))
				if (t.equalsIgnoreCase(title)) return ok(pages.getString(t));
			return fail("No page " + title);
		}
//cards
		case "user_get_card":
			if (u == null) return invalid();
			if (mine(cards, u).isEmpty()) return fail("No card found, please add a card");
			return ok(mine(cards, u).size() + " card(s)").put("card", new JSONArray(mine(cards, u)));
		case "user_add_card": {
			if (u == null) return invalid();
			if (!s(pl, "card_no").matches("\\d{16}")) return fail("Please enter a valid 16-digit card number");
			JSONObject c = card(pl, obj("card_id", id(), "owner", u.optString("user_id"), "card_image", ""));
			cards.add(c);
			defaults(u, c);
			return ok("Your card has been added");
		}
		case "user_update_card": {
			JSONObject c = own(cards, "card_id", s(pl, "card_id"), u);
			if (c == null) return fail("Card not found");
			if (!s(pl, "card_no").matches("\\d{16}")) return fail("Please enter a valid 16-digit card number");
			defaults(u, card(pl, c));
			return ok("Your card has been updated").put("data", c);
		}
		case "user_remove_card": {
			JSONObject c = own(cards, "card_id", s(pl, "card_id"), u);
			if (c == null) return fail("Card not found");
			cards.remove(c);
			defaults(u, null);
			return ok("Your card has been removed");
		}
//favourite places and drivers
		case "user_favorite_place":
			if (u == null || mine(favplaces, u).isEmpty()) return fail("No favorite place found");
			return ok("").put("data", new JSONArray(mine(favplaces, u)));
		case "user_add_place": {
			if (u == null) return invalid();
			String lat = dec3(d(pl, "latitude")), lng = dec3(d(pl, "longitude"));
			if (favplace(u, lat, lng) != null) return fail("This place is already a favourite");
			JSONObject p = obj("id", id(), "owner", u.optString("user_id"), "favorite_location", s(pl, "favorite_location"),
					"address", s(pl, "address"), "latitude", lat, "longitude", lng, "car_preference", s(pl, "car_preference"));
			favplaces.add(p);
			return ok("Added to favourite places").put("id", p.optString("id"));
		}
		case "user_remove_place": {
			JSONObject p = own(favplaces, "id", s(pl, "id"), u);
			if (p == null) return fail("Favourite place not found");
			favplaces.remove(p);
			return ok("Removed from favourite places");
		}
		case "user_check_fplace": {
			double lat = d(pl, "latitude"), lng = d(pl, "longitude");
			JSONObject p = u == null ? null : favplace(u, dec3(lat), dec3(lng));
			List<JSONObject> near = free(s(pl, "driver_type"), lat, lng);
			List<String> companies = new ArrayList<>(), names = new ArrayList<>();
			for (JSONObject d : drivers)
				if (!companies.contains(d.optString("company_name"))) companies.add(d.optString("company_name"));
			for (JSONObject t : types) names.add(t.optString("name"));
			return (p == null ? fail("Not a favourite place") : ok("Favourite place").put("data", p))
					.put("ett", near.isEmpty() ? "No Driver found" : minutes(away(near.get(0), lat, lng)))
					.put("company", new JSONArray(companies)).put("taxi", new JSONArray(names));
		}
		case "user_favorite_driver": {
			JSONArray a = new JSONArray();
			for (JSONObject f : mine(favdrivers, u)) {
				JSONObject d = find(drivers, "driver_id", f.optString("driver_id"));
				a.put(copy(d, "name", "driver_mobile", "driver_picture_url", "driver_id", "rating"));
			}
			return a.length() == 0 ? fail("No favorite driver found") : ok("").put("data", a);
		}
		case "user_remove_driver": {
			JSONObject f = own(favdrivers, "driver_id", s(pl, "driver_id"), u);
			if (f == null) return fail("This driver is not one of your favourites");
			favdrivers.remove(f);
			return ok("Removed from favourite drivers");
		}
//ride now
		case "cartype": {
			List<String> names = new ArrayList<>();
			for (JSONObject t : types) names.add(t.optString("name"));
			return ok("").put("data", new JSONArray(names));
		}
		case "ett": {
			double lat = d(pl, "latitude1"), lng = d(pl, "longitude1");
			List<JSONObject> near = free(s(pl, "driver_type"), lat, lng);
			JSONArray a = new JSONArray();
			for (JSONObject d : near)
				a.put(obj("lat", d.optString("lat"), "lng", d.optString("lng"), "taxi_type", d.optString("taxi_type")));
			return ok("").put("est", near.isEmpty() ? "No" : minutes(away(near.get(0), lat, lng))).put("latlng", a);
		}
		case "eta": {
			JSONObject t = find(types, "name", s(pl, "taxi_type"));
			if (t == null) return fail("Please select a taxi type");
			return ok("").put("amount", money(fare(t, miles(d(pl, "latitude1"), d(pl, "longitude1"), d(pl, "latitude2"), d(pl, "longitude2")))));
		}
		case "booknow_new": {
			if (u == null) return invalid();
			if (mine(cards, u).isEmpty()) return fail("Please add credit card");
			JSONObject t = find(types, "name", s(pl, "taxi_type"));
			if (t == null) return fail("Please select a taxi type");
			double lat = d(pl, "lat"), lng = d(pl, "lng");
			JSONObject d = assign(u, t.optString("name"), lat, lng, s(pl, "favorite").equals("1"));
			if (d == null) return fail("No " + t.optString("name") + " is free near you now, please try again later");
			JSONObject to = place(s(pl, "destination_location"));
			JSONObject trip = trip(u, "now", d, s(pl, "pickup_location"), s(pl, "destination_location"), lat, lng, t,
					to == null ? 0 : miles(lat, lng, to.optDouble("lat"), to.optDouble("lng")), now("yyyy-MM-dd HH:mm:ss"));
			set(trip, "pet", flag(s(pl, "allow_pets")), "wheelchair", flag(s(pl, "allow_wheelchair")));
			return ok("Booking request received").put("trip_id", trip.optString("trip_id"));
		}
		case "book_driver_detail":
		case "book_driver_detail_airport": {
			JSONObject trip = find(trips, "trip_id", s(pl, "trip_id"));
			if (trip == null) return fail("Trip not found");
			if (!trip.optString("trip_status_user").equals("Pending")) return fail("This trip is " + trip.optString("trip_status_user"));
			double lat = trip.optDouble("pick_lat"), lng = trip.optDouble("pick_lng");
			JSONObject d = find(drivers, "driver_id", trip.optString("driver_id"));
			if (d == null) d = assign(find(users, "user_id", trip.optString("owner")), trip.optString("taxi_type"), lat, lng, false);
			if (d == null) return fail("No driver has accepted this trip yet");
			set(trip, "driver_id", d.optString("driver_id"));
			set(d, "trip_id", trip.optString("trip_id"));
			return ok("").put("data", new JSONArray().put(copy(d, "name", "taxi_no", "plate_no", "driver_id", "driver_picture_url",
					"rating", "driver_mobile", "taxi_type", "company_name").put("trip_id", trip.optString("trip_id"))
					.put("eta", minutes(away(d, lat, lng)))));
		}
		case "user_drivercurrentloc": {
			JSONObject d = find(drivers, "driver_id", s(pl, "driver_id"));
			if (d == null) return fail("Driver not found");
			JSONObject trip = find(trips, "trip_id", d.optString("trip_id"));
			if (trip != null) {
				double lat = trip.optDouble("pick_lat"), lng = trip.optDouble("pick_lng"), f = Math.min(1, STEP / Math.max(away(d, lat, lng), 1e-9));
				set(d, "lat", d.optDouble("lat") + (lat - d.optDouble("lat")) * f, "lng", d.optDouble("lng") + (lng - d.optDouble("lng")) * f);
			}
			return ok("").put("lat", d.optString("lat")).put("lng", d.optString("lng"));
		}
		case "user_canceltrip":
			return cancel(find(trips, "trip_id", s(pl, "trip_id")), "Your trip has been cancelled");
//airport
		case "airport_list":
			for (JSONObject p : places)
				if (p.optBoolean("airport")) return ok("").put("airport_name", p.optString("name"));
			return fail("No airport found");
		case "airport_estimated": {
			JSONObject t = find(types, "name", s(pl, "taxi_type")), from = place(s(pl, "pickup_location")), to = place(s(pl, "destination_location"));
			if (t == null) return fail("Please select a taxi type");
			if (from == null || to == null) return fail("Not able to find " + (from == null ? "the pickup location" : "the airport"));
			return ok("").put("amount", "$" + money(fare(t, miles(from.optDouble("lat"), from.optDouble("lng"), to.optDouble("lat"), to.optDouble("lng")))));
		}
		case "user_airportbooking": {
			if (u == null) return invalid();
			if (mine(cards, u).isEmpty()) return fail("Please add credit card");
			JSONObject t = find(types, "name", s(pl, "taxi_type")), to = place(s(pl, "destination_location"));
			if (t == null) return fail("Please select a taxi type");
			if (to == null || !to.optBoolean("airport")) return fail("Please select destination");
			Date at;
			try {
				at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s(pl, "pickup_time"));
			} catch (java.text.ParseException e) {
				at = null;
			}
			if (at == null || at.before(new Date())) return fail("Please select a pickup time ahead");
			double lat = d(pl, "lat"), lng = d(pl, "lng");
			JSONObject trip = trip(u, "airport", null, s(pl, "pickup_location"), to.optString("name"), lat, lng, t,
					miles(lat, lng, to.optDouble("lat"), to.optDouble("lng")), s(pl, "pickup_time"));
			set(trip, "wheelchair", flag(s(pl, "wheelchair")), "comments", s(pl, "comments"));
			return ok("Your airport trip is booked");
		}
		case "user_cancel_airportbooking": {
			JSONObject trip = own(trips, "trip_id", pl.has("trip_id") ? s(pl, "trip_id") : s(pl, "id"), u);
			return cancel(trip == null || !trip.optString("kind").equals("airport") ? null : trip, "Your booking has been cancelled");
		}
//trips and payment
		case "user_triphistory": {
			JSONArray current = new JSONArray(), past = new JSONArray(), booking = new JSONArray();
			List<JSONObject> mine = mine(trips, u);
			Collections.reverse(mine);
			for (JSONObject trip : mine) {
				boolean open = trip.optString("trip_status_user").equals("Pending");
				JSONObject d = find(drivers, "driver_id", trip.optString("driver_id")), e = copy(trip, "trip_status_user", "trip_id", "pdate",
						"cdate", "pickup_location", "destination_location", "taxi_type", "pet", "wheelchair", "total_amount", "tip", "pick_lat", "pick_lng", "driver_id");
				set(e, "id", trip.optString("trip_id"), "driver_name", d == null ? "" : d.optString("name"),
						"driver_mobile", d == null ? "" : d.optString("driver_mobile"), "driver_picture_url", "",
						"taxi_no", d == null ? "" : d.optString("taxi_no"), "plate_no", d == null ? "" : d.optString("plate_no"));
				if (open && trip.optString("kind").equals("now")) current.put(e);
				else if (open && trip.optString("pdate").compareTo(now("yyyy-MM-dd HH:mm:ss")) > 0) booking.put(e);
				else past.put(e);
			}
			return (mine.isEmpty() ? fail("No trip found") : ok("").put("current", current).put("past", past).put("booking", booking))
					.put("trip", u == null ? "0" : paidTrips(u)).put("favorite_driver", mine(favdrivers, u).size() + "");
		}
		case "user_payment": {
			if (u == null) return invalid();
			JSONObject trip = own(trips, "trip_id", s(pl, "trip_id"), u);
			if (trip == null) return fail("Trip not found");
			if (!trip.optString("trip_status_user").equals("Pending")) return fail("This trip is " + trip.optString("trip_status_user"));
			if (own(cards, "card_no", s(pl, "card_no"), u) == null) return fail("Please add credit card");
			String code = s(pl, "coupon_code"), message = "";
			double total = trip.optDouble("total_amount"), tip = s(pl, "tip").isEmpty() ? 0 : d(pl, "tip"), off = 0;
			if (!code.isEmpty()) {
				JSONObject p = promo(code);
				if (p == null) return fail("Please enter Valid Promo code");
				off = Math.min(total, p.optDouble("dis_percentage") > 0 ? total * p.optDouble("dis_percentage") / 100 : p.optDouble("dis_amount"));
				message = "Promo code " + p.optString("promo_code") + " saved you $" + money(off);
			}
			set(trip, "trip_status_user", "Paid", "card_no", s(pl, "card_no"), "tip", money(tip), "coupon_code", code,
					"discount", money(off), "paid", money(total - off + tip), "rating", s(pl, "rating"), "comments", s(pl, "comments"));
			mail(u.optString("user_login"), "receipt: trip " + trip.optString("trip_id") + ", fare " + money(total) + ", tip " + money(tip) + ", discount "
					+ money(off) + ", paid " + money(total - off + tip) + ", rating " + s(pl, "rating") + ", card xxxx-xxxx-xxxx-" + s(pl, "card_no").substring(12));
			JSONObject d = find(drivers, "driver_id", trip.optString("driver_id"));
			if (d != null) set(d, "trip_id", "");
			if (d != null && s(pl, "favorite").equals("1") && own(favdrivers, "driver_id", d.optString("driver_id"), u) == null)
				favdrivers.add(obj("owner", u.optString("user_id"), "driver_id", d.optString("driver_id")));
			return ok("Payment successful").put("discount_message", message);
		}
		case "promocode_list":
		case "new_promocode_list": {
			JSONArray a = new JSONArray();
			for (JSONObject p : promos)
				if (promo(p.optString("promo_code")) != null) a.put(p);
			return a.length() == 0 ? fail("No promo code found") : ok("").put("data", a);
		}
		case "feedback":
			if (u == null) return invalid();
			feedback.add(copy(pl, "user_id", "feedback", "rating", "reason", "family").put("date", now("yyyy-MM-dd HH:mm:ss")));
			set(u, "feedback", "1");
			return ok("Thank you for your feedback");
		}
		return null;
	}

	private JSONObject invalid() {
		return set(fail("Invalid User Account"), "email", data.optString("support"));
	}

	private JSONObject byEmail(String email) {
		for (JSONObject u : users)
			if (u.optString("user_login").equalsIgnoreCase(email)) return u;
		return null;
	}

	static JSONObject profile(JSONObject u) {
		return copy(u, "user_id", "user_login", "fname", "lname", "user_phone", "user_snap_url");
	}

	private String paidTrips(JSONObject u) {
		int n = 0;
		for (JSONObject t : mine(trips, u))
			if (t.optString("trip_status_user").equals("Paid")) n++;
		return n + "";
	}

	private void mail(String email, String text) {
		String line = "outbox: to " + email.toLowerCase(Locale.US) + ": " + text;
		System.out.println(line);
		outbox.add(line);
	}

	private String priceChart() {
		StringBuilder b = new StringBuilder("<h3>Price chart</h3><table border=\"1\" cellpadding=\"4\"><tr><th>Taxi type</th><th>Base fare</th><th>Per mile</th></tr>");
		for (JSONObject t : types)
			b.append("<tr><td>").append(t.optString("name")).append("</td><td>$").append(money(t.optDouble("base")))
					.append("</td><td>$").append(money(t.optDouble("per_mile"))).append("</td></tr>");
		return b.append("</table><p>Fare = base fare + miles x rate per mile.</p>").toString();
	}

	static JSONObject card(JSONObject pl, JSONObject c) {
		for (String k : new String[]{"fname", "lname", "card_no", "card_type", "card_cvv", "card_valid_mon", "card_valid_year"})
			set(c, k, s(pl, k));
		return set(c, "mydefault", flag(s(pl, "mydefault")));
	}

	//one default card a user: a changed card that is marked default unmarks the others; with none, the first is
	private void defaults(JSONObject u, JSONObject changed) {
		List<JSONObject> mine = mine(cards, u);
		boolean any = false;
		for (JSONObject c : mine) {
			if (changed != null && c != changed && changed.optString("mydefault").equals("1")) set(c, "mydefault", "0");
			any |= c.optString("mydefault").equals("1");
		}
		if (!any && !mine.isEmpty()) set(mine.get(0), "mydefault", "1");
	}

	private JSONObject favplace(JSONObject u, String lat, String lng) {
		for (JSONObject p : mine(favplaces, u))
			if (p.optString("latitude").equals(lat) && p.optString("longitude").equals(lng)) return p;
		return null;
	}

	//free drivers of a type ("" for any) near a point, nearest first
	private List<JSONObject> free(String type, double lat, double lng) {
		List<JSONObject> near = new ArrayList<>();
		for (JSONObject d : drivers)
			if (d.optString("trip_id").isEmpty() && (type.isEmpty() || d.optString("taxi_type").equalsIgnoreCase(type)) && away(d, lat, lng) <= RADIUS)
				near.add(d);
		near.sort((a, b) -> Double.compare(away(a, lat, lng), away(b, lat, lng)));
		return near;
	}

	//the nearest free driver of the type, a favourite one first when asked
	private JSONObject assign(JSONObject u, String type, double lat, double lng, boolean favourite) {
		List<JSONObject> near = free(type, lat, lng);
		if (favourite) for (JSONObject d : near)
			if (own(favdrivers, "driver_id", d.optString("driver_id"), u) != null) return d;
		return near.isEmpty() ? null : near.get(0);
	}

	private JSONObject trip(JSONObject u, String kind, JSONObject d, String from, String to, double lat, double lng, JSONObject type, double miles, String date) {
		JSONObject t = obj("trip_id", id(), "owner", u.optString("user_id"), "kind", kind, "driver_id", d == null ? "" : d.optString("driver_id"),
				"pickup_location", from, "destination_location", to, "pick_lat", String.valueOf(lat), "pick_lng", String.valueOf(lng),
				"taxi_type", type.optString("name"), "pet", "0", "wheelchair", "0", "total_amount", money(fare(type, miles)), "tip", "0.00",
				"trip_status_user", "Pending", "pdate", date, "cdate", now("yyyy-MM-dd HH:mm:ss"));
		if (d != null) set(d, "trip_id", t.optString("trip_id"));
		trips.add(t);
		return t;
	}

	private JSONObject cancel(JSONObject trip, String msg) {
		if (trip == null) return fail("Trip not found");
		if (!trip.optString("trip_status_user").equals("Pending")) return fail("This trip is " + trip.optString("trip_status_user"));
		set(trip, "trip_status_user", "Cancelled");
		JSONObject d = find(drivers, "driver_id", trip.optString("driver_id"));
		if (d != null) set(d, "trip_id", "");
		return ok(msg);
	}

	//a promo code that is still valid today
	private JSONObject promo(String code) {
		JSONObject p = null;
		for (JSONObject q : promos)
			if (q.optString("promo_code").equalsIgnoreCase(code)) p = q;
		return p == null || p.optString("activatetill").compareTo(now("yyyy-MM-dd")) < 0 ? null : p;
	}

	static double fare(JSONObject type, double miles) {
		return type.optDouble("base") + type.optDouble("per_mile") * miles;
	}

	static String minutes(double miles) {
		return String.valueOf(Math.round(miles / MPH * 60));
	}

//****************************************Google web services****************************************************************
	//answers geocode/json, place/autocomplete/json, distancematrix/json (JSON) and directions/xml (a String)
	private Object google(String api, Map<String, String> q) throws Exception {
		switch (api) {
		// Gives at most one result, taken from the places in data.json. An address matches the way
		// place() matches text. A "latlng" query finds only the nearest place within 25 miles and
		// otherwise answers ZERO_RESULTS. The Google Geocoding API, by contrast, answers for
		// points anywhere and can return several results. The state and country components here
		// are always "New York" and "United States", whatever the place.
		case "geocode/json": {
			JSONObject p = q.containsKey("latlng") ? nearest(where(q.get("latlng"))) : place(q.get("address"));
			JSONArray results = new JSONArray();
			if (p != null) results.put(obj("formatted_address", address(p), "address_components", new JSONArray()
					.put(part(p.optString("name"), p.optBoolean("airport") ? "airport" : "point_of_interest")).put(part(p.optString("street"), "route"))
					.put(part(p.optString("city"), "locality")).put(part("New York", "administrative_area_level_1"))
					.put(part("United States", "country")).put(part(p.optString("zip"), "postal_code")),
					"geometry", obj("location", obj("lat", p.optDouble("lat"), "lng", p.optDouble("lng"))), "types", new JSONArray().put("establishment")));
			return obj("status", p == null ? "ZERO_RESULTS" : "OK", "results", results);
		}
		// Predictions are the data.json places whose address contains the input once both are
		// lowercased and stripped of all but letters and digits. For example, "Penn St" matches
		// through "pennst". There are at most five, in data.json order. Their place_id is "place"
		// plus the list index, which is not a Google place id and cannot be passed to Google's
		// other place services. An empty or missing input gives INVALID_REQUEST, as in the Google
		// Places API.
		case "place/autocomplete/json": {
			String in = norm(q.get("input"));
			JSONArray a = new JSONArray();
			for (JSONObject p : places)
				if (!in.isEmpty() && norm(address(p)).contains(in) && a.length() < 5)
					a.put(obj("description", address(p), "place_id", "place" + places.indexOf(p), "types", new JSONArray().put("geocode")));
			return obj("status", in.isEmpty() ? "INVALID_REQUEST" : a.length() == 0 ? "ZERO_RESULTS" : "OK", "predictions", a);
		}
		// The top-level status is OK even when a parameter is missing, whereas the Google Distance
		// Matrix API answers INVALID_REQUEST in that case. A missing key reaches where() as the
		// text "null". Points that cannot be resolved fail only in their own element, with
		// NOT_FOUND.
		case "distancematrix/json": {
			String[] from = first(q, "origins", "origin").split("\\|"), to = first(q, "destinations", "destination").split("\\|");
			JSONArray rows = new JSONArray(), names = new JSONArray(), names2 = new JSONArray();
			for (String o : from) {
				JSONArray row = new JSONArray();
				for (String d : to) {
					double[] a = where(o), b = where(d);
					row.put(a == null || b == null ? obj("status", "NOT_FOUND") : obj("status", "OK",
							"distance", obj("value", meters(a, b), "text", distance(a, b)), "duration", obj("value", seconds(a, b), "text", duration(a, b))));
				}
				rows.put(obj("elements", row));
				// Unlike Google, which returns the geocoded address it used, this label is the
				// address of the nearest data.json place within 25 miles, or the text as sent when
				// there is none.
				names.put(label(o));
			}
			for (String d : to) names2.put(label(d));
			return obj("status", "OK", "origin_addresses", names, "destination_addresses", names2, "rows", rows);
		}
		// Unlike Google's Directions API, which follows roads, the route here is a straight line
		// from origin to destination. It is cut into four equal steps, each "DRIVING" with the
		// instruction "Continue straight". For example, from 40.0,-74.0 to 40.4,-73.6 each step
		// moves 0.1 degree in latitude and in longitude. The summary text is fixed, and no
		// waypoints, alternatives or mode parameters are read.
		case "directions/xml": {
			double[] a = where(q.get("origin")), b = where(q.get("destination"));
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
			if (a == null || b == null) return x.append("<status>NOT_FOUND</status>\n</DirectionsResponse>\n").toString();
			x.append("<status>OK</status>\n<route>\n<summary>Straight route</summary>\n<leg>\n");
			List<double[]> line = new ArrayList<>();
			for (int i = 0; i <= 4; i++) line.add(new double[]{a[0] + (b[0] - a[0]) * i / 4, a[1] + (b[1] - a[1]) * i / 4});
			for (int i = 0; i < 4; i++) {
				double[] s = line.get(i), e = line.get(i + 1);
				x.append("<step>\n<travel_mode>DRIVING</travel_mode>\n").append(latlng("start_location", s)).append(latlng("end_location", e))
						.append("<polyline>\n<points>").append(polyline(line.subList(i, i + 2))).append("</points>\n</polyline>\n")
						.append(span(s, e)).append("<html_instructions>Continue straight</html_instructions>\n</step>\n");
			}
			// The leg's total duration and distance are computed directly from the two end points,
			// not summed from the steps. They agree with the steps' sum only up to rounding.
			x.append(span(a, b)).append(latlng("start_location", a)).append(latlng("end_location", b))
					.append("<start_address>").append(xml(label(q.get("origin")))).append("</start_address>\n<end_address>")
					.append(xml(label(q.get("destination")))).append("</end_address>\n</leg>\n<copyrights>Map data: stand-in web service</copyrights>\n")
					.append("<overview_polyline>\n<points>").append(polyline(line)).append("</points>\n</overview_polyline>\n</route>\n</DirectionsResponse>\n");
			return x.toString();
		}
		}
		return null;
	}

	static String address(JSONObject p) {
		return p.optString("name") + ", " + p.optString("street") + ", " + p.optString("city") + ", NY " + p.optString("zip") + ", USA";
	}

	/**
	 * Every component gets "political" as a second type. Google gives that type to areas such as
	 * localities, states and countries, but not to a route, postal code or point of interest.
	 */
	static JSONObject part(String name, String type) {
		return obj("long_name", name, "short_name", name, "types", new JSONArray().put(type).put("political"));
	}

	//the place a text names: one whose name starts it, or whose address holds it (longest name wins)
	private JSONObject place(String text) {
		String q = norm(text);
		JSONObject best = null;
		for (JSONObject p : places)
			if (!q.isEmpty() && (q.startsWith(norm(p.optString("name"))) || norm(address(p)).contains(q))
					&& (best == null || p.optString("name").length() > best.optString("name").length())) best = p;
		return best;
	}

	//the nearest place within 25 miles
	private JSONObject nearest(double[] at) {
		JSONObject best = null;
		for (JSONObject p : places)
			if (at != null && miles(at, p) <= 25 && (best == null || miles(at, p) < miles(at, best))) best = p;
		return best;
	}

	//"lat,lng" or a place's point
	private double[] where(String text) {
		if (text != null && text.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) {
			String[] ll = text.split(",");
			return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
		}
		JSONObject p = place(text);
		return p == null ? null : new double[]{p.optDouble("lat"), p.optDouble("lng")};
	}

	private String label(String text) {
		JSONObject p = where(text) == null ? null : nearest(where(text));
		return p == null ? String.valueOf(text) : address(p);
	}

	static String first(Map<String, String> q, String k1, String k2) {
		return q.containsKey(k1) ? q.get(k1) : String.valueOf(q.get(k2));
	}

	static long meters(double[] a, double[] b) {
		return Math.round(miles(a[0], a[1], b[0], b[1]) * 1609.344);
	}

	static String distance(double[] a, double[] b) {
		return String.format(Locale.US, "%.1f mi", miles(a[0], a[1], b[0], b[1]));
	}

	static long seconds(double[] a, double[] b) {
		return Math.round(miles(a[0], a[1], b[0], b[1]) / MPH * 3600);
	}

	static String duration(double[] a, double[] b) {
		// The text always ends in "mins", and it is never below 1. So 0 or 20 seconds both read "1
		// mins", where Google writes "1 min". The value is rounded to whole minutes: 90 seconds
		// gives 1.5, which rounds to "2 mins".
		return Math.max(1, Math.round(seconds(a, b) / 60.0)) + " mins";
	}

	static String span(double[] a, double[] b) {
		return "<duration>\n<value>" + seconds(a, b) + "</value>\n<text>" + duration(a, b) + "</text>\n</duration>\n<distance>\n<value>"
				+ meters(a, b) + "</value>\n<text>" + distance(a, b) + "</text>\n</distance>\n";
	}

	static String latlng(String tag, double[] p) {
		return "<" + tag + ">\n<lat>" + p[0] + "</lat>\n<lng>" + p[1] + "</lng>\n</" + tag + ">\n";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	//Google's encoded polyline: 1e-5 degree steps, zigzag, five bits a character from '?'
	static String polyline(List<double[]> points) {
		StringBuilder b = new StringBuilder();
		long lat0 = 0, lng0 = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long v : new long[]{lat - lat0, lng - lng0}) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5) b.append((char) ((0x20 | (v & 0x1f)) + 63));
				b.append((char) (v + 63));
			}
			lat0 = lat;
			lng0 = lng;
		}
		return b.toString();
	}

//****************************************helpers****************************************************************************
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, h = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	static double miles(double[] at, JSONObject p) {
		return miles(at[0], at[1], p.optDouble("lat"), p.optDouble("lng"));
	}

	static double away(JSONObject d, double lat, double lng) {
		return miles(lat, lng, d.optDouble("lat"), d.optDouble("lng"));
	}

	static String norm(String s) {
		return s == null ? "" : s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String dec3(double v) {
		return String.format(Locale.US, "%.3f", v);
	}

	static String flag(String v) {
		return v.equals("1") ? "1" : "0";
	}

	static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	private String id() {
		return String.valueOf(++seq);
	}

	//a value as the app sends it: JSON null or missing is "", numbers as text
	static String s(JSONObject o, String k) {
		return o.isNull(k) ? "" : o.optString(k).trim();
	}

	//a number sent as a JSON number or as text, with a dot or a comma
	static double d(JSONObject o, String k) {
		return Double.parseDouble(s(o, k).replace(',', '.'));
	}

	static JSONObject ok(String msg) {
		return obj("result", "Success", "msg", msg);
	}

	static JSONObject fail(String msg) {
		return obj("result", "Failure", "msg", msg);
	}

	static JSONObject obj(Object... kv) {
		return set(new JSONObject(), kv);
	}

	static JSONObject set(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject copy(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) set(o, k, from.opt(k) == null ? "" : from.opt(k));
		return o;
	}

	static JSONObject find(List<JSONObject> l, String k, String v) {
		for (JSONObject o : l)
			if (!v.isEmpty() && o.optString(k).equals(v)) return o;
		return null;
	}

	//the entry with that key value owned by the user
	static JSONObject own(List<JSONObject> l, String k, String v, JSONObject u) {
		for (JSONObject o : mine(l, u))
			if (!v.isEmpty() && o.optString(k).equals(v)) return o;
		return null;
	}

	static List<JSONObject> mine(List<JSONObject> l, JSONObject u) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : l)
			if (u != null && o.optString("owner").equals(u.optString("user_id"))) r.add(o);
		return r;
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		return list(a, JSONObject.class);
	}

	static <T> List<T> list(JSONArray a, Class<T> c) throws JSONException {
		List<T> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(c.cast(a.get(i)));
		return l;
	}
}
