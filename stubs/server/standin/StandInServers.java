// Stand-in for the game's servers, which can't be had here: the account web service
// (RegisterLogin.aspx, Register.aspx, their fields posted as a form) over HTTPS on port 443 and the
// game server that CubeiaClient talks to, both on this machine, sharing one set of accounts kept in
// memory. The host names of the code reach port 443 here through the JVM hosts file stubs/hosts; the
// service's key is the JVM's key store, which the build makes and the JVM also trusts.
package standin;

import com.selnovel.logic.LQ;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class StandInServers {
	private static final Map<String, String> passwords = new ConcurrentHashMap<>();
	private static final Map<String, Integer> ids = new ConcurrentHashMap<>();
	private static final List<String> online = Collections.synchronizedList(new ArrayList<String>());
	private static final AtomicInteger nextId = new AtomicInteger(100);
	private static HttpsServer accounts;
	private static ServerSocket game;

	/** Starts the servers that are not running; the game server at the address of the app's settings. */
	public static synchronized void start() throws IOException {
		if (accounts == null) {
			accounts = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			try {
				accounts.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			accounts.createContext("/ServiceGame/RegisterLogin.aspx", exchange(false));
			accounts.createContext("/Register.aspx", exchange(true));
			accounts.start();
		}
		if (game != null)
			return;
		game = new ServerSocket(LQ.gameServerPort, 50, InetAddress.getLoopbackAddress());
		final ServerSocket server = game;
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						daemon(new Runnable() {
							public void run() {
								session(socket);
							}
						});
					}
				} catch (IOException closed) {
					// stop closed the socket
				}
			}
		});
	}

	/** Stops both servers, as when they are down; their accounts stay. */
	public static synchronized void stop() throws IOException {
		accounts.stop(0);
		game.close();
		accounts = null;
		game = null;
	}

	/** The players that the game server has let in and not yet seen log out, one entry a session. */
	public static List<String> online() {
		return online;
	}

	/** Makes an account, as Register.aspx does: its uid, -2 when the name is taken, -1 for an empty field. */
	public static int register(String name, String password) {
		if (name == null || name.isEmpty() || password == null || password.isEmpty())
			return -1;
		if (passwords.putIfAbsent(name, password) != null)
			return -2;
		int id = nextId.getAndIncrement();
		ids.put(name, id);
		return id;
	}

	private static boolean knows(String name, String password) {
		return password.equals(passwords.get(name));
	}

	private static HttpHandler exchange(final boolean register) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String name = form.get("u"), password = form.get("p");
				String answer;
				if (register)
					answer = String.valueOf(register(name, password));
				else
					answer = name != null && password != null && knows(name, password) ? "1" : "0";
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> form = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return form;
	}

	/** One game session: a login ("1" a Facebook token, "3" a device e-mail, else a name and password), then its logout. */
	private static void session(Socket socket) {
		String player = null, who = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String command = in.readUTF(), name = in.readUTF(), token = in.readUTF();
			String refusal = null, shown = name;
			if (name.isEmpty() || token.isEmpty())
				refusal = "Bạn cần nhập tên đăng nhập và mật khẩu.";
			else if (name.equals("1") || name.equals("3")) {
				who = (name.equals("1") ? "fb:" : "") + token;
				shown = name.equals("1") ? "Facebook " + ids(who) : token;
			} else if (command.equals("REG") && register(name, token) == -2)
				refusal = "Tên đăng nhập đã có người dùng.";
			else if (!knows(name, token))
				refusal = "Sai tên đăng nhập hoặc mật khẩu.";
			else
				who = name;
			if (refusal == null)
				online.add(player = who);
			out.writeBoolean(refusal == null);
			out.writeInt(refusal == null ? ids(who) : 0);
			out.writeUTF(refusal == null ? shown : refusal);
			out.flush();
			if (refusal != null)
				return;
			while (!in.readUTF().equals("LOGOUT")) {
				// nothing else is asked before the logout
			}
		} catch (IOException ended) {
			// the client went away: its session ends
		} finally {
			if (player != null)
				online.remove(player);
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static int ids(String player) {
		return ids.computeIfAbsent(player, p -> nextId.getAndIncrement());
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "stand-in server");
		thread.setDaemon(true);
		thread.start();
	}
}
