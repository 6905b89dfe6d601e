package com.Pelnotix.Music.Radio.Online;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the stations' SHOUTcast servers and web hosts, which can't be reached here. It listens
 * on loopback at {@link #PORT}, the port in the station data (res/values/radioN_tracks.xml), and serves:
 * <ul>
 * <li>{@code /7.html}: the SHOUTcast v1 status line {@code current,status,peak,max,unique,bitrate,song},
 * computed from the listeners connected now and so far and the song on air;</li>
 * <li>{@code /RadioN/live}: the live stream, audio bytes for as long as the listener stays (at most
 * {@link #STREAM_SECONDS});</li>
 * <li>{@code /RadioN/NAME.wav}: a remote file, a short tone;</li>
 * <li>{@code /RadioN/playlist.m3u}: the station's playlist that the playlist manager expands: its live
 * stream and two remote files.</li>
 * </ul>
 * The audio is generated: 8 kHz, 8-bit mono PCM WAV tones.
 */
public class StationServer {
    public static final int PORT = 8000;
    static final int MAX_LISTENERS = 32;
    static final int STREAM_SECONDS = 30;
    static final int SONG_SECONDS = 20;
    static final int SAMPLE_RATE = 8000;
    static final String[] SONGS = { "The Loopbacks - Localhost Blues", "Port 8000 - Stand In", "Null Route - Quiet Air" };

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final long startTime = System.currentTimeMillis();
    private final Map<String, Integer> listeners = new HashMap<String, Integer>();
    private int peakListeners;

    private StationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static StationServer start() throws IOException {
        StationServer station = new StationServer();
        station.server.start();
        return station;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The song on air: the songs take turns, SONG_SECONDS each, from the server's start. */
    String currentSong() {
        return SONGS[(int) ((System.currentTimeMillis() - startTime) / 1000 / SONG_SECONDS % SONGS.length)];
    }

    synchronized String statusLine() {
        int current = 0;
        for (int n : listeners.values()) {
            current += n;
        }
        int unique = 0;
        for (int n : listeners.values()) {
            unique += n > 0 ? 1 : 0;
        }
        // The status field is always 1 (stream up) in this stub, whereas a SHOUTcast server
        // reports 0 while no source is connected. MAX_LISTENERS is only reported here: stream()
        // never turns a listener away.
        return current + ",1," + peakListeners + "," + MAX_LISTENERS + "," + unique + "," + (SAMPLE_RATE * 8 / 1000) + "," + currentSong();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        try {
            if (path.equals("/7.html")) {
                send(exchange, 200, "text/html", ("<html><body>" + statusLine() + "</body></html>").getBytes("UTF-8"));
            } else if (parts.length == 2 && parts[1].equals("live")) {
                stream(exchange, parts[0]);
            } else if (parts.length == 2 && parts[1].endsWith(".wav")) {
                send(exchange, 200, "audio/wav", wav(440 + parts[1].length() * 20, SAMPLE_RATE / 2, false));
            } else if (parts.length == 2 && parts[1].equals("playlist.m3u")) {
                String base = "http://127.0.0.1:" + PORT + "/" + parts[0] + "/";
                String m3u = "#EXTM3U\n#EXTINF:-1," + parts[0] + " live\n" + base + "live\n"
                    + "#EXTINF:1," + parts[0] + " jingle\n" + base + "jingle.wav\n"
                    + "#EXTINF:1," + parts[0] + " news\n" + base + "news.wav\n";
                send(exchange, 200, "audio/x-mpegurl", m3u.getBytes("UTF-8"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private void stream(HttpExchange exchange, String station) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            Integer n = listeners.get(address);
            listeners.put(address, n == null ? 1 : n + 1);
            int current = 0;
            for (int count : listeners.values()) {
                current += count;
            }
            peakListeners = Math.max(peakListeners, current);
        }
        try {
            exchange.getResponseHeaders().set("icy-name", station);
            exchange.getResponseHeaders().set("icy-br", String.valueOf(SAMPLE_RATE * 8 / 1000));
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(wav(330, 0, true));
            byte[] second = wav(330, SAMPLE_RATE, false);
            // The stream ends after STREAM_SECONDS in this stub, unlike a live SHOUTcast stream,
            // which runs until the listener disconnects.
            for (int i = 0; i < STREAM_SECONDS; i++) {
                out.write(second, 44, second.length - 44);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException e) {
            // the listener went away
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                listeners.put(address, listeners.get(address) - 1);
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** A WAV file of a sine tone; an open-ended header (for a stream) when streaming. */
    static byte[] wav(int frequency, int samples, boolean streaming) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataSize = streaming ? 0x7ffffff0 : samples;
        writeAscii(out, "RIFF");
        writeInt(out, dataSize + 36);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, SAMPLE_RATE);
        writeInt(out, SAMPLE_RATE);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, dataSize);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, v >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
