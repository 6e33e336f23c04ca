// Stand-in for the ad server (an ad service is not rebuilt here); it serves what FOLDER holds:
// GET /ad?id=X answers FOLDER/X.xml, /cpd (the install reports) answers 200 with an empty body,
// and any other path answers that file of FOLDER; what is missing answers 404. Each request's
// method, path with query and headers are printed, and kept in "requests" for a run to read.
// Start: java stubs/AdServer.java PORT FOLDER
package com.lantano.adsmobusi.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {

	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Ad server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
	}

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			StringBuilder request = new StringBuilder(exchange.getRequestMethod() + " " + uri);
			exchange.getRequestHeaders().forEach((name, values) -> request.append("\n  ").append(name).append(": ").append(String.join(",", values)));
			System.out.println(request);
			requests.add(request.toString());

			String path = uri.getPath();
			Path file = folder.resolve(path.substring(1));
			if (path.equals("/ad")) {
				file = null;
				for (String parameter : String.valueOf(uri.getQuery()).split("&")) {
					if (parameter.startsWith("id=")) {
						file = folder.resolve(parameter.substring(3) + ".xml");
					}
				}
			}
			byte[] body = new byte[0];
			int status = 200;
			if (!path.equals("/cpd")) {
				if (file != null && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				} else {
					status = 404;
				}
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
