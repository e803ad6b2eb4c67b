// A stand-in for the shop's HTTP server that the app talks to (Constants.ACC_PATH, ODER_PATH and
// PHOTO_PATHS), used by the tests and the start class. It serves the data in
// stubs/shopserver/data/shop.json and the pictures in stubs/shopserver/data/photos/ (both relative
// to the working directory) and keeps submitted orders in memory.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class ShopServer {

	private static final Path DATA_FILE = Path.of("stubs/shopserver/data/shop.json");
	private static final Path PHOTO_DIR = Path.of("stubs/shopserver/data/photos");
	private static final int PAGE_SIZE = 6;
	private static final String[] LIST_FIELDS = {"id_goods", "logo", "name", "logoW", "logoH"};
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static HttpServer server;
	private static JsonArray categories;
	private static JsonArray brands;
	private static JsonArray goods;
	private static final JsonArray orders = new JsonArray();

	/** Starts the server on 127.0.0.1:port (0 = any free port) unless it is running; returns its port. */
	public static synchronized int start(int port) {
		if (server == null) {
			try {
				JsonObject data = JsonParser.parseString(Files.readString(DATA_FILE, StandardCharsets.UTF_8))
						.getAsJsonObject();
				categories = data.getAsJsonArray("categories");
				brands = data.getAsJsonArray("brands");
				goods = data.getAsJsonArray("goods");
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/", ShopServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				sendPhoto(exchange, path);
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String method = "";
			for (String segment : path.split("/")) {
				if (!segment.isEmpty()) {
					method = segment;
				}
			}
			JsonObject answer;
			try {
				answer = call(method, JsonParser.parseString(formField(body, "json")).getAsJsonObject());
			} catch (RuntimeException e) {
				answer = error();
			}
			byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		}
	}

	private static void sendPhoto(HttpExchange exchange, String path) throws IOException {
		Path file = PHOTO_DIR.resolve(path.substring(path.lastIndexOf('/') + 1));
		if (!path.startsWith("/photos/") || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static String formField(String body, String name) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq >= 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static synchronized JsonObject call(String method, JsonObject request) {
		switch (method) {
		case "getGoods":
			return goodsPage(request, g -> true, LIST_FIELDS);
		case "getGoodsDetail":
			return goodsDetail(request.get("id_goods").getAsString());
		case "getCate":
			return categoryList(categories);
		case "getCateList":
			return subCategories(request.get("id_category").getAsString());
		case "getGoodsByCategory":
			return goodsByCategory(request);
		case "searchGoods":
			return searchGoods(request);
		case "submitOrder":
			return submitOrder(request);
		case "getOrders":
			return ordersOf(request.get("serialno").getAsString());
		case "getOrderById":
			return orderById(request.get("id_order").getAsString());
		case "signOrder":
			return signOrder(request.get("id_order").getAsString());
		default:
			return error();
		}
	}

	private static JsonObject goodsPage(JsonObject request, Predicate<JsonObject> filter, String... fields) {
		int page = request.get("pageNum").getAsInt();
		List<JsonObject> matching = new ArrayList<>();
		for (JsonElement g : goods) {
			if (filter.test(g.getAsJsonObject())) {
				matching.add(g.getAsJsonObject());
			}
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matching.size()); i++) {
			list.add(pick(matching.get(i), fields));
		}
		JsonObject answer = ok();
		answer.addProperty("pageCount", (matching.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		answer.add("goods", list);
		return answer;
	}

	private static JsonObject searchGoods(JsonObject request) {
		String key = request.get("searchkey").getAsString();
		return goodsPage(request, g -> g.get("name").getAsString().contains(key), LIST_FIELDS);
	}

	private static JsonObject goodsByCategory(JsonObject request) {
		String category = request.get("id_category").getAsString();
		JsonObject answer = goodsPage(request, g -> g.get("id_category").getAsString().equals(category),
				"id_goods", "logo", "name", "logoW", "logoH", "id_brand");
		Set<String> ids = new HashSet<>();
		for (JsonElement g : goods) {
			if (g.getAsJsonObject().get("id_category").getAsString().equals(category)) {
				ids.add(g.getAsJsonObject().get("id_brand").getAsString());
			}
		}
		JsonArray used = new JsonArray();
		for (JsonElement brand : brands) {
			if (ids.contains(brand.getAsJsonObject().get("id_brand").getAsString())) {
				used.add(pick(brand.getAsJsonObject(), "id_brand", "brand_name"));
			}
		}
		answer.add("brands", used);
		return answer;
	}

	private static JsonObject goodsDetail(String id) {
		JsonObject item = find(goods, "id_goods", id);
		if (item == null) {
			return error();
		}
		JsonObject answer = ok();
		answer.add("goodsDetail", pick(item, "logo", "name", "price", "raw_price", "description"));
		return answer;
	}

	private static JsonObject categoryList(JsonArray list) {
		JsonArray out = new JsonArray();
		for (JsonElement c : list) {
			out.add(pick(c.getAsJsonObject(), "id_category", "name", "logo"));
		}
		JsonObject answer = ok();
		answer.add("categorys", out);
		return answer;
	}

	private static JsonObject subCategories(String id) {
		for (JsonElement c : categories) {
			if (c.getAsJsonObject().get("id_category").getAsString().equals(id)) {
				return categoryList(c.getAsJsonObject().getAsJsonArray("subs"));
			}
		}
		JsonObject answer = error();
		answer.add("categorys", new JsonArray());
		return answer;
	}

	private static JsonObject submitOrder(JsonObject request) {
		JsonArray details = request.has("details") ? request.getAsJsonArray("details") : null;
		if (details == null || details.isEmpty()) {
			return error();
		}
		for (JsonElement detail : details) {
			if (find(goods, "id_goods", detail.getAsJsonObject().get("id_goods").getAsString()) == null) {
				return error();
			}
		}
		int id = orders.size() + 1;
		LocalDateTime now = LocalDateTime.now();
		JsonObject order = request.deepCopy();
		order.addProperty("id_order", String.valueOf(id));
		order.addProperty("code", "VH" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", id));
		order.addProperty("create_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		order.addProperty("status", "0");
		order.addProperty("status_name", "待处理");
		orders.add(order);
		JsonObject answer = ok();
		answer.addProperty("id_order", String.valueOf(id));
		return answer;
	}

	private static JsonObject ordersOf(String serialno) {
		JsonArray list = new JsonArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject order = orders.get(i).getAsJsonObject();
			if (serialno.equals(text(order, "serialno"))) {
				list.add(pick(order, "id_order", "code", "create_time", "status", "status_name"));
			}
		}
		JsonObject answer = ok();
		answer.add("orders", list);
		return answer;
	}

	private static JsonObject orderById(String id) {
		JsonObject order = find(orders, "id_order", id);
		if (order == null) {
			return error();
		}
		JsonObject head = new JsonObject();
		for (String field : new String[] {"code", "customer_name", "phone", "address", "postcode", "counts",
				"total", "remark", "status", "status_name"}) {
			head.addProperty(field, text(order, field));
		}
		JsonArray details = new JsonArray();
		for (JsonElement d : order.getAsJsonArray("details")) {
			JsonObject detail = d.getAsJsonObject();
			JsonObject item = find(goods, "id_goods", detail.get("id_goods").getAsString());
			JsonObject out = pick(item, "logo", "name");
			for (String field : new String[] {"counts", "price", "total"}) {
				out.addProperty(field, text(detail, field));
			}
			details.add(out);
		}
		JsonObject answer = ok();
		answer.add("orders", head);
		answer.add("details", details);
		return answer;
	}

	private static JsonObject signOrder(String id) {
		JsonObject order = find(orders, "id_order", id);
		if (order == null) {
			return error();
		}
		order.addProperty("status", "2");
		order.addProperty("status_name", "已提货");
		return ok();
	}

	private static JsonObject find(JsonArray list, String field, String id) {
		for (JsonElement element : list) {
			if (element.getAsJsonObject().get(field).getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** A field as a string, or "" when it is missing or null. */
	private static String text(JsonObject object, String field) {
		JsonElement value = object.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject pick(JsonObject source, String... fields) {
		JsonObject out = new JsonObject();
		for (String field : fields) {
			out.add(field, source.get(field));
		}
		return out;
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", "0");
		return answer;
	}

	private static JsonObject error() {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", "1");
		return answer;
	}
}
