/*
 * Reads consultants, postal-code positions and phone links from one JSON file when constructed,
 * then starts an HttpServer on the loopback address whose single handler picks a route by method
 * and path and answers JSON with a status code. A search returns either the one consultant
 * matching consultantId, or every consultant whose haversine distance from the postal code's
 * position is at most radiusInMiles; a postal code missing from the file gives an empty array.
 * Phone links, leads and invitations change while the server's threads run, so they are kept in
 * concurrent or synchronized collections that tests read through the getters. Port 0 takes a free
 * port, which getUrl reports once the server is bound.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the app's backend, the consultant site and the customer service, which can't be had
 * here. A small working server on 127.0.0.1, written from the app's own calls: it serves the
 * consultants of a data file, finds those within a radius of a postal code by distance, links
 * customers' phone numbers to consultants, and keeps the party leads and card invitations it is
 * sent. Unknown consultants get 404 and unreadable bodies 400.
 *
 * Start: java backend.BackendStub [port, 8080] [data file, stubs/consultants.json]
 */
public class BackendStub {

	private static final double EARTH_RADIUS_MILES = 3958.8;

	private final HttpServer server;

	private final Map<Integer, JsonObject> consultants = new HashMap<>();

	private final Map<String, double[]> postalCodes = new HashMap<>();

	private final Map<String, Integer> phoneLinks = new ConcurrentHashMap<>();

	private final List<JsonObject> leads = Collections.synchronizedList(new ArrayList<>());

	private final List<JsonObject> invitations = Collections.synchronizedList(new ArrayList<>());

	public BackendStub(int port, Path data) throws IOException {
		JsonObject root = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
		for (JsonElement consultant : root.getAsJsonArray("consultants")) {
			consultants.put(consultant.getAsJsonObject().get("consultantId").getAsInt(), consultant.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> code : root.getAsJsonObject("postalCodes").entrySet()) {
			postalCodes.put(code.getKey(), position(code.getValue()));
		}
		for (Map.Entry<String, JsonElement> link : root.getAsJsonObject("phoneLinks").entrySet()) {
			phoneLinks.put(link.getKey(), link.getValue().getAsInt());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/consultants.json");
		System.out.println("Backend stub on " + new BackendStub(port, data).getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The party leads received, in order. */
	public List<JsonObject> getLeads() {
		return leads;
	}

	/** The contact card invitations received, in order. */
	public List<JsonObject> getInvitations() {
		return invitations;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		JsonElement answer;
		try {
			if (method.equals("GET") && path.equals("/api/consultantSearch")) {
				answer = search(query);
			} else if (method.equals("POST") && path.equals("/CustomerSignup")) {
				answer = signup(query.get("ConsultantId"), parseObject(body));
			} else if (method.equals("POST") && path.startsWith("/PartyLead/")) {
				answer = partyLead(path.substring("/PartyLead/".length()), parseObject(body));
			} else if (method.equals("POST") && path.equals("/CustomerInvitation/")) {
				answer = invitation(parseObject(body));
			} else {
				status = 404;
				answer = error("No such resource");
			}
		} catch (UnknownConsultant e) {
			status = 404;
			answer = error(e.getMessage());
		} catch (RuntimeException e) {
			status = 400;
			answer = error("Bad request: " + e.getMessage());
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonArray search(Map<String, String> query) {
		JsonArray found = new JsonArray();
		if (query.containsKey("consultantId")) {
			JsonObject consultant = consultants.get(Integer.valueOf(query.get("consultantId")));
			if (consultant != null) {
				found.add(consultant);
			}
			return found;
		}
		double[] center = postalCodes.get(query.get("postalCode"));
		double radius = Double.parseDouble(query.get("radiusInMiles"));
		if (center != null) {
			for (JsonObject consultant : consultants.values()) {
				if (miles(center, position(consultant.get("position"))) <= radius) {
					found.add(consultant);
				}
			}
		}
		return found;
	}

	private JsonObject signup(String consultantId, JsonObject body) {
		String phone = body.get("CustomerPhoneNumber").getAsString();
		Integer linked;
		if (consultantId != null) {
			linked = consultant(consultantId);
			phoneLinks.put(phone, linked);
		} else {
			linked = phoneLinks.get(phone);
		}
		JsonObject answer = new JsonObject();
		// a number linked to no consultant gets no id
		if (linked != null) {
			answer.addProperty("ConsultantId", linked.toString());
		}
		return answer;
	}

	private JsonObject partyLead(String consultantId, JsonObject lead) {
		consultant(consultantId);
		leads.add(lead);
		JsonObject answer = new JsonObject();
		answer.addProperty("leadId", leads.size());
		return answer;
	}

	private JsonPrimitive invitation(JsonObject invitation) {
		consultant(invitation.get("ConsultantId").getAsString());
		invitation.get("CustomerPhoneNumber").getAsString();
		invitations.add(invitation);
		return new JsonPrimitive("Successful");
	}

	/** The id of a known consultant, or UnknownConsultant. */
	private int consultant(String id) {
		int consultantId = Integer.parseInt(id.trim());
		if (!consultants.containsKey(consultantId)) {
			throw new UnknownConsultant("Unknown consultant " + consultantId);
		}
		return consultantId;
	}

	private static JsonObject parseObject(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("Message", message);
		return error;
	}

	private static double[] position(JsonElement latLon) {
		JsonArray array = latLon.getAsJsonArray();
		return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble()};
	}

	/** Great-circle distance by the haversine formula. */
	private static double miles(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLon = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0]))
				* Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static class UnknownConsultant extends RuntimeException {
		UnknownConsultant(String message) {
			super(message);
		}
	}
}
