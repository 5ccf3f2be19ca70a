/*
 * In-flight messages here are never timed out and requeued, unlike in a real nsqd, which requeues
 * them after its message timeout; here they return to the channel only when their consumer
 * disconnects.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for an NSQ daemon and its lookup service, which cannot be had here; not the real NSQ.
 * nsqd: TCP protocol V2 on loopback (IDENTIFY, SUB, RDY, PUB, FIN, NOP, CLS). A message published to a
 * topic goes to each of its channels and from there to one subscribed consumer with RDY room; a topic
 * with no channel yet keeps its messages until one subscribes; FIN takes a message out of flight, and a
 * consumer that leaves gives its in-flight messages back to the channel.
 * lookup: HTTP GET /lookup?topic=T names this nsqd as the topic's producer.
 */
public class NsqStub {

    private static final int RESPONSE = 0, ERROR = 1, MESSAGE = 2;

    private final ServerSocket server;
    private final HttpServer lookup;
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
    /** topic -> messages kept until its first channel */
    private final Map<String, List<byte[]>> backlog = new HashMap<>();
    /** topic -> channel name -> channel */
    private final Map<String, Map<String, Channel>> topics = new HashMap<>();
    private final List<Client> clients = new ArrayList<>();
    private long nextId;

    public NsqStub(int tcpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName(CoreStub.HOST);
        server = new ServerSocket(tcpPort, 50, loopback);
        lookup = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        // This stub ignores the topic parameter and always names this nsqd. A real nsqlookupd
        // answers an unknown topic with 404 TOPIC_NOT_FOUND and lists more fields per producer.
        lookup.createContext("/lookup", exchange -> {
            byte[] body = ("{\"producers\":[{\"broadcast_address\":\"" + CoreStub.HOST + "\",\"tcp_port\":"
                    + server.getLocalPort() + "}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lookup.start();
        heartbeat.scheduleAtFixedRate(() -> {
            for (Client c : snapshot()) {
                c.frame(RESPONSE, "_heartbeat_".getBytes(StandardCharsets.UTF_8));
            }
        }, 30, 30, TimeUnit.SECONDS);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client c = new Client(server.accept());
                    Thread t = new Thread(c::serve, "nsqd-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "nsqd-accept");
        accept.start();
    }

    public String tcpAddress() {
        return CoreStub.HOST + ":" + server.getLocalPort();
    }

    public String httpAddress() {
        return CoreStub.HOST + ":" + lookup.getAddress().getPort();
    }

    public void stop() {
        heartbeat.shutdownNow();
        lookup.stop(0);
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : snapshot()) {
            c.close();
        }
    }

    /** Messages sent to consumers and not yet finished. */
    public synchronized int inFlight() {
        return topics.values().stream().flatMap(c -> c.values().stream()).mapToInt(c -> c.inFlight.size()).sum();
    }

    private synchronized List<Client> snapshot() {
        return new ArrayList<>(clients);
    }

    private synchronized void publish(String topic, byte[] body) {
        Map<String, Channel> channels = topics.get(topic);
        if (channels == null) {
            backlog.computeIfAbsent(topic, t -> new ArrayList<>()).add(body);
            return;
        }
        for (Channel ch : channels.values()) {
            ch.queue.add(message(body));
            ch.pump();
        }
    }

    private Message message(byte[] body) {
        return new Message(String.format("%016x", nextId++), body);
    }

    private synchronized void subscribe(Client c, String topic, String channel) {
        Channel ch = topics.computeIfAbsent(topic, t -> new HashMap<>()).computeIfAbsent(channel, n -> new Channel());
        List<byte[]> kept = backlog.remove(topic);
        if (kept != null) {
            for (byte[] body : kept) {
                ch.queue.add(message(body));
            }
        }
        c.channel = ch;
        ch.consumers.add(c);
        ch.pump();
    }

    private synchronized void ready(Client c, int count) {
        c.rdy = count;
        if (c.channel != null) {
            c.channel.pump();
        }
    }

    private synchronized boolean finish(Client c, String id) {
        Message m = c.channel == null ? null : c.channel.inFlight.get(id);
        if (m == null || m.owner != c) {
            return false;
        }
        c.channel.inFlight.remove(id);
        c.inFlight--;
        c.channel.pump();
        return true;
    }

    private synchronized void leave(Client c) {
        clients.remove(c);
        Channel ch = c.channel;
        if (ch == null) {
            return;
        }
        ch.consumers.remove(c);
        for (Iterator<Message> it = ch.inFlight.values().iterator(); it.hasNext(); ) {
            Message m = it.next();
            if (m.owner == c) {
                it.remove();
                m.owner = null;
                m.attempts++;
                ch.queue.addFirst(m);
            }
        }
        ch.pump();
    }

    private static final class Message {
        final String id;
        final byte[] body;
        int attempts = 1;
        Client owner;

        Message(String id, byte[] body) {
            this.id = id;
            this.body = body;
        }
    }

    private static final class Channel {
        final Deque<Message> queue = new ArrayDeque<>();
        final List<Client> consumers = new ArrayList<>();
        final Map<String, Message> inFlight = new HashMap<>();

        /** Sends queued messages to consumers with RDY room; called with the stub locked. */
        void pump() {
            for (Client c : consumers) {
                while (!queue.isEmpty() && !c.closing && c.inFlight < c.rdy) {
                    Message m = queue.poll();
                    m.owner = c;
                    inFlight.put(m.id, m);
                    c.inFlight++;
                    byte[] id = m.id.getBytes(StandardCharsets.US_ASCII);
                    byte[] data = new byte[8 + 2 + 16 + m.body.length];
                    java.nio.ByteBuffer.wrap(data).putLong(System.currentTimeMillis() * 1_000_000L)
                            .putShort((short) m.attempts).put(id).put(m.body);
                    c.frame(MESSAGE, data);
                }
            }
        }
    }

    private final class Client {
        final Socket socket;
        DataOutputStream out;
        Channel channel;
        int rdy;
        int inFlight;
        boolean closing;

        Client(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                byte[] magic = new byte[4];
                in.readFully(magic);
                // A wrong magic just closes the socket here, whereas a real nsqd first sends an
                // E_BAD_PROTOCOL error frame.
                if (!"  V2".equals(new String(magic, StandardCharsets.US_ASCII))) {
                    return;
                }
                synchronized (NsqStub.this) {
                    clients.add(this);
                }
                String line;
                while ((line = readLine(in)) != null) {
                    String[] cmd = line.split(" ");
                    switch (cmd[0]) {
                        case "IDENTIFY":
                            body(in);
                            // The IDENTIFY body is ignored and a fixed reply goes back, while a
                            // real nsqd negotiates settings from the client's body and reports
                            // values such as its heartbeat interval and message timeout.
                            ok("{\"version\":\"stub\",\"max_rdy_count\":2500,\"tls_v1\":false,"
                                    + "\"snappy\":false,\"deflate\":false}");
                            break;
                        case "SUB":
                            subscribe(this, cmd[1], cmd[2]);
                            ok("OK");
                            break;
                        case "RDY":
                            // Any count is accepted here, while a real nsqd rejects RDY above its
                            // max_rdy_count with an error.
                            ready(this, Integer.parseInt(cmd[1]));
                            break;
                        case "PUB":
                            publish(cmd[1], body(in));
                            ok("OK");
                            break;
                        case "FIN":
                            if (!finish(this, cmd[1])) {
                                frame(ERROR, ("E_FIN_FAILED FIN " + cmd[1] + " failed").getBytes(StandardCharsets.UTF_8));
                            }
                            break;
                        case "NOP":
                            break;
                        case "CLS":
                            synchronized (NsqStub.this) {
                                closing = true;
                            }
                            ok("CLOSE_WAIT");
                            break;
                        // REQ, TOUCH, MPUB, DPUB and AUTH fall through to E_INVALID in this stub,
                        // while a real nsqd supports them.
                        default:
                            frame(ERROR, ("E_INVALID invalid command " + cmd[0]).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // client gone
            } finally {
                leave(this);
            }
        }

        private String readLine(DataInputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = in.read()) != '\n') {
                if (b < 0) {
                    return null;
                }
                sb.append((char) b);
            }
            return sb.toString().trim();
        }

        private byte[] body(DataInputStream in) throws IOException {
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return body;
        }

        private void ok(String text) {
            frame(RESPONSE, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int type, byte[] data) {
            try {
                out.writeInt(4 + data.length);
                out.writeInt(type);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
