package discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the Discord desktop client's IPC socket: answers the handshake with READY and
 * GET_SELECTED_VOICE_CHANNEL from a JSON file that the user writes, {"user": {...}, "channel":
 * {"voice_states": [...]}}, read again for every request; a null or absent channel means not in a
 * call. Any other command gets an error.
 * Run: DiscordIpcServer input.json [socket], the socket by default discord-ipc-0 in java.io.tmpdir.
 */
public final class DiscordIpcServer implements AutoCloseable {
    private final Path socket;
    private final Path input;
    private final ServerSocketChannel server;

    public DiscordIpcServer(Path socket, Path input) throws IOException {
        this.socket = socket;
        this.input = input;
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
    }

    public static void main(String[] args) throws IOException {
        Path socket = args.length > 1 ? Path.of(args[1]) : Path.of(System.getProperty("java.io.tmpdir"), "discord-ipc-0");
        DiscordIpcServer server = new DiscordIpcServer(socket, Path.of(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Listening on " + socket + ", answering from " + args[0]);
        server.serve();
    }

    public void serve() {
        while (server.isOpen()) {
            try (SocketChannel client = server.accept()) {
                while (true) {
                    answer(client);
                }
            } catch (IOException | RuntimeException ignored) {
                // The client hung up or sent what this can't read; a closed server ends the loop.
            }
        }
    }

    private void answer(SocketChannel client) throws IOException {
        ByteBuffer header = read(client, 8);
        int op = header.getInt();
        JsonObject request = JsonParser.parseString(StandardCharsets.UTF_8.decode(read(client, header.getInt())).toString()).getAsJsonObject();
        JsonObject file = JsonParser.parseString(Files.readString(input)).getAsJsonObject();
        // The handshake's client_id is never checked, and GET_SELECTED_VOICE_CHANNEL is answered
        // with no AUTHORIZE or AUTHENTICATE step first, while AUTHORIZE itself gets the ERROR
        // reply; the Discord client rejects an unknown application and answers that command only
        // once the connection is authenticated.
        String cmd = op == 0 ? "DISPATCH" : request.has("cmd") ? request.get("cmd").getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        reply.add("nonce", request.get("nonce"));
        JsonObject data = new JsonObject();
        if (op == 0) {
            reply.addProperty("evt", "READY");
            // Here the READY data carries only the user, whereas the Discord client's READY data
            // also carries v and config.
            data.add("user", file.get("user"));
            reply.add("data", data);
        } else if ("GET_SELECTED_VOICE_CHANNEL".equals(cmd)) {
            reply.add("data", file.get("channel"));
        } else {
            reply.addProperty("evt", "ERROR");
            data.addProperty("message", "Unknown command " + cmd);
            reply.add("data", data);
        }
        byte[] payload = reply.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(1).putInt(payload.length).put(payload).flip();
        while (frame.hasRemaining()) {
            client.write(frame);
        }
    }

    private static ByteBuffer read(SocketChannel client, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (client.read(buffer) < 0) {
                throw new IOException("closed");
            }
        }
        return buffer.flip();
    }

    @Override
    public void close() {
        try {
            server.close();
            Files.deleteIfExists(socket);
        } catch (IOException ignored) {
        }
    }
}
