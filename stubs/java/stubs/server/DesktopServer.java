package stubs.server;

import com.zalnolio.protobuf.dp.DataProtos.DataLoginRespond;
import com.zalnolio.protobuf.dp.DataProtos.DataProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the desktop data server that a desktop session's two ends connect to at the
 * address the server config gives. Frames are [int length][DataProtocol]. A login (type 1) joins
 * the connection to its session id and is answered with type 2 (result 1, success); every other
 * frame goes to the session's other connections as it came.
 */
public class DesktopServer {

    private final ServerSocket serverSocket;
    private final ConcurrentHashMap<String, List<Connection>> sessions = new ConcurrentHashMap<String, List<Connection>>();

    public DesktopServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Connection connection = new Connection(serverSocket.accept());
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connection.readLoop();
                            }
                        }, "desktop-server-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "desktop-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
        for (List<Connection> connections : sessions.values()) {
            for (Connection connection : connections) {
                connection.close();
            }
        }
        sessions.clear();
    }

    private class Connection {
        private final Socket socket;
        private final DataOutputStream out;
        private String sessionId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    DataProtocol packet = DataProtocol.parseFrom(frame);
                    if (packet.getType() == 1) {
                        sessionId = packet.getSessionId();
                        List<Connection> joined = new CopyOnWriteArrayList<Connection>();
                        List<Connection> existing = sessions.putIfAbsent(sessionId, joined);
                        (existing == null ? joined : existing).add(this);
                        send(DataProtocol.newBuilder().setVersion(1).setType(2).setId(packet.getId())
                                .setSessionId(sessionId).setLoginRespond(DataLoginRespond.newBuilder().setResult(1))
                                .build().toByteArray());
                    } else if (sessionId != null) {
                        for (Connection other : sessions.get(sessionId)) {
                            if (other != this) {
                                other.send(frame);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(byte[] frame) {
            try {
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (sessionId != null && sessions.containsKey(sessionId)) {
                sessions.get(sessionId).remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
