/*
 * Sends an HTTP GET and hands back the reply body as one string. Both calls share the httpConn
 * field, so each UploadModuleInitializeGET must be followed by finish before the next request
 * starts. A failed open leaves the field null, which finish turns into a null result.
 */
package com.weather.live.LiveWeather.fileuploadingoperation;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request at a time: UploadModuleInitializeGET opens a GET, finish reads its reply.
 */
public class FileOperation {

    Context context;
    HttpURLConnection httpConn;

    public FileOperation(Context context) {
        this.context = context;
    }

    public void UploadModuleInitializeGET(String requestURL) {
        try {
            // Opening does not contact the server yet; the request goes out when finish asks for
            // the input stream.
            httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
            httpConn.setRequestMethod("GET");
        } catch (Exception e) {
            Log.e("FileOperation", e.toString());
            httpConn = null;
        }
    }

    /**
     * Returns the whole reply body, or null when the request failed.
     */
    public String finish() {
        if (httpConn == null) {
            return null;
        }
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line body is joined without them.
                response.append(line);
            }
            return response.toString();
        } catch (Exception e) {
            Log.e("FileOperation", e.toString());
            return null;
        } finally {
            httpConn.disconnect();
        }
    }
}
