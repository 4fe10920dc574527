package com.selnovel.network;

import com.selnovel.logic.User;
import com.welvivio.ui.langquat.SActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The game-server client: one session at a time, from the login to its logout. Its network work
 * runs on one background thread, and each answer reaches the screen through the screen's handler.
 * A request is a command ("LOGIN", "REG" or "LOGOUT") and its fields, an answer is ok, the player
 * id and a text (the display name, or the reason of a refusal), each written by DataOutputStream.
 */
public class CubeiaClient {
	private static final int TIMEOUT = 10000;
	private static CubeiaClient instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CubeiaClient");
			thread.setDaemon(true);
			return thread;
		}
	});
	private Socket socket;

	public static synchronized CubeiaClient getInstance() {
		if (instance == null)
			instance = new CubeiaClient();
		return instance;
	}

	/** Logs in with the name and token that User holds, signing the name up first when User.onreg is set. */
	public void login(final SActivity screen, final String host, final int port) {
		final String command = User.onreg ? "REG" : "LOGIN";
		final String name = String.valueOf(User.getInstance().getLoginname());
		final String token = User.accesstoken == null ? "" : User.accesstoken;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				int playerId = 0;
				String text;
				close();
				try {
					socket = new Socket();
					socket.connect(new InetSocketAddress(host, port), TIMEOUT);
					socket.setSoTimeout(TIMEOUT);
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeUTF(command);
					out.writeUTF(name);
					out.writeUTF(token);
					out.flush();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					ok = in.readBoolean();
					playerId = in.readInt();
					text = in.readUTF();
				} catch (IOException e) {
					text = "Không kết nối được máy chủ game, hãy thử lại.";
				}
				if (!ok)
					close();
				final boolean answerOk = ok;
				final int answerId = playerId;
				final String answerText = text;
				screen.getHandler().post(new Runnable() {
					@Override
					public void run() {
						screen.onLoginAnswer(answerOk, answerId, answerText);
					}
				});
			}
		});
	}

	/** Ends the session at the game server. */
	public void sendLogout() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (socket == null)
					return;
				try {
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeUTF("LOGOUT");
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				close();
			}
		});
	}

	private void close() {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
	}
}
