/*
 * Sends one fixed JSON request by HTTP POST to a given URL and returns the response text, or null
 * on any failure. Only the destination comes from the caller: the body is always TMP_BODY, sent as
 * application/json with one-second timeouts.
 */
package it.obderix.sealux.protocol;

import it.obderix.sealux.ArcaApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPConsoleBMSClient {

    private static Logger Log = LoggerFactory.getLogger(HTTPConsoleBMSClient.class.getSimpleName());
    private static void DEBUG(String s) {if (ArcaApp.ENABLE_LOGS_PROTOCOL) Log.debug(s);}
    private static void ERROR(String s) {
        Log.error(s);
    }
    private static void ERROR(String s, Throwable e)  {
        Log.error(s, e);
    }

    /**
     * Request body with handshake 1, numseq 0, type 0 and a single command of cmd_type 21,
     * subcmd_type 1 for the "em" plugin.
     */
    static final String TMP_BODY = "{\n" +
            "\"handshake\": 1,\n" +
            "\"numseq\": 0,\n" +
            "\"type\": 0,\n" +
            "\"commands\": [\n" +
            "{ \"cmd_type\": 21, \"subcmd_type\": 1, \"plugin\": \"em\", \"command\": \"rule_inst_list\" }\n" +
            "]\n" +
            "}";

    public static String post(String url) {
        HttpURLConnection con = null;
        try {
            DEBUG("Start post");
            URL myurl = new URL(url);
            con = (HttpURLConnection) myurl.openConnection();

            // Timeouts (request options)
            con.setReadTimeout(1000);
            con.setConnectTimeout(1000);

            con.setRequestMethod("POST");

            con.setRequestProperty("Content-Type", "application/json");

            con.setDoOutput(true);

            byte[] body = TMP_BODY.getBytes("UTF-8");


            OutputStream os = con.getOutputStream();
            os.write(body);
            // The request body must be written and closed before getInputStream is called, because
            // that call sends the request and waits for the response.
            os.close();

            InputStream in = con.getInputStream();

            BufferedReader rd = new BufferedReader(new InputStreamReader(in));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                // Each line of the response ends with '\r' rather than its original terminator, so
                // "a\nb" comes back as "a\rb\r".
                sb.append(line).append('\r');
            }
            rd.close();
            DEBUG("End post");
            return sb.toString();

        } catch (Exception e) {
            ERROR("Error while doing POST request", e);
        } finally {
            // The connection is released whether the request succeeded or failed.
            if (con != null)
                con.disconnect();
        }
        return null;
    }
}
