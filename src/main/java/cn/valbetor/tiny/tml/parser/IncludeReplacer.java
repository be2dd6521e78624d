/*
 * Expands self-closed include elements in TML text by loading the file each one names and splicing
 * that content in place of the element. replace repeatedly calls checkInclude, which finds the
 * first "<include" and points the shared chars and pos at the current text. It then calls
 * doReplace, which scans the element, reads its url attribute through attrName and attrValue, and
 * loads the file from assets or over HTTP depending on the constructor's base url. Each pass
 * rescans from the start, so includes inside loaded content are expanded too.
 */
package cn.valbetor.tiny.tml.parser;

import android.content.Context;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IncludeReplacer {

    public static final char EOF = Character.MAX_VALUE;

    public static int lineCount = 1;

    private char[] chars;
    List<Include> list = new ArrayList<>();
    private boolean isEnd = false;
    private int pos = 0;
    private boolean comment = false;
    private String url = null;
    private Context context;
    private Reader reader;

    public IncludeReplacer(String content, Context context, String url) throws Exception {
        this.context = context;
        this.url = url;
        // Entities are decoded before expansion in the same way Tokenizer decodes them, so
        // "&apos;" becomes a double quote.
        chars = content.replaceAll("&amp;", "&").replaceAll("&apos;", "\"").replaceAll("&gt;", ">").toCharArray();

    }

    /**
     * 属性名字。暂时不考虑外层为单引号， 属性值中含有双引号的情况
     *
     * @throws Exception
     */
    private void attrName(long start, Include include) throws Exception {
        // Only a name ending in "url" has its value read, so "dataurl" also matches. For any other
        // name the scan stops at '=', and doReplace then walks over that value itself.
        StringBuilder sb = new StringBuilder();
        for (; ; ) {
            char c = getChar();
            if (EOF == c) {
                break; // error
            } else if ('=' == c) {
                if (sb.toString().endsWith("url")) {
                    attrValue(start, include);
                    break;
                } else {
                    break;
                }
            } else if ('>' == c) {
                ungetChar();// 消费>
                break;
            } else if ('/' == c) {// 如果是空标签<view/>
                c = getChar();
                if ('>' == c) {// end tag
                    ungetChar(); // 消费/ >
                    ungetChar();
                    break;
                }
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Stores a double-quoted value as the include url; spaces before the opening quote are skipped
     * and other characters there are kept. At end of input the partial value is stored.
     */
    private void attrValue(long start, Include include) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean prefix = true;
        for (; ; ) {
            char c = getChar();
            if (EOF == c) {
                break;// error
            } else if (' ' == c && prefix) {
                continue;
            } else if ('"' == c && prefix) {
                prefix = false;
                continue;
            } else if ('"' == c && !prefix) {// 属性处理结束
                break;
            }
            sb.append(c);
        }
        include.setUrl(sb.toString());
    }

    /**
     * Must run before each doReplace: it replaces chars with value and sets pos to the first
     * "<include", or to -1 when none remains.
     */
    private boolean checkInclude(String value) {
        boolean hasInclude = false;
        int startInclude = value.indexOf("<include");
        if (startInclude != -1) {
            hasInclude = true;
        }
        pos = startInclude;
        chars = value.toCharArray();
        return hasInclude;
    }

    /**
     * Scans from pos until "/>", setting the end just past '>', and throws if the input ends
     * first. Each space starts an attribute read.
     */
    private String doReplace() throws Exception {
        Include include = new Include();
        include.setStart(pos);
        for (; ; ) {
            char c = getChar();
            if (c == EOF) {
                throw new Exception("include element is not self-closed");
            }
            if (c == '/') {
                if (getChar() == '>') {
                    include.setEnd(pos);
                    break;
                }
                continue;
            } else if (c == ' ') {
                attrName(pos, include);
            }
        }
        // includeText spans the whole element from '<' to '>'; String.replace below swaps every
        // identical element in one pass.
        String contentString = new String(chars);
        String includeText = contentString.substring(include.getStart(), include.getEnd());
        String includePath = include.getUrl();
        String replaceUri = "";
        if (!url.contains("http:") && !url.contains("https:")) {
            String urlPath = includePath.indexOf("file:///") < 0 ? "file:///" + includePath : includePath;
            urlPath = urlPath.replace("///", "//" + url + "/");
            replaceUri = executeFile(new URI(urlPath));
        } else {
            TinyLog.e("TAG", "doReplace: " + url);
            // Only the path of the include url is appended to the base, with a '/' added when
            // missing, so "x/a.tml" becomes the base plus "/x/a.tml"; scheme, host and query are
            // dropped.
            URI uri = new URI(includePath);
            String path = uri.getPath();
            replaceUri = requesetFile(new URL(url + (path.startsWith("/") ? path : "/" + path)));
        }

        // A null result from requesetFile makes this call throw NullPointerException.
        contentString = contentString.replace(includeText, replaceUri);
        return contentString;
    }

    /**
     * Builds the asset name from the authority and raw path, without a leading '/'. The text
     * before the first '.' is the file name and the next part is the suffix, so a name with no '.'
     * throws ArrayIndexOutOfBoundsException. png and jpg names get NetClientConfig.resStuff
     * inserted before the suffix. The bytes are decoded as UTF-8.
     */
    private String executeFile(URI uri) throws Exception {
        String uriPath = "";
        if (uri.getAuthority() != null) {
            uriPath = uri.getAuthority() + uri.getRawPath();
        } else {
            uriPath = uri.getRawPath();
        }

        if (uriPath.startsWith("/")) {
            uriPath = uriPath.substring(1);
        }
        String fileName = uriPath.split("\\.")[0];
        String suffixName = uriPath.split("\\.")[1];
        String fullName = "";
        if (suffixName.equals("png") || suffixName.equals("jpg")) {
            fullName = fileName + NetClientConfig.resStuff + "." + suffixName;
        } else {
            fullName = uriPath;
        }
        BufferedInputStream bis = new BufferedInputStream(context.getResources().getAssets().open(fullName));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        while ((len = bis.read(b, 0, b.length)) != -1) {
            bos.write(b, 0, len);
        }
        byte[] byteArray = bos.toByteArray();
        bis.close();
        return new String(byteArray, "utf-8");
    }

    /**
     * 获取字符
     *
     * @return
     * @throws Exception
     */
    private char getChar() throws Exception {
        char c;
        if (pos < 0 || pos >= chars.length) {
            c = EOF;
        } else
            c = chars[pos];
        pos++;
        return c;
    }

    /**
     * 撤销一个
     *
     * @throws Exception
     */
    private void ungetChar() throws Exception {
        ungetChar(1);
    }

    /**
     * 多撤销几个
     *
     * @param n
     * @throws Exception
     */
    private void ungetChar(int n) throws Exception {
        if (pos - n <= 0)
            pos = 0;
        else
            pos = pos - n;
    }

    /**
     * Returns the entity-decoded content with every include expanded.
     */
    public String replace() throws Exception {
        String content = new String(chars);
        while (checkInclude(content)) {
            content = doReplace();
        }
        return content;
    }


    /**
     * 网络获取文本文件
     *
     * @param url
     * @return
     */
    public String requesetFile(URL url) {
        // Returns null on any status other than 200 or on an exception. Only a 5000 ms connect
        // timeout is set. The body is read byte by byte and decoded with the platform default
        // charset, unlike the UTF-8 asset path.
        String content = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            //四:使用connection来获取下载的文件
            connection.connect();
            if (connection.getResponseCode() != 200) {
                TinyLog.i("TAG_GET", "Get方式请求失败");
                return content;
            }
            inputStream = connection.getInputStream();
            bos = new ByteArrayOutputStream();
            int i = -1;
            while ((i = inputStream.read()) != -1) {
                bos.write(i);
            }
            //将输出流bos中的内容转为字符串
            content = bos.toString();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //进行流的关闭
                if (bos != null)
                    bos.close();
                TinyLog.e("TAG", "requesetFile:关闭1");
                if (inputStream != null)
                    inputStream.close();
                TinyLog.e("TAG", "requesetFile:关闭2");
                if (connection != null)
                    connection.disconnect();
                TinyLog.e("TAG", "requesetFile:关闭3");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;

    }
}
