// Part of the stand-in for the app's backend (see BackendServer): its request and JSON plumbing.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in backend's plumbing: request parameters (query string, urlencoded and multipart/form-data
 * bodies), a small JSON writer, and the TLS key store (made with keytool when missing).
 */
class Wire {

	static final char[] PASS = "changeit".toCharArray();

	/** Adds the pairs of a query string or urlencoded body to p. */
	static void form(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Splits a multipart/form-data body into fields (p) and file parts (files). */
	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, first, 0);
		if (i < 0)
			return;
		i += first.length;
		while (i + 2 <= body.length && body[i] != '-') {
			int head = i + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = indexOf(body, sep, headEnd);
			if (headEnd < 0 || next < 0)
				return;
			String headers = new String(body, head, headEnd - head, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file != null)
				files.put(name, data);
			else
				p.put(name, new String(data, StandardCharsets.UTF_8));
			i = next + sep.length;
		}
	}

	static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A JSON object with the given keys and values, in order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o == null)
			return "null";
		if (o instanceof Boolean || o instanceof Number)
			return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	/**
	 * TLS for port 443: the key pair in dir/server.p12. When missing, keytool makes it (for every host
	 * name of the backend) and puts its certificate into dir/truststore.p12, which clients trust.
	 */
	static SSLContext ssl(File dir, String[] hosts) throws Exception {
		File store = new File(dir, "server.p12"), trust = new File(dir, "truststore.p12"), cert = new File(dir, "server.crt");
		if (!store.exists()) {
			trust.delete();
			String san = "SAN=dns:" + String.join(",dns:", hosts) + ",ip:127.0.0.1";
			keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + hosts[0], "-ext", san, "-keystore", store.getPath(), "-storetype", "PKCS12",
					"-storepass", "changeit", "-keypass", "changeit");
			keytool("-exportcert", "-rfc", "-alias", "backend", "-keystore", store.getPath(), "-storepass", "changeit", "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(), "-keystore", trust.getPath(),
					"-storetype", "PKCS12", "-storepass", "changeit");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0)
			throw new IllegalStateException("keytool failed: " + String.join(" ", cmd));
	}
}
