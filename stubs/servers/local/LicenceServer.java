// Stand-in for StreamTapeDownloader's licence server (the status address in RemoteStatusFetcher,
// its creator's, which can't be had here). start() always refuses: it answers every request 200
// with a text other than "true". The JVM settings in the pom and the README point that host name
// at this machine and trust the self-signed certificate in stubs/localhost.p12. serveText also
// serves a test's page over HTTPS with the same certificate.
package local;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LicenceServer {

  /** The path and query of each request received. */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final HttpsServer server;

  private LicenceServer(HttpsServer server) {
    this.server = server;
  }

  /** The licence server on the HTTPS port: it never answers "true". */
  public static LicenceServer start() throws Exception {
    return serveText(443, "false");
  }

  /** Answers every request 200 with body; port 0 picks a free port. */
  public static LicenceServer serveText(int port, String body) throws Exception {
    // The key store is the trust store that the JVM settings name.
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
      keys.load(in, password);
    }
    KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    factory.init(keys, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(factory.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    LicenceServer licence = new LicenceServer(server);
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    server.createContext("/", exchange -> {
      licence.requests.add(exchange.getRequestURI().toString());
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    return licence;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }
}
