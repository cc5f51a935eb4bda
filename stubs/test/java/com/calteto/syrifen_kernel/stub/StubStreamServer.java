/*
 * Serves loopback HTTP by hand on a daemon cached thread pool. One thread accepts connections;
 * each connection gets its own thread, which reads the request line and headers, records the
 * target and routes by path prefix. /live streams an endless WAV whose header claims the maximum
 * size; it sends a 5 s burst, then paces to real time, with ICY blocks every 8000 body bytes whose
 * title number comes from the time elapsed since start. /podcast builds each byte from the header
 * or the looping tone by its offset, so any byte range can be served. stop closes the listener and
 * all open clients, then interrupts the workers.
 */
package com.calteto.syrifen_kernel.stub;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the stations' stream servers (SHOUTcast/Icecast), on 127.0.0.1 and a free port.
 * <ul>
 * <li>{@code /live…} (any path starting so, query allowed): an endless WAV stream (8 kHz mono
 * 16-bit PCM, a 440 Hz tone): a 5 s burst, then real time. A request with
 * {@code Icy-MetaData: 1} gets {@code icy-metaint: 8000} and a metadata block after every 8000
 * audio bytes: {@code StreamTitle='Artist N - Song N';StreamUrl='<this server>/art/N.png';},
 * N = 1 + elapsed time / title period.</li>
 * <li>{@code /podcast…}: a finite WAV episode of {@link #PODCAST_SECONDS} s with byte ranges
 * (seeking), no ICY metadata; {@code seconds=N} in the query makes it N s long, {@code paced}
 * sends it like a live server: a 5 s burst, then real time.</li>
 * <li>{@code /art/N.png}: a small PNG.</li>
 * <li>anything else, e.g. {@link #MISSING_PATH}: 404 (an unreachable stream).</li>
 * </ul>
 */
public class StubStreamServer {

    public static final String LIVE_PATH = "/live";
    public static final String PODCAST_PATH = "/podcast/episode.wav";
    public static final String MISSING_PATH = "/missing";
    public static final int META_INTERVAL = 8000;
    public static final int SAMPLE_RATE = 8000;
    public static final int BYTE_RATE = SAMPLE_RATE * 2;
    public static final int PODCAST_SECONDS = 120;
    private static final int HEADER_SIZE = 44;
    private static final int BURST_BYTES = BYTE_RATE * 5;
    private static final byte[] TONE = tone();

    private final Set<Socket> mClients = ConcurrentHashMap.newKeySet();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private volatile long mTitlePeriodMs = 5000;
    private volatile long mStartedAt;
    private ServerSocket mServerSocket;
    private ExecutorService mExecutor;

    public static String titleFor(int n) {
        return "Artist " + n + " - Song " + n;
    }

    public synchronized StubStreamServer start() throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-stream");
            thread.setDaemon(true);
            return thread;
        });
        mStartedAt = System.currentTimeMillis();
        final ServerSocket serverSocket = mServerSocket;
        mExecutor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    mClients.add(socket);
                    mExecutor.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + path;
    }

    public synchronized void stop() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket socket : mClients) {
            closeQuietly(socket);
        }
        mClients.clear();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    /** How long each title lasts (default 5 s). */
    public void setTitlePeriodMs(long titlePeriodMs) {
        mTitlePeriodMs = titlePeriodMs;
    }

    /** N of the title streamed now. */
    public int currentTitleNumber() {
        return 1 + (int) ((System.currentTimeMillis() - mStartedAt) / mTitlePeriodMs);
    }

    /** Request targets (path and query) in the order they came. */
    public List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            // The method in the request line is ignored, so a HEAD request gets the full body too.
            // A server following HTTP sends only the headers for HEAD.
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            mRequests.add(target);
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            if (path.startsWith(LIVE_PATH)) {
                serveLive(out, "1".equals(headers.get("icy-metadata")));
            } else if (path.startsWith("/podcast")) {
                servePodcast(out, headers.get("range"), target);
            } else if (path.startsWith("/art/") && path.endsWith(".png")) {
                serveArt(out, path);
            } else {
                byte[] body = "Not Found".getBytes(StandardCharsets.US_ASCII);
                writeHead(out, "404 Not Found", "text/plain", "Content-Length: " + body.length + "\r\n");
                out.write(body);
                out.flush();
            }
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            mClients.remove(socket);
            closeQuietly(socket);
        }
    }

    private void serveLive(OutputStream out, boolean icy) throws IOException {
        String extra = "icy-name: Stub Radio\r\nCache-Control: no-cache\r\n" + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "");
        writeHead(out, "200 OK", "audio/wav", extra);
        // The metadata interval counts every body byte, the WAV header included.
        int[] untilMeta = {META_INTERVAL};
        writeAudio(out, icy, untilMeta, wavHeader(0xFFFFFFFFL), 0, HEADER_SIZE);
        long sent = 0;
        long begin = System.currentTimeMillis();
        int slice = BYTE_RATE / 4;
        while (!Thread.currentThread().isInterrupted()) {
            writeAudio(out, icy, untilMeta, TONE, (int) (sent % TONE.length), slice);
            out.flush();
            sent += slice;
            long due = (sent - BURST_BYTES) * 1000 / BYTE_RATE - (System.currentTimeMillis() - begin);
            if (due > 0) {
                try {
                    Thread.sleep(due);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void writeAudio(OutputStream out, boolean icy, int[] untilMeta, byte[] bytes, int offset, int length) throws IOException {
        while (length > 0) {
            int count = icy ? Math.min(length, untilMeta[0]) : length;
            out.write(bytes, offset, count);
            offset += count;
            length -= count;
            if (icy) {
                untilMeta[0] -= count;
                if (untilMeta[0] == 0) {
                    out.write(metadataBlock());
                    untilMeta[0] = META_INTERVAL;
                }
            }
        }
    }

    private void servePodcast(OutputStream out, String range, String target) throws IOException {
        boolean paced = target.contains("paced");
        Matcher seconds = Pattern.compile("[?&]seconds=(\\d+)").matcher(target);
        long total = HEADER_SIZE + (seconds.find() ? Long.parseLong(seconds.group(1)) : PODCAST_SECONDS) * BYTE_RATE;
        long start = 0;
        long end = total - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1].trim()));
            }
        }
        if (start > end) {
            writeHead(out, "416 Range Not Satisfiable", "text/plain", "Content-Range: bytes */" + total + "\r\nContent-Length: 0\r\n");
            out.flush();
            return;
        }
        String extra = "Accept-Ranges: bytes\r\nContent-Length: " + (end - start + 1) + "\r\n"
                + (range != null ? "Content-Range: bytes " + start + "-" + end + "/" + total + "\r\n" : "");
        writeHead(out, range != null ? "206 Partial Content" : "200 OK", "audio/wav", extra);
        byte[] header = wavHeader(total - HEADER_SIZE);
        byte[] buffer = new byte[8192];
        long position = start;
        long begin = System.currentTimeMillis();
        while (position <= end && !Thread.currentThread().isInterrupted()) {
            int count = (int) Math.min(buffer.length, end - position + 1);
            for (int i = 0; i < count; i++) {
                long at = position + i;
                buffer[i] = at < HEADER_SIZE ? header[(int) at] : TONE[(int) ((at - HEADER_SIZE) % TONE.length)];
            }
            out.write(buffer, 0, count);
            position += count;
            long due = paced ? (position - start - BURST_BYTES) * 1000 / BYTE_RATE - (System.currentTimeMillis() - begin) : 0;
            if (due > 0) {
                out.flush();
                try {
                    Thread.sleep(due);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        out.flush();
    }

    private void serveArt(OutputStream out, String path) throws IOException {
        int n;
        try {
            n = Integer.parseInt(path.substring(5, path.length() - 4));
        } catch (NumberFormatException e) {
            n = 0;
        }
        byte[] png = png(8, (n * 60) & 0xff, (n * 110) & 0xff, (n * 170) & 0xff);
        writeHead(out, "200 OK", "image/png", "Content-Length: " + png.length + "\r\n");
        out.write(png);
        out.flush();
    }

    private byte[] metadataBlock() {
        int n = currentTitleNumber();
        String text = "StreamTitle='" + titleFor(n) + "';StreamUrl='" + url("/art/" + n + ".png") + "';";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    private static void writeHead(OutputStream out, String status, String contentType, String extraHeaders) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\n" + extraHeaders + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] wavHeader(long dataSize) {
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, dataSize == 0xFFFFFFFFL ? 0xFFFFFFFFL : dataSize + 36);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, 1);
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, BYTE_RATE);
        putShort(header, 32, 2);
        putShort(header, 34, 16);
        putAscii(header, 36, "data");
        putInt(header, 40, dataSize);
        return header;
    }

    /** One second of a 440 Hz tone: a whole number of periods, so it loops cleanly. */
    private static byte[] tone() {
        byte[] bytes = new byte[BYTE_RATE];
        for (int i = 0; i < SAMPLE_RATE; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
            putShort(bytes, i * 2, sample);
        }
        return bytes;
    }

    private static byte[] png(int size, int r, int g, int b) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        byte[] ihdr = new byte[13];
        putIntBigEndian(ihdr, 0, size);
        putIntBigEndian(ihdr, 4, size);
        ihdr[8] = 8;
        ihdr[9] = 2;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        pngChunk(png, "IHDR", ihdr);
        pngChunk(png, "IDAT", compressed.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putIntBigEndian(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putIntBigEndian(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int length = line.length();
                return length > 0 && line.charAt(length - 1) == '\r' ? line.substring(0, length - 1) : line.toString();
            }
            line.append((char) c);
        }
        return line.length() > 0 ? line.toString() : null;
    }

    private static void putAscii(byte[] bytes, int at, String text) {
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, bytes, at, ascii.length);
    }

    private static void putInt(byte[] bytes, int at, long value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
        bytes[at + 2] = (byte) (value >> 16);
        bytes[at + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }

    private static void putIntBigEndian(byte[] bytes, int at, int value) {
        bytes[at] = (byte) (value >> 24);
        bytes[at + 1] = (byte) (value >> 16);
        bytes[at + 2] = (byte) (value >> 8);
        bytes[at + 3] = (byte) value;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
