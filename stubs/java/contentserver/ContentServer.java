// A stand-in for the guide's content server, which can't be had here: a small JDK HTTP server that
// works out every answer from the request and a folder of destinations (one folder per content code
// holding its .tlc files, packageData.json {"version", "contentcode", "headline", "premium"} and
// images/). Start: java stubs/java/contentserver/ContentServer.java stubs/destinations 8088
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	public static void main(String[] pArgs) throws IOException {
		File aDir = new File(pArgs.length > 0 ? pArgs[0] : "stubs/destinations");
		int aPort = pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : 8088;
		start(aDir, aPort);
		System.out.println("Content server on http://localhost:" + aPort + "/ serving " + aDir);
	}

	/** Starts the server on localhost; stop it with HttpServer.stop. */
	public static HttpServer start(final File pDir, int pPort) throws IOException {
		HttpServer aServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		aServer.createContext("/", pExchange -> {
			try {
				handle(pDir, pExchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(pExchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				pExchange.close();
			}
		});
		aServer.start();
		return aServer;
	}

	static void handle(File pDir, HttpExchange pExchange) throws IOException {
		String aPath = pExchange.getRequestURI().getPath();
		String aHost = "http://" + pExchange.getRequestHeaders().getFirst("Host");
		Map<String, String> aQuery = query(pExchange.getRequestURI().getRawQuery());
		String[] aParts = aPath.split("/");
		File aFolder = null;
		File aFile = null;
		if (aPath.equals("/update")) {
			update(pDir, pExchange, aHost);
		} else if (aPath.equals("/destination") && (aFolder = folder(pDir, aQuery.get("contentcode"))) != null) {
			// the content is the same in every lang
			sendJson(pExchange, destination(aHost, aFolder, false));
		} else if (aParts.length == 3 && aParts[1].equals("package") && aPath.endsWith(".zip")
				&& (aFolder = folder(pDir, aParts[2].substring(0, aParts[2].length() - 4))) != null) {
			ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
			try (ZipOutputStream aZip = new ZipOutputStream(aBytes)) {
				for (File aEntry : aFolder.listFiles(File::isFile)) {
					aZip.putNextEntry(new ZipEntry(aEntry.getName()));
					aZip.write(Files.readAllBytes(aEntry.toPath()));
				}
			}
			send(pExchange, 200, "application/zip", aBytes.toByteArray());
		} else if (aParts.length == 4 && aParts[1].equals("images")) {
			// /images/<partner>/<did>?filename=NAME: from the destination whose code ends in _<did>
			for (File aDestination : pDir.listFiles(File::isDirectory)) {
				if (aFile == null && aDestination.getName().endsWith("_" + aParts[3])) {
					aFile = image(new File(aDestination, "images"), aQuery.get("filename"));
					aFile = aFile != null ? aFile : image(aDestination, aQuery.get("filename"));
				}
			}
			sendFile(pExchange, aFile);
		} else if (aPath.startsWith("/comments/images/")) {
			for (File aDestination : pDir.listFiles(File::isDirectory)) {
				if (aFile == null) {
					aFile = image(new File(aDestination, "images"), aPath.substring("/comments/images/".length()));
				}
			}
			sendFile(pExchange, aFile);
		} else {
			sendFile(pExchange, null);
		}
	}

	/** The body is the raw JSON {contentcode, lang, packageData?}; no packageData is version 0. */
	static void update(File pDir, HttpExchange pExchange, String pHost) throws IOException {
		String aBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher aPackageData = Pattern.compile("\"packageData\"\\s*:\\s*(\\{[^}]*\\})").matcher(aBody);
		String aOwnVersion = aPackageData.find() ? field(aPackageData.group(1), "version") : null;
		String aCode = field(aPackageData.replaceAll(""), "contentcode");
		File aFolder = folder(pDir, aCode);
		if (aFolder == null) {
			sendJson(pExchange, "{\"error\": {\"text\": " + quote("Unknown destination: " + aCode) + "}}");
			return;
		}
		String aData = read(new File(aFolder, "packageData.json"));
		int aVersion = Integer.parseInt(field(aData, "version"));
		String aHeadline = field(aData, "headline");
		if (aVersion > (aOwnVersion == null ? 0 : Integer.parseInt(aOwnVersion))) {
			sendJson(pExchange, "{\"update_data\": " + quote(destination(pHost, aFolder, true))
					+ ", \"message\": " + quote("Version " + aVersion + " of " + aHeadline + " is ready to download.")
					+ ", \"message_title\": \"Update\"}");
		} else {
			sendJson(pExchange, "{\"message\": " + quote(aHeadline + " is up to date (version " + aVersion + ").")
					+ ", \"message_title\": \"No update\"}");
		}
	}

	/** The answer of the manual destination, also the update's update_data. */
	static String destination(String pHost, File pFolder, boolean pUpdate) throws IOException {
		String aData = read(new File(pFolder, "packageData.json"));
		String aCode = pFolder.getName();
		String aHeadline = quote(field(aData, "headline"));
		String aPremium = field(aData, "premium");
		return "{\"destinations_exists\": [{\"contentcode\": \"" + aCode + "\", \"headline\": " + aHeadline
				+ (aPremium != null ? ", \"premium\": \"" + aPremium + "\"" : "") + (pUpdate ? ", \"update\": \"true\"" : "")
				+ "}], \"downloads\": [{\"url\": \"" + pHost + "/package/" + aCode + ".zip\", \"targetdir\": \"" + aCode
				+ "\", \"headline\": " + aHeadline + "}]}";
	}

	/** The destination's folder, null when there is none. */
	static File folder(File pDir, String pCode) {
		File aFolder = new File(pDir, String.valueOf(pCode));
		return pCode != null && pCode.matches("\\w+") && new File(aFolder, "packageData.json").isFile() ? aFolder : null;
	}

	/** The file NAME in the folder, null when missing. */
	static File image(File pFolder, String pName) {
		File aImage = new File(pFolder, String.valueOf(pName));
		return pName != null && pName.equals(aImage.getName()) && aImage.isFile() ? aImage : null;
	}

	/** A top-level string or number value of a flat JSON text, null when missing. */
	static String field(String pJson, String pKey) {
		Matcher aMatcher = Pattern.compile("\"" + pKey + "\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))").matcher(pJson);
		return !aMatcher.find() ? null : aMatcher.group(1) != null ? aMatcher.group(1) : aMatcher.group(2);
	}

	static String quote(String pText) {
		return "\"" + pText.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> query(String pQuery) {
		Map<String, String> aMap = new HashMap<>();
		for (String aPair : pQuery == null ? new String[0] : pQuery.split("&")) {
			String[] aKeyValue = aPair.split("=", 2);
			aMap.put(URLDecoder.decode(aKeyValue[0], StandardCharsets.UTF_8),
					aKeyValue.length > 1 ? URLDecoder.decode(aKeyValue[1], StandardCharsets.UTF_8) : "");
		}
		return aMap;
	}

	static String read(File pFile) throws IOException {
		return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
	}

	/** The file (an image), or 404 when it, or whatever was asked for, is missing. */
	static void sendFile(HttpExchange pExchange, File pFile) throws IOException {
		if (pFile == null) {
			send(pExchange, 404, "text/plain", new byte[0]);
		} else {
			send(pExchange, 200, pFile.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(pFile.toPath()));
		}
	}

	static void sendJson(HttpExchange pExchange, String pJson) throws IOException {
		send(pExchange, 200, "application/json; charset=utf-8", pJson.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
		pExchange.getResponseHeaders().set("Content-Type", pType);
		pExchange.sendResponseHeaders(pStatus, pBody.length == 0 ? -1 : pBody.length);
		pExchange.getResponseBody().write(pBody);
	}
}
