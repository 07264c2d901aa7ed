/*
 * Sends HTTP GET and POST requests over java.net connections. GET builds the URL from a
 * destination and a query string and collects the response body into a StringBuffer. POST streams
 * a Reader as the request body and copies the response into a Writer, both through pipe. One
 * mutable cookie buffer is both sent as the Cookie header and overwritten with the Set-Cookie
 * values, so reusing the same buffer carries cookies from one POST to the next.
 */
package s.f.util.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import s.f.util.Utils;

/**
 * Permite enviar solicitudes HTTP.
 */
public class HTTPRequestSender {
  
  /**
   * Sends no Cookie header.
   */
  public static StringBuffer sendGetRequest( String destination, String queryString ){
    return sendGetRequest( destination, queryString, null );
  }

  public static StringBuffer sendGetRequest( String destination, String queryString, String cookies ){
    StringBuffer result = null;
    if ( destination.startsWith("http://") ){
      try {
        String urlStr = destination;
        // The query string is appended as given after "?", with no encoding; a null or empty
        // string adds nothing.
        if ( queryString != null && queryString.length() > 0 ) urlStr += "?" + queryString;
        URL url = new URL( urlStr );
        URLConnection conn = url.openConnection();
        if ( Utils.isParameterValid(cookies) ) conn.setRequestProperty("Cookie", cookies);

        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        result = new StringBuffer();
        
        // readLine drops line terminators, so a body "a\nb" comes back as "ab".
        while ((line = rd.readLine()) != null) {
          result.append(line);
        }
        
        rd.close();
        
      } catch ( Exception e ){
        e.printStackTrace();
      }
    }    
    
    return result;
  }

  public static void sendPostRequest( Reader data, URL destination,
                                      String contentType, String charsetEnconding, Writer output ) throws IOException {
    // A fresh empty buffer means no Cookie header is sent and any cookies received are discarded
    // with it.
    sendPostRequest(data, destination, new StringBuffer(), contentType, charsetEnconding, output);
  }

  public static void sendPostRequest( Reader data, URL destination, StringBuffer cookies, 
                                      String contentType, String charsetEnconding, Writer output ) throws IOException {
    HttpURLConnection urlc = null;
    try {
     
        urlc = (HttpURLConnection) destination.openConnection();
        try {
            urlc.setRequestMethod("POST");
        } catch (ProtocolException e) {
            throw new IOException("Error de protocolo HTTP. No se puede enviar por POST.");
        }

        urlc.setDoOutput(true);
        urlc.setDoInput(true);
        urlc.setUseCaches(false);
        urlc.setAllowUserInteraction(false);
        if (contentType == null) {
            urlc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        } else {
            urlc.setRequestProperty("Content-type", contentType);
        }
        // The cookie buffer must not be null; an empty buffer skips the header.
        if ( cookies.length() > 0 ) urlc.setRequestProperty("Cookie", cookies.toString());

        //Stream
        OutputStream out = urlc.getOutputStream();

        try {
            // A null charset falls back to ISO-8859-1 for encoding the request body.
            Writer writer = new OutputStreamWriter(out, charsetEnconding != null ? charsetEnconding : "ISO-8859-1");
            pipe(data, writer);
            writer.close();
        } catch (IOException e) {
            throw new IOException("Error al enviar los datos por POST");
        } finally {
            if (out != null) {
                out.close();
            }
        }

        //Input
        InputStream in = urlc.getInputStream();
        // Received cookies replace the buffer contents, joined by "; ". For example, headers "a=1"
        // and "b=2" give "a=1; b=2", with any cookie attributes kept as sent.
        if ( urlc.getHeaderFields().containsKey("Set-Cookie") ){
          cookies.delete(0,cookies.length());
          Iterator it = ((List) urlc.getHeaderFields().get("Set-Cookie")).iterator();
          while( it.hasNext() ){
            cookies.append(it.next());
            if( it.hasNext() ) cookies.append("; ");
          }
        }
        
        try {
            // The response is decoded with the platform default charset, not with
            // charsetEnconding.
            Reader reader = new InputStreamReader(in);
            pipe(reader, output);
            reader.close();
        } catch (IOException e) {
            throw new IOException("Error al leer la respuesta del servidor");
        } finally {
            if (in != null) {
                in.close();
            }
        }

    } catch (IOException e) {
        // Any IOException from the inner blocks is replaced here, so callers only see this
        // connection message.
        throw new IOException("No se puede conectar a " + destination + ". ");
    } finally {
        if (urlc != null) {
            urlc.disconnect();
        }
    }
  }

  private static void pipe( Reader reader, Writer writer ) throws IOException {
    char[] buf = new char[1024];
    int read = 0;
    // read returns -1 only at end of stream, so the loop ends only when the reader is exhausted.
    while ((read = reader.read(buf)) >= 0) {
        writer.write(buf, 0, read);
    }
    // Flushing makes the copied characters reach the destination before the caller closes or reads
    // it.
    writer.flush();
  }  
}
