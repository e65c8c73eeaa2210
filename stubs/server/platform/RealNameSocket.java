/*
 * Stand-in for the platform's real-name push channel: a Java-WebSocket server on 127.0.0.1:9502
 * (stubs/hosts points api.gamecenter.example here). A client connects as /realname?uid=<login uid>;
 * a user who is not verified while the game forces real names is told so at once, and tests push
 * further messages to a user.
 */
package platform;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RealNameSocket extends WebSocketServer {
    private final PlatformServer platform;
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public RealNameSocket(PlatformServer platform) {
        super(new InetSocketAddress("127.0.0.1", 9502));
        this.platform = platform;
        setReuseAddr(true);
    }

    public RealNameSocket startAndWait() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return this;
    }

    public boolean connected(String uid) {
        return clients.containsKey(uid);
    }

    /** Sends a message of a type to a connected user. */
    public void push(String uid, String type) {
        clients.get(uid).send(PlatformServer.json("type", type, "uid", uid));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String uid = handshake.getResourceDescriptor().replaceAll(".*uid=", "");
        clients.put(uid, conn);
        PlatformServer.User user = platform.userByUid(uid);
        if (user != null && user.idCard == null && "1".equals(platform.verify)) {
            conn.send(PlatformServer.json("type", "needRealName", "uid", uid));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.values().remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
