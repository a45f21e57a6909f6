package stubs.server;

import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.ExchangeProtocol;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.FindUserResult;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.LoginRespond;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote-assistance signal server (it commands other machines, so it is not
 * rebuilt): it takes a client's login, answers whether a user is online, and relays a client's
 * messages to the user they are addressed to. Nothing more.
 *
 * Frames are [short type][int length][body]. Type 255 carries an ExchangeProtocol (login 0,
 * heartbeat 2, find user 3, ping 176; answers: login 1, find result 4). Type 254 is a relay:
 * [int id length][destination account][short data type][int length][data], delivered to the
 * destination as a frame of the data type.
 */
public class SignalServer {

    private final ServerSocket serverSocket;
    private final Map<String, Client> online = new ConcurrentHashMap<String, Client>();

    public SignalServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "signal-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isOnline(String accountId) {
        return online.containsKey(accountId);
    }

    public void close() throws IOException {
        serverSocket.close();
        for (Client client : online.values()) {
            client.close();
        }
        online.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Client client = new Client(serverSocket.accept());
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        client.readLoop();
                    }
                }, "signal-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Client {
        private final Socket socket;
        private final DataOutputStream out;
        private String accountId;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    short type = in.readShort();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    if (type == 255) {
                        onProtocol(ExchangeProtocol.parseFrom(body));
                    } else if (type == 254) {
                        onRelay(body);
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        private void onProtocol(ExchangeProtocol protocol) throws IOException {
            switch (protocol.getType()) {
                case 0:
                    accountId = protocol.getLoginInfo().getAccountId();
                    Client previous = online.put(accountId, this);
                    if (previous != null && previous != this) {
                        previous.close();
                    }
                    send(255, answer(protocol, 1).setLoginRespond(
                            LoginRespond.newBuilder().setResult(1).setDescription("ok")).build().toByteArray());
                    break;
                case 3:
                    String wanted = protocol.getFindUser().getAccountId();
                    send(255, answer(protocol, 4).setFindUserResult(FindUserResult.newBuilder()
                            .setAccountId(wanted).setResult(online.containsKey(wanted) ? 1 : 0))
                            .build().toByteArray());
                    break;
                default:
                    break;
            }
        }

        private ExchangeProtocol.Builder answer(ExchangeProtocol request, int type) {
            return ExchangeProtocol.newBuilder().setType(type).setId(request.getId())
                    .setVersion(1).setTimeStamp(System.currentTimeMillis());
        }

        private void onRelay(byte[] body) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            byte[] dst = new byte[in.readInt()];
            in.readFully(dst);
            short dataType = in.readShort();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            Client target = online.get(new String(dst, "UTF-8"));
            if (target != null) {
                target.send(dataType, data);
            }
        }

        synchronized void send(int type, byte[] data) throws IOException {
            out.writeShort(type);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        void close() {
            if (accountId != null) {
                online.remove(accountId, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
