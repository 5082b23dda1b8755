/*
 * Sends a multipart/form-data POST built by hand over HttpURLConnection and blocks until the
 * response body is read. post writes all file parts first, then one part per text field, then the
 * closing delimiter. A response other than 200, or any I/O error, ends in a RuntimeException. The
 * body comes back as one string.
 */
package com.braroria.app.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {
    /* 上传文件至Server的方法 */

    private static final String lineEnd = "\r\n";
    private static final String twoHyphens = "--";
    /**
     * Each part opens with "--" + boundary + CRLF, and the body ends with "--" + boundary + "--".
     * The boundary must not appear inside any part's content.
     */
    private static final String boundary = "****************fD4fH3gL0hK7aI6";
    private static final String multipart_form_data = "multipart/form-data";

    private static void addImageContent(String[] files,
                                        DataOutputStream dos) {

        // Every file goes under the same field name "file", with its own filename. Its bytes are
        // copied raw in 1024-byte chunks and followed by CRLF. A missing file throws
        // FileNotFoundException, which is rethrown as a RuntimeException.
        for(String filePath: files){
            File file = new File(filePath);
            StringBuilder split = new StringBuilder();
            split.append(twoHyphens + boundary + lineEnd);
            split.append("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"" + lineEnd);
            split.append("Content-Type: application/octet-stream" + lineEnd);
            split.append(lineEnd);
            try {
                dos.write(split.toString().getBytes());
                FileInputStream fis = new FileInputStream(file);
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int length = -1;
                while ((length = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                }
                dos.writeBytes(lineEnd);
                fis.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

    private static void addFormField(Map<String, String> params,
                                     DataOutputStream dos) {

        // All fields are built into one string and written in one go, encoded with the platform's
        // default charset by getBytes().
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\""+e.getKey()+"\"" + lineEnd);
            sb.append(lineEnd);
            sb.append(e.getValue() + lineEnd);
        }
        try {
            dos.write(sb.toString().getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    public static String post(String actionUrl, Map<String, String> params, String[] files)
            throws Exception {

        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        BufferedReader br = null;

        try {
            URL uri = new URL(actionUrl);
            conn = (HttpURLConnection) uri.openConnection();
            // Sets only the connect timeout, 120000 ms (two minutes).
            conn.setConnectTimeout(120000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", multipart_form_data
                    + "; boundary=" + boundary);
            conn.connect();

            dos = new DataOutputStream(conn.getOutputStream());

            addImageContent(files,dos);
            addFormField(params, dos);

            // The closing delimiter must come after the last part, or the server cannot find the
            // end of the body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            // Blocks until the server responds. Any code other than HTTP_OK throws.
            int res = conn.getResponseCode();
            if (res != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("请求‘"+ actionUrl +"’失败！");
            }

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            StringBuilder result = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // readLine strips the line endings, so every line gets CRLF back and the result
                // always ends with one.
                result.append(line + lineEnd);
            }

            return result.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The finally block always disconnects. An IOException from closing is thrown from
            // here and replaces any return value or earlier exception.
            if (conn != null)
                conn.disconnect();
            try {
                if (dos != null)
                    dos.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
