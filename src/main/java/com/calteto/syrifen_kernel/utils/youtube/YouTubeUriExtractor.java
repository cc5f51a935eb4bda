/*
 * Each execute call runs on a shared cached thread pool. It makes a blocking OkHttp request,
 * parses the form-encoded reply and the stream list nested inside it, and then always posts
 * exactly one callback to the main thread, whether or not the request succeeded. The context is
 * used only to reach its main looper. Errors never reach the caller except as null title and
 * streams.
 */
package com.calteto.syrifen_kernel.utils.youtube;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds the stream URLs of a YouTube video from its link (watch?v=, youtu.be/, embed/, shorts/):
 * execute() asks the video info service in the background and hands the streams, keyed by their
 * itag (22: mp4 720p, 18: mp4 360p), to onUrisAvailable on the main thread; null streams when the
 * link has no video id or the service gives none.
 */
public abstract class YouTubeUriExtractor {
    private static final String TAG = "YouTubeUriExtractor";

    /** Points the video info service elsewhere (its scheme, host and port). */
    public static final String SOURCE_PROPERTY = "syrifen.youtube";
    private static final String DEFAULT_SOURCE = "https://www.youtube.com";

    /**
     * The id is the 11 letters, digits, "-" or "_" after youtu.be/, after v= (as the first or any
     * later query parameter), after /embed/ or after /shorts/. The first match in the link wins.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/)([\\w-]{11})");
    /**
     * Cached pool threads are reused or created on demand, so overlapping calls each get a thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler;

    public YouTubeUriExtractor(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

    public void execute(String youtubeLink) {
        EXECUTOR.execute(() -> {
            // A null link is matched as empty text, so it reaches the callback with a null id
            // instead of throwing on the worker thread.
            Matcher matcher = VIDEO_ID.matcher(youtubeLink == null ? "" : youtubeLink);
            String videoId = matcher.find() ? matcher.group(1) : null;
            String title = null;
            SparseArray<YtFile> files = null;
            if (videoId != null) {
                try {
                    Map<String, String> info = fetchInfo(videoId);
                    title = info.get("title");
                    files = streams(info.get("url_encoded_fmt_stream_map"));
                } catch (IOException | NumberFormatException e) {
                    Log.e(TAG, "No streams for " + videoId + ": " + e.getMessage());
                }
            }
            // These are effectively-final copies, because the posted lambda cannot capture the
            // reassigned locals.
            String videoTitle = title;
            SparseArray<YtFile> ytFiles = files;
            mainHandler.post(() -> onUrisAvailable(videoId, videoTitle, ytFiles));
        });
    }

    private static Map<String, String> fetchInfo(String videoId) throws IOException {
        String source = System.getProperty(SOURCE_PROPERTY, DEFAULT_SOURCE);
        Request request = new Request.Builder().url(source + "/get_video_info?video_id=" + videoId).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A failed status or a missing body becomes an IOException, which execute handles like
            // a network error. try-with-resources closes the response either way.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return form(response.body().string());
        }
    }

    /** The streams of the comma-separated list, each itself form-encoded (itag, url). */
    private static SparseArray<YtFile> streams(String list) throws UnsupportedEncodingException {
        if (list == null || list.isEmpty()) {
            return null;
        }
        SparseArray<YtFile> files = new SparseArray<>();
        for (String entry : list.split(",")) {
            Map<String, String> stream = form(entry);
            // Entries lacking an itag or a url are skipped; when an itag repeats, the last entry
            // wins.
            if (stream.get("itag") != null && stream.get("url") != null) {
                files.put(Integer.parseInt(stream.get("itag")), new YtFile(stream.get("url")));
            }
        }
        // An empty result is reported as null, the same as having no list at all.
        return files.size() == 0 ? null : files;
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs that have no '=' or an empty key. Keys and values are
            // URL-decoded, so "title=My+Song" gives "My Song".
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
