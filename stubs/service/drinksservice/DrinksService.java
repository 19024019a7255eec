// Stand-in for the drinks web service (http://www.drinks-service.example/bartender/pro/), which
// can't be had here. It serves every endpoint the app calls from a catalogue file (catalogue.xml
// beside this file) and the requests it gets; submissions are kept for moderation.
// The app reaches it through the JVM's proxy setting (http.proxyHost / http.proxyPort).
// Run from the project root: java stubs/service/drinksservice/DrinksService.java PORT [CATALOGUE]
package drinksservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DrinksService {
	/** The only host it stands in for; requests for other hosts are refused as unknown. */
	public static final String HOST = "www.drinks-service.example";
	public static final Path CATALOGUE = Paths.get("stubs/service/drinksservice/catalogue.xml");

	private final HttpServer server;
	private Document catalogue;
	private final List<String> submissions = new ArrayList<>();
	private final List<String> edits = new ArrayList<>();
	private int nextCode;

	public DrinksService(int port, Path catalogueFile) throws Exception {
		publish(catalogueFile);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bartender/pro/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		DrinksService service = new DrinksService(Integer.parseInt(args[0]),
				args.length > 1 ? Paths.get(args[1]) : CATALOGUE);
		System.out.println("Drinks service stand-in on 127.0.0.1:" + service.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Replaces the catalogue, e.g. with a newer one. */
	public synchronized void publish(Path catalogueFile) throws Exception {
		try (InputStream in = Files.newInputStream(catalogueFile)) {
			catalogue = parse(in);
		}
		nextCode = 1;
		for (Element drink : drinks())
			nextCode = Math.max(nextCode, code(drink) + 1);
	}

	/** Publishes one drink element (with time and votes attributes), replacing one of the same code. */
	public synchronized void publish(String drinkXml) throws Exception {
		Element drink = (Element) catalogue.importNode(parse(
				drinkXml.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), true);
		Element old = find(code(drink));
		if (old != null)
			old.getParentNode().replaceChild(drink, old);
		else
			catalogue.getDocumentElement().appendChild(drink);
		nextCode = Math.max(nextCode, code(drink) + 1);
	}

	/** Drinks posted to adddrink.php, kept for moderation. */
	public synchronized List<String> submissions() {
		return new ArrayList<>(submissions);
	}

	/** Modifications posted to editdrink.php, kept for moderation. */
	public synchronized List<String> edits() {
		return new ArrayList<>(edits);
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setCoalescing(true);
		return factory.newDocumentBuilder().parse(in);
	}

	private static Document parse(byte[] xml) throws Exception {
		return parse(new ByteArrayInputStream(xml));
	}

	private List<Element> drinks() {
		List<Element> list = new ArrayList<>();
		NodeList nodes = catalogue.getDocumentElement().getElementsByTagName("drink");
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static int code(Element drink) {
		return Integer.parseInt(text(drink, "drink_code"));
	}

	private Element find(int code) {
		for (Element drink : drinks())
			if (code(drink) == code)
				return drink;
		return null;
	}

	private List<Element> drinksAfter(int time) {
		List<Element> list = new ArrayList<>();
		for (Element drink : drinks())
			if (Integer.parseInt(drink.getAttribute("time")) > time)
				list.add(drink);
		return list;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private synchronized String answer(String name, Map<String, String> params, byte[] body) throws Exception {
		switch (name) {
		case "getdrinks.php": {
			int time = Integer.parseInt(params.get("time"));
			Document out = parse("<drinks/>".getBytes(StandardCharsets.UTF_8));
			int updateTime = time;
			Element updateTimeEl = out.createElement("update_time");
			out.getDocumentElement().appendChild(updateTimeEl);
			for (Element drink : drinksAfter(time)) {
				updateTime = Math.max(updateTime, Integer.parseInt(drink.getAttribute("time")));
				Element copy = (Element) out.importNode(drink, true);
				copy.removeAttribute("time");
				copy.removeAttribute("votes");
				out.getDocumentElement().appendChild(copy);
			}
			updateTimeEl.setTextContent(String.valueOf(updateTime));
			return write(out);
		}
		case "checkdrinks.php": {
			List<String> titles = new ArrayList<>();
			for (Element drink : drinksAfter(Integer.parseInt(params.get("time"))))
				titles.add(text(drink, "title"));
			return titles.size() + "|" + String.join("\n", titles);
		}
		case "getratings.php": {
			Document out = parse("<ratings/>".getBytes(StandardCharsets.UTF_8));
			for (Element drink : drinks()) {
				Element el = out.createElement("drink");
				for (String tag : new String[] { "drink_code", "rating" }) {
					Element child = out.createElement(tag);
					child.setTextContent(text(drink, tag));
					el.appendChild(child);
				}
				out.getDocumentElement().appendChild(el);
			}
			return write(out);
		}
		case "submitrating.php": {
			Element drink = find(Integer.parseInt(params.get("drink_id")));
			if (drink == null)
				return "0";
			float rating = Float.parseFloat(params.get("rating"));
			float previous = Float.parseFloat(params.getOrDefault("previous_rating", "0"));
			int votes = Integer.parseInt(drink.getAttribute("votes"));
			float sum = Float.parseFloat(text(drink, "rating")) * votes;
			if (previous > 0 && votes > 0)
				sum -= previous;
			else
				votes++;
			drink.setAttribute("votes", String.valueOf(votes));
			drink.getElementsByTagName("rating").item(0).setTextContent(String.valueOf((sum + rating) / votes));
			return "1";
		}
		case "adddrink.php": {
			Element drink = parse(body).getDocumentElement();
			String title = text(drink, "title");
			if (title == null || title.isEmpty())
				return "0";
			submissions.add(new String(body, StandardCharsets.ISO_8859_1));
			return String.valueOf(nextCode++);
		}
		case "editdrink.php": {
			String code = text(parse(body).getDocumentElement(), "drink_code");
			if (code == null || find(Integer.parseInt(code)) == null)
				return "0";
			edits.add(new String(body, StandardCharsets.ISO_8859_1));
			return "1";
		}
		case "getalert.php": {
			Element alert = (Element) catalogue.getElementsByTagName("alert").item(0);
			return alert.getAttribute("id") + "|" + alert.getAttribute("package") + "|" + alert.getTextContent().trim();
		}
		default:
			return null;
		}
	}

	private static String write(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String response;
			String host = exchange.getRequestHeaders().getFirst("Host");
			try {
				response = host == null || !host.split(":")[0].equals(HOST) ? null
						: answer(path.substring(path.lastIndexOf('/') + 1), query(exchange), body);
			} catch (Exception e) {
				response = "0";
			}
			byte[] bytes = response == null ? new byte[0] : response.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(response == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		} catch (Exception e) {
			exchange.close();
		}
	}
}
