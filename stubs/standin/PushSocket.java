// Stand-in dash cam for tests and tries: a device is not rebuilt; this is its notification
// socket, which pushes each event to every connected app as one write, spaced apart.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

class PushSocket {

    /** Gap after each event, so the app's reader never finds two events in one read. */
    private static final long GAP_MS = 200;

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final Thread acceptor;
    private volatile boolean open = true;

    PushSocket(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        acceptor = CameraStandIn.daemon("standin-push-accept", this::accept);
        CameraStandIn.daemon("standin-push-send", this::send);
    }

    private void accept() {
        while (open) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                // Whatever the app writes (the Mstar greeting) is read and dropped.
                CameraStandIn.daemon("standin-push-read", () -> drain(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void drain(Socket socket) {
        try (InputStream in = socket.getInputStream()) {
            byte[] buf = new byte[256];
            while (in.read(buf) >= 0) {
                // the app's message needs no answer
            }
        } catch (IOException ignored) {
        }
        clients.remove(socket);
    }

    void push(String message) {
        queue.add(message);
    }

    private void send() {
        try {
            while (open) {
                byte[] bytes = queue.take().getBytes(StandardCharsets.UTF_8);
                for (Socket socket : clients) {
                    try {
                        socket.getOutputStream().write(bytes);
                        socket.getOutputStream().flush();
                    } catch (IOException e) {
                        clients.remove(socket);
                    }
                }
                Thread.sleep(GAP_MS);
            }
        } catch (InterruptedException ignored) {
        }
    }

    void close() {
        open = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : clients) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        queue.add("");
        CameraStandIn.await(acceptor);
    }
}
