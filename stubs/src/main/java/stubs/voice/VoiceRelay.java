package stubs.voice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the views app's voice server (the party's call). It carries no audio: it keeps who
 * is in which channel, their mute state, and relays channel control messages (chat and party
 * control) to the other clients of the channel. The stand-in native library (stubs/src/main/c/
 * voice-lib.c) talks to it with the line protocol described there. The back-end's stand-in
 * (stubs.views.ApiStub) sends the party owner's moderation on a connection of its own, with no
 * HELLO: "KICK channel name reason" and "SERVERMUTE channel name 0/1", and an event's change as
 * "EVENT channel name json": the control message goes to the channel's others as if the member
 * "name" (who made the change) sent it. It closes that connection once the lines are done, so the
 * back-end's changes reach the channel in their order. Listens on 127.0.0.1, port
 * from the system property "voice.port" (default 64738, the port the app uses).
 */
public class VoiceRelay implements AutoCloseable {

    static class Client {
        final Socket socket;
        final int session;
        int channel;
        String name;
        boolean muted;
        boolean serverMuted;

        Client(Socket socket, int session) {
            this.socket = socket;
            this.session = session;
        }

        synchronized void send(String... fields) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((String.join("\t", fields) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        String mutedFlag() {
            return muted || serverMuted ? "1" : "0";
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final ServerSocket server;
    private final List<Client> clients = new ArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();

    public VoiceRelay(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "voice-relay");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Client client = new Client(socket, sessions.incrementAndGet());
                Thread t = new Thread(() -> serve(client), "voice-client-" + client.session);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client client) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (client.name == null && f.length == 4 && (f[0].equals("KICK") || f[0].equals("SERVERMUTE") || f[0].equals("EVENT"))) {
                    // the back-end's lines: KICK channel name reason, SERVERMUTE channel name 0/1, EVENT channel name json
                    if (f[0].equals("KICK")) kick(Integer.parseInt(f[1]), f[2], f[3]);
                    else if (f[0].equals("EVENT")) eventChanged(Integer.parseInt(f[1]), f[2], f[3]);
                    else serverMute(Integer.parseInt(f[1]), f[2], "1".equals(f[3]));
                    continue;
                }
                switch (f[0]) {
                    case "HELLO":
                        if (!join(client, Integer.parseInt(f[1]), f[2])) return;
                        break;
                    case "MUTE":
                        // the others see the member muted; the member gets its state back too, where "muted"
                        // means muted by the server (the app then offers no unmute), which a self-mute is not
                        client.muted = "1".equals(f[1]);
                        broadcast(client.channel, client, "USER", "" + client.session, client.name, client.mutedFlag());
                        client.send("USER", "" + client.session, client.name, client.serverMuted ? "1" : "0");
                        break;
                    case "CTRL":
                        broadcast(client.channel, client, "CTRL", client.name, f[1]);
                        break;
                    case "BYE":
                        return;
                    default:
                        break;
                }
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            leave(client);
        }
    }

    private boolean join(Client client, int channel, String name) {
        List<Client> others;
        synchronized (clients) {
            for (Client c : clients) {
                if (c.channel == channel && c.name.equals(name)) {
                    client.send("REJECT", "rejected: Username already in use");
                    return false;
                }
            }
            client.channel = channel;
            client.name = name;
            others = inChannel(channel, null);
            clients.add(client);
        }
        client.send("WELCOME", "" + client.session);
        client.send("USER", "" + client.session, name, client.mutedFlag());
        for (Client c : others) {
            client.send("USER", "" + c.session, c.name, c.mutedFlag());
            c.send("USER", "" + client.session, name, client.mutedFlag());
        }
        return true;
    }

    private void leave(Client client) {
        boolean removed;
        synchronized (clients) {
            removed = clients.remove(client);
        }
        client.close();
        if (removed) broadcast(client.channel, null, "GONE", "" + client.session);
    }

    /** Ends a member's link with a reason the app shows, e.g. "kicked: You have been kicked from the party." */
    public void kick(int channel, String name, String reason) {
        for (Client c : inChannel(channel, null)) {
            if (c.name.equals(name)) {
                c.send("KICK", reason);
                leave(c);
            }
        }
    }

    /** The server's mute of a member (the party owner's), shown to the channel with the member's own. */
    public void serverMute(int channel, String name, boolean mute) {
        for (Client c : inChannel(channel, null)) {
            if (c.name.equals(name)) {
                c.serverMuted = mute;
                broadcast(channel, null, "USER", "" + c.session, c.name, c.mutedFlag());
            }
        }
    }

    /** An event's change (a control message) to the channel's members but the one who made it. */
    public void eventChanged(int channel, String name, String json) {
        for (Client c : inChannel(channel, null)) {
            if (!c.name.equals(name)) c.send("CTRL", name, json);
        }
    }

    private List<Client> inChannel(int channel, Client except) {
        List<Client> result = new ArrayList<>();
        synchronized (clients) {
            for (Client c : clients) {
                if (c.channel == channel && c != except) result.add(c);
            }
        }
        return result;
    }

    private void broadcast(int channel, Client except, String... fields) {
        for (Client c : inChannel(channel, except)) c.send(fields);
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Client c : clients) c.close();
            clients.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        new VoiceRelay(Integer.getInteger("voice.port", 64738));
        System.out.println("voice relay on 127.0.0.1:" + Integer.getInteger("voice.port", 64738));
        Thread.currentThread().join();
    }
}
