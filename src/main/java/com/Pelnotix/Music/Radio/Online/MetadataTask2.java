package com.Pelnotix.Music.Radio.Online;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches http://host:port/7.html of a live stream and parses the SHOUTcast status line
 * "current,status,peak,max,unique,bitrate,song" into an ItemResult.
 * Error codes: -1 the page is no status line, -3 the server answered with an HTTP error (both mean
 * "this URL has no status page"), -2 the server could not be reached (try again later).
 */
final class MetadataTask2 extends AsyncTask<String, Void, ItemResult> implements TrackInfoTask {

    private final TrackLoadListener listener;
    private String url;
    private int errorCode;

    MetadataTask2(TrackLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ItemResult doInBackground(String... urls) {
        url = urls[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            // The status page is requested over plain http on the stream's host and port, whatever
            // the stream's own scheme and path. A stream URL without a port gives -1, which means
            // the default http port.
            connection = (HttpURLConnection) new URL("http", stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast v1 serves the page only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 means "no status page" (-3), not "unreachable".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = -3;
                return null;
            }
            ItemResult result = parse(read(connection.getInputStream()));
            if (result == null) {
                errorCode = -1;
            }
            return result;
        } catch (IOException e) {
            errorCode = -2;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** AsyncTask calls this only if the task was not cancelled. */
    @Override
    protected void onPostExecute(ItemResult result) {
        // An error is reported first. onLoaded is still called, with an empty ItemResult in place
        // of null.
        if (errorCode != 0) {
            listener.onError(url, errorCode);
        }
        listener.onLoaded(result != null ? result : ItemResult.empty());
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The body's text split at the first six commas (the song may hold commas); null if malformed. */
    private static ItemResult parse(String page) {
        int start = page.indexOf("<body>");
        int end = page.indexOf("</body>");
        // A missing tag, or "</body>" before "<body>", counts as malformed.
        if (start < 0 || end < start) {
            return null;
        }
        // The limit of 7 keeps the song's commas: "5,1,9,32,4,128,A, B" gives the song "A, B".
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length != 7) {
            return null;
        }
        try {
            // Only the six counts are trimmed; the song text is kept as sent.
            return new ItemResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
