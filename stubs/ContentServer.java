/*
 * Stand-in for the app's message server (https://content.example/... in MessageLoader): a small
 * HTTPS proxy and server in one on 127.0.0.1, run as `java stubs/ContentServer.java PORT DIR KEYSTORE`.
 * It answers each CONNECT, then speaks TLS on the same connection with a certificate for
 * content.example that it makes with the JDK's keytool into KEYSTORE (PKCS12, password
 * "content") when that file is missing. A GET then gets the file at the request's path under DIR
 * with its Last-Modified, or 404 where there is none. The app reaches it through the JVM's proxy
 * and trust settings: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 * -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=content.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ContentServer {
    private static final char[] PASSWORD = "content".toCharArray();

    public static void main(String[] args) throws Exception {
        final File root = new File(args[1]);
        File keystore = new File(args[2]);
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "content", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=content.example", "-ext", "SAN=dns:content.example",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                    "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        final SSLSocketFactory sockets = tls.getSocketFactory();
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client, sockets, root);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private static void serve(Socket client, SSLSocketFactory sockets, File root) {
        try {
            readHead(client.getInputStream());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) sockets.createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            String path = readHead(secure.getInputStream()).split(" ")[1];
            File file = new File(root, path);
            OutputStream out = secure.getOutputStream();
            if (file.isFile()) {
                out.write(("HTTP/1.1 200 OK\r\nLast-Modified: " + DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC))
                        + "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                Files.copy(file.toPath(), out);
            } else {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
            secure.close();
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads a request's head, byte by byte so that nothing after it is taken, and gives its first line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString("US-ASCII").endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString("US-ASCII").split("\r\n")[0];
    }
}
