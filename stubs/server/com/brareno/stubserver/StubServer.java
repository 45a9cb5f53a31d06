/*
 * STAND-IN for the platform's API server (a game's server, not rebuilt). Test code only.
 *
 * One loopback port serves plain HTTP and TLS: a small front peeks at the first byte of each
 * connection (0x16 = TLS handshake) and pipes it to an HttpServer or an HttpsServer bound on
 * loopback. Both hand every request to the Router; the state lives in World.
 * Certificate: stubs/server/localhost.p12 (password "changeit", CN/SAN localhost, 127.0.0.1).
 *
 * start() starts it once per class loader and returns the port; reset() reseeds the world.
 * Run alone: java com.brareno.stubserver.StubServer [port]
 */
package com.brareno.stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	private static StubServer instance;

	public final int port;
	final Router router = new Router();
	volatile World world;

	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	private StubServer(int wanted) throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		ServerSocket front = new ServerSocket(wanted, 100, lo);
		port = front.getLocalPort();
		world = new World("localhost:" + port);
		// Handler groups: each registers its paths on the router. Add new groups here.
		Accounts.register(router);
		Apps.register(router);
		Games.register(router);
		Web.register(router);
		Social.register(router);
		Shop.register(router);
		Pay.register(router);
		Aldanex.register(router);

		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 100);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 0), 100);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", ex -> router.serve(this, ex));
			s.setExecutor(pool);
			s.start();
		}
		int plain = http.getAddress().getPort(), tls = https.getAddress().getPort();
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket s = front.accept();
					pool.execute(() -> pipe(s, plain, tls));
				} catch (Exception e) {
					return;
				}
			}
		}, "stub-server-front");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the server once (the same one for every later call) and returns its port. */
	public static synchronized int start() throws Exception {
		if (instance == null) {
			instance = new StubServer(Integer.getInteger("brareno.stub.port", 0));
		}
		return instance.port;
	}

	/** Throws away all state and seeds the demo world again. */
	public static synchronized void reset() {
		if (instance != null) {
			instance.world = new World("localhost:" + instance.port);
		}
	}

	/** The current world, for test code in the same class loader. */
	public static World world() {
		return instance == null ? null : instance.world;
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("brareno.stub.keystore");
		if (path == null) {
			String trust = System.getProperty("javax.net.ssl.trustStore", "");
			path = trust.endsWith("localhost.p12") ? trust : "stubs/server/localhost.p12";
		}
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		// The first provider's TLS: the JDK's, or Conscrypt under Robolectric (which puts it first;
		// the JDK's TLS then fails to start in that JVM).
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Hands one front connection to the plain or the TLS server, by its first byte. */
	private void pipe(Socket client, int plain, int tls) {
		try {
			InputStream in = client.getInputStream();
			int first = in.read();
			if (first < 0) {
				client.close();
				return;
			}
			Socket back = new Socket(InetAddress.getLoopbackAddress(), first == 0x16 ? tls : plain);
			back.setTcpNoDelay(true);
			client.setTcpNoDelay(true);
			back.getOutputStream().write(first);
			pool.execute(() -> {
				copy(in, back, false);
				try {
					back.shutdownOutput();
				} catch (Exception ignored) {
				}
			});
			copy(back.getInputStream(), client, true);
			back.close();
		} catch (Exception e) {
			try {
				client.close();
			} catch (Exception ignored) {
			}
		}
	}

	private static void copy(InputStream in, Socket to, boolean closeAtEnd) {
		byte[] buf = new byte[16384];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (Exception ignored) {
		}
		if (closeAtEnd) {
			try {
				to.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("brareno.stub.port", args[0]);
		}
		System.out.println("stand-in API server on http(s)://localhost:" + start());
		Thread.currentThread().join();
	}
}
