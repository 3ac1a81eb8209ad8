/*
 * STAND-IN for the game's leaderboard server, which is not rebuilt here. It serves the four calls
 * that the app's generated client (com.ralrinix.scoreendpoint) makes, under
 * <root>/scoreendpoint/v1/: GET score (every score, most points first), GET rank/{accountName}
 * (the pilot's place in that order, counted from 0, or -1 when it has no score), GET
 * score/{accountName} (the pilot's score; a pilot with none has 0 points at pilot level 0) and
 * POST upsertScore (keeps the pilot's latest score). Scores live in memory only.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=leaderboard.StandInLeaderboard -Dexec.args=8888
 * then point the app at it with -Dralrinix.scoreendpoint.root=http://127.0.0.1:8888/_ah/api/
 */
package leaderboard;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.ralrinix.scoreendpoint.model.CollectionResponseScore;
import com.ralrinix.scoreendpoint.model.Rank;
import com.ralrinix.scoreendpoint.model.Score;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StandInLeaderboard {
	private static final String SERVICE = "/_ah/api/scoreendpoint/v1/";
	private final JsonFactory mJson = new JacksonFactory();
	private final Map<String, Score> mScores = new LinkedHashMap<String, Score>();
	private final HttpServer mServer;

	/** Serves on this machine's loopback; port 0 takes a free one. */
	public StandInLeaderboard(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext(SERVICE, this::handle);
		mServer.start();
	}

	/** The root URL the app's client is given. */
	public String rootUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/_ah/api/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The scores, most points first. */
	public synchronized List<Score> ranking() {
		List<Score> ranking = new ArrayList<Score>(mScores.values());
		ranking.sort(Comparator.comparing(Score::getPointsThisLevel).reversed());
		return ranking;
	}

	private synchronized Object answer(String method, String path, HttpExchange exchange) throws IOException {
		String[] parts = path.split("/", 2);
		String id = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null;
		if (method.equals("GET") && path.equals("score")) {
			return new CollectionResponseScore().setItems(ranking());
		} else if (method.equals("GET") && parts[0].equals("rank") && id != null) {
			List<Score> ranking = ranking();
			long rank = -1;
			for (int i = 0; i < ranking.size(); i++)
				if (ranking.get(i).getAccountName().equals(id))
					rank = i;
			return new Rank().setRank(rank).setMaxRank((long) ranking.size());
		} else if (method.equals("GET") && parts[0].equals("score") && id != null) {
			Score score = mScores.get(id);
			return score != null ? score : new Score().setAccountName(id).setPointsThisLevel(0L).setPilotLevel(0L);
		} else if (method.equals("POST") && path.equals("upsertScore")) {
			// The client gzips what it sends, as Google's servers accept.
			InputStream body = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				body = new GZIPInputStream(body);
			Score score = mJson.fromInputStream(body, StandardCharsets.UTF_8, Score.class);
			mScores.put(score.getAccountName(), score);
			return score;
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(SERVICE.length());
		Object answer = answer(exchange.getRequestMethod(), path, exchange);
		byte[] body = (answer == null ? "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}" : mJson.toString(answer))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInLeaderboard server = new StandInLeaderboard(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
		System.out.println("Stand-in leaderboard at " + server.rootUrl());
	}
}
