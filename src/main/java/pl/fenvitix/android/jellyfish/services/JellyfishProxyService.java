package pl.fenvitix.android.jellyfish.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Locale;

import pl.fenvitix.android.jellyfish.log.AppLog;
import pl.fenvitix.android.mobistat.R;

/**
 * The app's local HTTP proxy on 127.0.0.1 at the "proxyport" preference, else the default port.
 * It relays each request to its destination, marked with the stored CODE in the X-Jellyfish-Code
 * header, and the answer back; CONNECT (HTTPS) is tunnelled unmarked.
 */
public class JellyfishProxyService extends Service implements Runnable {

    private ServerSocket serverSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        int port = getSharedPreferences("AUTH", MODE_PRIVATE).getInt("proxyport",
                getResources().getInteger(R.integer.settings_default_local_proxy_port));
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            new Thread(this, "JellyfishProxy").start();
        } catch (IOException e) {
            AppLog.warn("proxy", "cannot listen on port " + port, e);
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                final Socket client = serverSocket.accept();
                new Thread(() -> relay(client)).start();
            }
        } catch (IOException e) {
            // closed in onDestroy
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = readLine(in).split(" ");
            StringBuilder head = new StringBuilder();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                String name = line.substring(0, Math.max(line.indexOf(':'), 0)).trim().toLowerCase(Locale.US);
                if (!name.equals("connection") && !name.equals("proxy-connection")) {
                    head.append(line).append("\r\n");
                }
            }
            if (request[0].equals("CONNECT")) {
                String[] hostPort = request[1].split(":");
                try (Socket server = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                    pipe(in, c, server);
                }
                return;
            }
            URI uri = new URI(request[1]);
            String code = getSharedPreferences("AUTH", MODE_PRIVATE).getString("CODE", null);
            if (code != null) {
                head.append("X-Jellyfish-Code: ").append(code).append("\r\n");
            }
            String path = (uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            try (Socket server = new Socket(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort())) {
                server.getOutputStream().write((request[0] + " " + path + " " + request[2] + "\r\n" + head
                        + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
                pipe(in, c, server);
            }
        } catch (Exception e) {
            AppLog.warn("proxy", "relay failed", e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    // The rest of the client's input goes to the server on a thread; the server's answer goes back
    // until the server closes.
    private static void pipe(InputStream fromClient, Socket client, Socket server) throws IOException {
        final OutputStream toServer = server.getOutputStream();
        new Thread(() -> copy(fromClient, toServer)).start();
        copy(server.getInputStream(), client.getOutputStream());
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            AppLog.warn("proxy", "close failed", e);
        }
    }
}
