package app.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.garlara.sdk.MyApplication;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.umeng.analytics.game.UMGameAgent;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The ad server's stand-in on loopback: stubs/server/data zipped as /data.zip, stubs/server/img as
 * /img/..., with SERVER in the texts replaced by this server's address. It also writes the online
 * parameters of stubs/server/online.properties, with extra lines, where the analytics stand-in reads
 * them.
 */
public class TestServer {
	static final File ROOT = new File("stubs/server");
	public final String base;
	private final HttpServer server;

	private TestServer(boolean tls) throws Exception {
		// Port 0 takes any free port, and base then carries the port actually bound.
		server = tls ? HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
				: HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		if (tls) {
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
		}
		base = (tls ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(ROOT, path);
			byte[] body = null;
			// The zip is built again on each request, so it always carries this server's address.
			if (path.equals("/data.zip")) {
				body = zip();
			} else if (path.startsWith("/img/") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
			// A length of -1 tells the server there is no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public static TestServer start(String... extraParams) throws Exception {
		TestServer s = new TestServer(false);
		s.writeParams(extraParams);
		return s;
	}

	/**
	 * The same files over HTTPS, with a certificate for 127.0.0.1 that the JDK's keytool makes and
	 * this JVM's HTTPS connections then trust.
	 */
	static TestServer https() throws Exception {
		return new TestServer(true);
	}

	private static SSLContext tls() throws Exception {
		File store = new File(System.getProperty("java.io.tmpdir"), "tls" + System.nanoTime() + ".p12");
		store.deleteOnExit();
		char[] password = "test-only".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
				"-storepass", new String(password), "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-ext", "san=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, password);
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust store is the same key store, so the self-signed certificate is trusted.
		tm.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		// Every HttpsURLConnection made later in this JVM uses this context, not only those to
		// this server.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return context;
	}

	static final AtomicInteger cutOffs = new AtomicInteger();

	/**
	 * A URL on loopback whose server answers 200, sends part of the body, then resets the
	 * connection; cutOffs counts the connections so ended.
	 */
	static String cutOff() throws IOException {
		ServerSocket listener = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		cutOffs.set(0);
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = listener.accept()) {
					socket.getInputStream().read(new byte[4096]);
					// Promises 1000 bytes but sends only ten.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
					Thread.sleep(200);
					// Linger zero makes the close send a reset instead of a normal end.
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
					return;
				}
				// Counted only when the socket closed without an exception. Any exception ends the
				// thread.
				cutOffs.incrementAndGet();
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + listener.getLocalPort() + "/cut";
	}

	String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("SERVER", base);
	}

	private byte[] zip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			for (File f : new File(ROOT, "data").listFiles()) {
				zos.putNextEntry(new ZipEntry(f.getName()));
				zos.write(text(f).getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * The online parameters, each extra "key=value" line replacing the file's.
	 */
	public void writeParams(String... extra) throws IOException {
		File out = File.createTempFile("online", ".properties");
		out.deleteOnExit();
		try (OutputStream os = new FileOutputStream(out)) {
			os.write(text(new File(ROOT, "online.properties")).getBytes(StandardCharsets.UTF_8));
			for (String line : extra) {
				// Appended after the file's text, so an extra line comes after the file's line for
				// the same key.
				os.write(("\n" + line).getBytes(StandardCharsets.UTF_8));
			}
		}
		// UMGameAgent reads the parameters from the file this property names.
		System.setProperty(UMGameAgent.PARAMS_SETTING, out.getPath());
	}

	static TestServer current;

	/**
	 * A game as a returning player has it: the online parameters (with the extra lines) arrived
	 * and the served data is loaded with its images, then AppActivity is created and resumed.
	 */
	public static AppActivity game(String... extraParams) throws Exception {
		// The statics are reset before the new server starts and the application reloads.
		resetSdk();
		if (current != null) {
			current.stop();
		}
		current = start(extraParams);
		MyApplication app = MyApplication.getInstance();
		UMGameAgent.updateOnlineConfig(app);
		// Waits for the configuration, the promotions and at least six cached files. A timeout
		// fails here, at setup, with an AssertionError.
		if (!await(() -> AdConfig.configReady && !app.getPromotions().isEmpty()
				&& new File(MyApplication.netImageDir).list().length >= 6)) {
			throw new AssertionError("served data not loaded");
		}
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * The SDK's statics outlive a test's application: back to their defaults.
	 */
	static void resetSdk() throws Exception {
		AdConfig.adDelay = 0;
		AdConfig.expireDate = "";
		AdConfig.endDate = "";
		AdConfig.bannerMode = "1";
		AdConfig.stickeez = false;
		AdConfig.nativeType = null;
		AdConfig.minInterval = 4 * 3600 * 1000L;
		ActivityHolder.lastShowTime = 0;
		ActivityHolder.lastBackTime = 0;
		ActivityHolder.rotateBanner = false;
		VunglePub.getInstance().skippedByUser = false;
		if (ActivityHolder.currentActivity != null) {
			NativeAdManager.destroy(ActivityHolder.currentActivity);
		}
		NativeAdManager.container = null;
		NativeAdManager.showing = false;
		// promotedApps is private, so it is cleared through reflection.
		Field promoted = SplashDialog.class.getDeclaredField("promotedApps");
		promoted.setAccessible(true);
		promoted.set(null, null);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until the condition holds; false after ten seconds.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make ten seconds, plus whatever time the idles take.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
