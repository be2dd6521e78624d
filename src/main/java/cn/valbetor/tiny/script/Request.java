/*
 * Turns a script options object into one asynchronous HTTP request and hands it to
 * TinyContext.asynchRequest. send reads each known key from a twin of the argument into fields. It
 * then converts data to a string (kept as is, or serialised to JSON from an array or object) and
 * wraps a single file path into a one-element V8Array. Finally it optionally URL-encodes the query
 * values, parses the URL and passes everything on. Keys missing from the options keep the values
 * held in the fields, which init resets to defaults. Any exception in send is printed and that
 * request is not made.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
    private String method;
    private String url;
    private V8Function success;
    private V8Function error;
    private V8Function transferred;

    private String data;
    private V8Array file;
    /**
     * -1 means no timeout was given; send overwrites it only when the options contain "timeout".
     */
    private int timeout = -1;
    /**
     * init replaces this map, so only headers added after init and before send reach
     * asynchRequest.
     */
    public HashMap<String,String> headers = new HashMap<String,String>();
    private V8Object options;

    private boolean replaceCookies = true;  // 是否用接口返回的 cookies 替换本地保存的 cookies

    private String ssl;



    private TinyContext tinyContext;
    private TmlDocument document;

    public Request( TinyContext tinyContext, TmlDocument document)
    {
        this.tinyContext = tinyContext;
        this.document = document;
    }

    public void addHeader(String key, String value)
    {
        headers.put(key,value);
    }

    /**
     * Resets every field to its default; the worker and args are not read.
     */
    public void init(V8Object worker, String... args) {
        success = null;
        error = null;
        transferred = null;
        method = null;
        url = null;
        data = null;
        file = null;
        timeout = -1;

        headers = new HashMap<String,String>();

        options = null;

        replaceCookies = true;

        ssl = null;
    }

    public void send(V8Object worker) {

        // twin gives a second handle to the same script object, so it can be released at the end
        // without touching the caller's handle.
        V8Object params = worker.twin();
        try
        {

            // The value goes through its string form, so anything that does not print as a plain
            // integer throws and the catch below drops the request.
            if (params.contains("timeout"))  timeout = Integer.parseInt(params.get("timeout").toString());
            if (params.contains("method")) method = params.getString("method");
            if (params.contains("url")) url = params.getString("url");
            if (params.contains("data"))
            {
                Object dataObject = params.get("data");
                // A string is sent verbatim, e.g. "a=1&b=2" stays "a=1&b=2".
                if (dataObject instanceof String) data = params.getString("data");
                else if (dataObject instanceof V8Array)
                {
                    V8Array v8Array = (V8Array)dataObject;
                    // Arrays become Java lists and are serialised, e.g. [1,"x"] gives [1,"x"].
                    List objs = V8ObjectUtils.toList(v8Array);
                    data = new JSONArray(objs).toString();
                }
                else if (dataObject instanceof V8Object)
                {

                    // Reached only for non-array objects, because V8Array extends V8Object and is
                    // tested first; e.g. {k:1} gives {"k":1}.
                    Map mapFiles = V8ObjectUtils.toMap((V8Object)dataObject);
                    data = new JSONObject(mapFiles).toString();
                }
                // Releases the handle from get for arrays and objects alike; strings hold no
                // handle.
                if (dataObject instanceof V8Object) ((V8Object)dataObject).release();

            }

            if (params.contains("file"))
            {
                Object fileObject = params.get("file");
                if (fileObject instanceof String)
                {
                    // A single path is wrapped so that file is either null or a V8Array when
                    // passed on.
                    file = new V8Array(params.getRuntime());
                    file.push(fileObject.toString());


                }
                else if (fileObject instanceof V8Array)
                {
                    // This handle is kept, not released, because asynchRequest receives it.
                    file = (V8Array)fileObject;
                }

            }

            // Callbacks are kept as handles and passed on; a value that is not a function fails
            // the cast and the request is dropped.
            if (params.contains("success")) success = (V8Function)params.get("success");
            if (params.contains("error")) error = (V8Function)params.get("error");
            if (params.contains("transferred")) transferred = (V8Function)params.get("transferred");
            if (params.contains("options")) options = params.getObject("options");
            if (params.contains("replaceCookies")) replaceCookies = params.getBoolean("replaceCookies");
            if (params.contains("ssl")) ssl = params.getString("ssl");

            // Only the query is rewritten; everything up to and including the first "?" is kept.
            if(TinyConfig.ENCODE_URL && url.contains("?"))
            {
                int index = url.indexOf("?");
                String end = url.substring(index+1,url.length());

                String split = "&";
                // Example: "a?x=1 2&y" splits into "x=1 2" and "y"; the first value is encoded to
                // "1+2" and "y" is kept, giving "a?x=1+2&y".
                String[] aaStr = end.split(split);

                int size = aaStr.length;
                String result="";
                for(int i=0;i<size;i++)
                {
                    String stritem = aaStr[i];
                    int item = stritem.indexOf("=");
                    // A pair without "=" is kept as written.
                    if (item < 0)
                    {
                        result += stritem + "&";
                        continue;
                    }
                    String endItem = stritem.substring(item+1,stritem.length());
                    // Form encoding: spaces become "+", and an "=" after the first one in a pair
                    // becomes %3D, e.g. "k=b=c" gives "k=b%3Dc".
                    endItem = URLEncoder.encode(endItem,"UTF-8");
                    endItem = stritem.substring(0,item) + "=" + endItem + "&";
                    result += endItem;

                }
                // 去掉结尾&
                if(result.endsWith("&"))
                {
                    result = result.substring(0,result.length()-1);
                }
                url = url.substring(0,index+1)+result;
            }

            // A URL that URI cannot parse throws URISyntaxException, so no request is sent.
            URI uri = new URI(url);

            tinyContext.asynchRequest(document, method, uri, headers, data, file, timeout, success,error,transferred, options, replaceCookies, ssl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both success and failure because the catch does not rethrow.
        params.release();
    }
}
