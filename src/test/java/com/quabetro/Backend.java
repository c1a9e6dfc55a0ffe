package com.quabetro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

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
					.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DIR, "server.log"))).start();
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

	/**
	 * Runs the steps while the backend can't be reached (its process stopped), then starts a new one,
	 * empty: the users and posts made before are gone.
	 */
	public static void down(Runnable steps) {
		try {
			ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("backend.BackendServer"))
					.forEach(p -> {
						p.destroy();
						p.onExit().join();
					});
			steps.run();
		} finally {
			ensureRunning();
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

	/** POSTs multipart as the app does: the text fields (name, value, ...) and a small JPEG as each of the files; the answer. */
	public static String upload(String url, String[] files, String... fields) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			MultipartEntityBuilder form = MultipartEntityBuilder.create();
			for (int i = 0; i < fields.length; i += 2)
				form.addTextBody(fields[i], fields[i + 1]);
			for (String file : files)
				form.addBinaryBody(file, jpeg.toByteArray(), ContentType.create("image/jpeg"), "p.jpg");
			HttpPost post = new HttpPost(url);
			post.setEntity(form.build());
			return EntityUtils.toString(HttpClients.createDefault().execute(post).getEntity());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts n pictures to image_timer.php as the app's upload screens do; the answer (see postId). */
	public static String post(String owner, String votes, String time, String tag, String comment, int n) {
		String[] images = new String[n];
		for (int i = 0; i < n; i++)
			images[i] = "image" + (i + 1);
		return upload("http://backend.example/image_timer.php", images, "userid", owner, "votes", votes, "time", time, "tag", tag,
				"comments", comment, "no_pics", "" + n);
	}

	/** The (first) post id in an answer of the backend. */
	public static String postId(String answer) {
		return answer.replaceAll(".*?\"post_id\":\"(\\d+)\".*", "$1");
	}

	/** The voter's vote (1 yes, 0 no) on picture image of the post. */
	public static void vote(String postId, String voter, int image, int vote) {
		call("http://vote-server.example/vote_api.php?action=rating&postid=" + postId + "&userid=" + voter + "&image=image" + image
				+ "&vote=" + vote);
	}
}
