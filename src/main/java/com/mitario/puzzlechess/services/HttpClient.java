/*
 * Fetches a resource with an HTTP GET and returns its body as one string, or null on any failure.
 * The path passed in is appended to a base URL that a system property can replace.
 */
package com.mitario.puzzlechess.services;

import com.mitario.puzzlechess.util.Logs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static final String API_BASE_URL = "https://goo.gl/";
    private static final String HTTP_GET = "GET";

    public static String getGamesData(String url){
        // The setting puzzlechess.api.base_url points the app at another server, such as the
        // stand-in on this machine.
        url = System.getProperty("puzzlechess.api.base_url", API_BASE_URL)+url;
        URL urlConn;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            urlConn = new URL(url);
            Logs.logMsg("urlString:"+url);
            connection = (HttpURLConnection)urlConn.openConnection();
            // Waits at most 10 seconds for data and 15 seconds to connect; a timeout lands in the
            // catch and gives a null result.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod(HTTP_GET);
            connection.setDoInput(true);
            connection.connect();

            StringBuffer buffer = new StringBuffer();
            is = connection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // readLine drops line terminators, so lines are joined without separators.
            while ((line = br.readLine()) != null )
            {
                buffer.append(line);
            }

            is.close();
            connection.disconnect();
            return buffer.toString();

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // is or connection may still be null here, and the success path has already closed
            // both; the empty catches absorb the resulting exceptions.
            try {
                is.close();
            } catch (Throwable t) {}
            try {
                connection.disconnect();
            } catch (Throwable t) {}
        }
        return null;
    }
}
