package com.quabetro;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the backend stand-in (stubs/backend, backend.BackendServer) as its own process when nothing
 * answers on 127.0.0.1:80, and reads the verification codes from its outbox.
 */
public class Backend {

	static final File DIR = new File(System.getProperty("backend.dir", "target/backend")).getAbsoluteFile();

	public static synchronized void ensureRunning() {
		if (accepting(80))
			return;
		try {
			DIR.mkdirs();
			File classes = new File(Backend.class.getResource("/backend/BackendServer.class").toURI()).getParentFile().getParentFile();
			final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbackend.dir=" + DIR,
					"-cp", classes.getPath(), "backend.BackendServer").redirectErrorStream(true)
					.redirectOutput(new File(DIR, "server.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			for (int i = 0; i < 600 && !(accepting(80) && accepting(443)); i++) {
				if (!process.isAlive())
					throw new IllegalStateException("backend stopped, see " + new File(DIR, "server.log"));
				Thread.sleep(100);
			}
			if (!accepting(443))
				throw new IllegalStateException("backend did not start, see " + new File(DIR, "server.log"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static boolean accepting(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The newest code the backend mailed to this address, or null. */
	public static String verificationCode(String email) {
		try {
			List<String> lines = Files.readAllLines(new File(DIR, "outbox.txt").toPath());
			for (int i = lines.size() - 1; i >= 0; i--) {
				String[] parts = lines.get(i).split(" ");
				if (parts[0].equalsIgnoreCase(email.trim()))
					return parts[1];
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Answers a GET of the backend stand-in (params in the query string). */
	public static String call(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers and verifies a new user on the backend; returns its user id. */
	public static String newUser(String name) {
		String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
		call("http://backend.example/register.php?name=" + name + "&pnumber=555&location=Bern&code=%2B41&language=en&email=" + email);
		String answer = call("http://backend.example/verification_Api.php?email=" + email + "&code=" + verificationCode(email));
		return answer.replaceAll(".*\"user_id\":\"?(\\d+).*", "$1");
	}
}
