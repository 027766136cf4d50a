package com.zalrotia.toudh.service;

import android.content.Context;
import android.util.Base64;

import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.manager.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Blocking HTTP calls to the backend and the stream providers; run them off the UI thread. Each
 * returns the reply body, or null when the request fails. When the system property toudh.server
 * is set, every request goes to that server instead, with the path and query it was given.
 */
public class HttpRequester {
    public static final String SERVER_PROPERTY = "toudh.server";
    private static final int TIMEOUT = 15000;

    public String postForm(String url, List<NameValuePair> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            return null;
        }
        return request(url, body.toString());
    }

    /** Posts talachua and the installed versionCode to the encoded backend address. */
    public String postWithVersion(String encodedUrl) {
        int version = 0;
        try {
            Context context = AppController.getContext();
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("talachua", "101vn"));
        params.add(new BasicNameValuePair("version", String.valueOf(version)));
        return postForm(decodeEndpoint(encodedUrl), params);
    }

    public String postWithTalachua(String url) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("talachua", "101vn"));
        return postForm(url, params);
    }

    public String sendPostRequest(String url) {
        return request(url, "");
    }

    public String sendGet(String url) {
        return request(url, null);
    }

    /** A GET whose reply only matters as a report that the link was asked for. */
    public String pingUrl(String url) {
        return sendGet(url);
    }

    /** The HTV channel list; its only source is the server of the toudh.server setting. */
    public String fetchChannelList() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? null : sendGet(server);
    }

    /** A GET when body is null, else a form POST of body. */
    private String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String target(String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        URL given = new URL(url);
        return server + given.getFile();
    }

    //Decode endpoint 3 times
    public String decodeEndpoint(String str) {
        Logger.logError("sendPostRequest_FIRST", str);
        String decodedURL = str;
        for (int i = 0; i < 3; i++) {
            String encodedURL = new String(Base64.decode(decodedURL, Base64.DEFAULT));
            Logger.logError("sendPostRequest_" + i, encodedURL);
            decodedURL = encodedURL;
        }
        Logger.logError("sendPostRequest_AFTER", decodedURL);
        return decodedURL;
    }
}
