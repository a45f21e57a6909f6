package com.zalnolio.a2a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnolio.a2a.sdk.A2ASDK;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopRequestRespond;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopSignalProtocol;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.ExchangeProtocol;
import com.zalnolio.signal.protobuf.ZalnolioSignalProtos.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

/** A2ASDK's session against the signal server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {

    private StubServers servers;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = new StubServers();
    }

    @After
    public void tearDown() throws Exception {
        A2ASDK.getInstance().release();
        servers.stop();
    }

    private StartCallback recorder() {
        return new StartCallback() {
            @Override public void onSuccess() { events.add("success"); }
            @Override public void onFailed() { events.add("failed"); }
            @Override public void onDisconnected() { events.add("disconnected"); }
            @Override public void onAlreadyStart() { events.add("already"); }
        };
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("expected " + event + " in " + events, events.contains(event));
    }

    private void startAs(String account, String url) {
        A2ASDK.getInstance().init(RuntimeEnvironment.getApplication(), "app-1", "key-1", "acct-1", url, true);
        A2ASDK.getInstance().start(account, account, recorder());
    }

    @Test
    public void startLogsInAndASecondStartIsAlreadyStarted() throws Exception {
        startAs("alice", servers.getA2AUrl());
        await("success");
        assertTrue(A2ASDK.getInstance().isStart());
        assertTrue(servers.getSignalServer().isOnline("alice"));

        A2ASDK.getInstance().start("alice", "alice", recorder());
        await("already");
    }

    @Test
    public void stopTakesTheUserOfflineAndStartLogsInAgain() throws Exception {
        startAs("alice", servers.getA2AUrl());
        await("success");
        A2ASDK.getInstance().stop();
        for (int i = 0; i < 100 && servers.getSignalServer().isOnline("alice"); i++) {
            Thread.sleep(25);
        }
        assertTrue(!servers.getSignalServer().isOnline("alice"));
        events.clear();
        A2ASDK.getInstance().start("alice", "alice", recorder());
        await("success");
        assertTrue(servers.getSignalServer().isOnline("alice"));
    }

    @Test
    public void startWithTheServerDownFails() throws Exception {
        String url = servers.getA2AUrl();
        servers.stop();
        startAs("alice", url);
        await("failed");
        assertTrue(!A2ASDK.getInstance().isStart());
        servers = new StubServers();
    }

    @Test
    public void desktopRequestReachesTheOtherUserAndItsAnswerConnects() throws Exception {
        startAs("alice", servers.getA2AUrl());
        await("success");
        RawClient bob = new RawClient(servers.getSignalServer().getPort(), "bob");
        DesktopService desktop = A2ASDK.getInstance().getDesktopService();
        desktop.setDesktopListener(new DesktopListenerRecorder());

        desktop.startRequest("bob", DesktopService.DesktopRequestMode.OFFER_HELP, false);

        DesktopSignalProtocol request = bob.readDesktop();
        assertEquals(161, request.getType());
        assertEquals("alice", request.getFromId());
        assertEquals("bob", request.getToId());
        DesktopSignalProtocol userInfo = bob.readDesktop();
        assertEquals(176, userInfo.getType());
        assertEquals("alice", userInfo.getUserInfo().getAccountId());

        bob.relay("alice", DesktopSignalProtocol.newBuilder().setVersion(1).setType(164)
                .setFromId("bob").setToId("alice").setFromGuid("bob-device").setToGuid(request.getFromGuid())
                .setId(request.getId()).setSessionId(request.getSessionId())
                .setRequestRespond(DesktopRequestRespond.newBuilder().setResult(6)).build());
        await("success:APP");
        assertTrue(desktop.isInService());
        bob.close();
    }

    private class DesktopListenerRecorder implements DesktopService.DesktopListener {
        @Override public void onRequestAuth(UserData caller, DesktopService.DesktopRequestMode mode) { events.add("auth:" + caller.accountId); }
        @Override public void onForceRequest(UserData caller, DesktopService.DesktopRequestMode mode) { events.add("force:" + caller.accountId); }
        @Override public void onRespondTimeout() { events.add("timeout"); }
        @Override public void onRequestSuccess(DesktopEventMode mode) { events.add("success:" + mode); }
        @Override public void onRequestFailed(DesktopRequestFailed failed) { events.add("failed:" + failed); }
        @Override public void onExit() { events.add("exit"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
    }

    /** A plain protobuf client of the signal server, playing the other user. */
    public static class RawClient {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;

        public RawClient(int port, String account) throws Exception {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            send(255, ExchangeProtocol.newBuilder().setType(0).setId("login").setVersion(1)
                    .setLoginInfo(LoginInfo.newBuilder().setAccountId(account)).build().toByteArray());
            assertEquals(1, ExchangeProtocol.parseFrom(readFrame(255)).getLoginRespond().getResult());
        }

        void send(int type, byte[] data) throws Exception {
            out.writeShort(type);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        public byte[] readFrame(int wanted) throws Exception {
            while (true) {
                int type = in.readShort();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == wanted) {
                    return data;
                }
            }
        }

        public DesktopSignalProtocol readDesktop() throws Exception {
            return DesktopSignalProtocol.parseFrom(readFrame(1935));
        }

        public void relay(String to, DesktopSignalProtocol protocol) throws Exception {
            relay(to, 1935, protocol.toByteArray());
        }

        public void relay(String to, int type, byte[] data) throws Exception {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream frame = new DataOutputStream(body);
            byte[] dst = to.getBytes("UTF-8");
            frame.writeInt(dst.length);
            frame.write(dst);
            frame.writeShort(type);
            frame.writeInt(data.length);
            frame.write(data);
            send(254, body.toByteArray());
        }

        public void close() throws Exception {
            socket.close();
        }
    }
}
