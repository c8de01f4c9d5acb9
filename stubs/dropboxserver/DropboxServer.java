/*
 * A small working replacement for the Dropbox API servers, which can't be reached here: an HTTPS
 * server on loopback that stores files for real in a folder and answers the four calls the app
 * makes through the Dropbox SDK (files/upload, files/download, files/delete, auth/token/revoke).
 * It checks that a bearer token is sent but knows no accounts. Its certificate (localhost.p12,
 * password "changeit") is for localhost, 127.0.0.1 and ::1.
 */
package dropboxserver;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DropboxServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final JsonFactory JSON = new JsonFactory();

	private final File folder;
	private final HttpsServer server;

	/** Serves the files of folder on a free loopback port, with the keystore at the given path. */
	public DropboxServer(File folder, File keystore) throws Exception {
		this.folder = folder;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Host and port as the SDK's DbxHost takes them. */
	public String host() {
		return "[::ffff:127.0.0.1]:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (!"POST".equals(exchange.getRequestMethod()) || authorization == null || !authorization.startsWith("Bearer ")) {
				send(exchange, 401, "application/json", "{\"error_summary\":\"invalid_access_token/\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			switch (exchange.getRequestURI().getPath()) {
				case "/2/files/upload": {
					// Only the path member of Dropbox-API-Arg is read: the write mode is ignored
					// and an existing file is always replaced. Dropbox honours the mode, whose
					// default, add, fails on a conflict unless autorename is set.
					File file = file(path(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
					file.getParentFile().mkdirs();
					File part = new File(file.getPath() + ".part");
					Files.write(part.toPath(), body);
					Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					sendJson(exchange, 200, metadata(file, false));
					break;
				}
				case "/2/files/download": {
					File file = file(path(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
					if (!file.isFile()) {
						sendJson(exchange, 409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
						break;
					}
					exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file, false));
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
					break;
				}
				case "/2/files/delete": {
					File file = file(path(new String(body, StandardCharsets.UTF_8)));
					if (!file.isFile()) {
						sendJson(exchange, 409, "{\"error_summary\":\"path_lookup/not_found/\",\"error\":{\".tag\":\"path_lookup\",\"path_lookup\":{\".tag\":\"not_found\"}}}");
						break;
					}
					String metadata = metadata(file, true);
					Files.delete(file.toPath());
					sendJson(exchange, 200, metadata);
					break;
				}
				case "/2/auth/token/revoke":
					sendJson(exchange, 200, "null");
					break;
				default:
					send(exchange, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			send(exchange, 400, "text/plain", ("Error in call: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The "path" member of a JSON argument. */
	private static String path(String json) throws IOException {
		if (json == null) {
			throw new IllegalArgumentException("no argument");
		}
		try (JsonParser parser = JSON.createParser(json)) {
			if (parser.nextToken() != JsonToken.START_OBJECT) {
				throw new IllegalArgumentException("argument is not an object");
			}
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String name = parser.getCurrentName();
				parser.nextToken();
				if ("path".equals(name)) {
					return parser.getText();
				}
				parser.skipChildren();
			}
		}
		throw new IllegalArgumentException("no path");
	}

	private File file(String path) {
		// Only paths that begin with "/" are accepted here. Dropbox also takes the id: and rev:
		// forms, which this server answers with 400.
		if (!path.startsWith("/") || path.contains("..") || path.endsWith(".part")) {
			throw new IllegalArgumentException("bad path " + path);
		}
		return new File(folder, path.substring(1));
	}

	/** FileMetadata as the SDK reads it, in ASCII (fit for a header). */
	private String metadata(File file, boolean tagged) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String modified = format.format(new Date(file.lastModified()));
		String path = "/" + folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		StringWriter out = new StringWriter();
		try (JsonGenerator json = JSON.createGenerator(out)) {
			json.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
			json.writeStartObject();
			if (tagged) {
				json.writeStringField(".tag", "file");
			}
			json.writeStringField("name", file.getName());
			json.writeStringField("id", "id:" + Integer.toHexString(path.hashCode()));
			json.writeStringField("client_modified", modified);
			json.writeStringField("server_modified", modified);
			json.writeStringField("rev", String.format("%016x", file.lastModified() * 31 + file.length()));
			json.writeNumberField("size", file.length());
			json.writeStringField("path_lower", path.toLowerCase());
			json.writeStringField("path_display", path);
			json.writeEndObject();
		}
		return out.toString();
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
