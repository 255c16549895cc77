/*
 * Static helpers that make one blocking HTTP request, a GET, a form-style POST or a JSON POST, and
 * return the response body. Line breaks in the body are removed. Errors are thrown to the caller.
 */
package it.obderix.sealux.protocol;

import it.obderix.sealux.utils.unicode.EncoderUTF8;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class SimpleHttpURLConnection {
    public static String sendGet(String url) throws Exception {

    	// The URL is rewritten by EncoderUTF8 before it is parsed, so callers pass it unescaped.
    	url = EncoderUTF8.stringByAddingPercentEscapesUsingEncoding(url);
       URL obj = new URL(url);
       
          HttpURLConnection con = (HttpURLConnection) obj.openConnection();

          // optional default is GET
          con.setRequestMethod("GET");   
         
          // Reading the response code sends the request. An error status then makes getInputStream
          // below throw an IOException.
          con.getResponseCode();
          con.getResponseMessage();
        
          BufferedReader in = new BufferedReader(
                  new InputStreamReader(con.getInputStream()));
          String inputLine;
          StringBuffer response = new StringBuffer();

          while ((inputLine = in.readLine()) != null) {
              // Lines are appended with no separator, so "a\nb" comes back as "ab".
              response.append(inputLine);
          }
          in.close();
          con.disconnect();
          return response.toString();
    }
 
    
    /**
     * Sends the params as "key=value" pairs joined by '&', for example {a=1, b=2} gives "a=1&b=2".
     * Pair order follows HashMap iteration, and neither keys nor values are encoded.
     */
    public static String sendPost(String url,HashMap<String, String> params) throws Exception {

        URL obj = new URL(url);
           HttpURLConnection con = (HttpURLConnection) obj.openConnection();
           con.setRequestMethod("POST");
           con.setDoOutput(true);
           OutputStream output = con.getOutputStream();

           int iter = params.keySet().size();
           int cur = 0;
           StringBuffer post_string = new StringBuffer();
           for (String key: params.keySet()) {
        	   String val = params.get(key);
        	   post_string.append(key).append("=").append(val);
        	   cur++;
        	   // Counting the pairs written stops an '&' from being added after the last pair. An
        	   // empty map sends an empty body.
        	   if (cur != iter)
        		   post_string.append("&");
           }
           // getBytes() uses the platform default charset.
           output.write(post_string.toString().getBytes());

           con.getResponseCode();
           con.getResponseMessage();
         
           BufferedReader in = new BufferedReader(
                   new InputStreamReader(con.getInputStream()));
           String inputLine;
           StringBuffer response = new StringBuffer();

           while ((inputLine = in.readLine()) != null) {
               response.append(inputLine);
           }
           in.close();
           con.disconnect();
           return response.toString();

    }

    /**
     * Sends the JSON text of the object as the POST body and returns the response with its line
     * breaks removed. No Content-Type header is set.
     */
    public static String sendPost(String url, JSONObject json) throws Exception {

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        OutputStream output = con.getOutputStream();

        output.write(json.toString().getBytes());

        con.getResponseCode();
        con.getResponseMessage();

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        con.disconnect();
        return response.toString();

    }

}
