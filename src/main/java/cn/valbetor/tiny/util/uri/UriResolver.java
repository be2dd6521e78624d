package cn.valbetor.tiny.util.uri;

import android.content.Context;

import java.io.File;
import java.net.URI;

public class UriResolver {

    /**
     * 解析URI，优先返回本地 assets 目录中已存在的文件
     *
     * @param baseUri     基准URI，可为空
     * @param relativeUri 待解析的URI
     * @return 解析后的URI，解析失败时返回null
     */
    public static URI resolve(Context context, URI baseUri, URI relativeUri) {

        String baseFolder = context.getExternalFilesDir("Documents") + "/assets/";
        String relativeSrc = relativeUri.toString().replace("file:///", "").replace("file:/", "");
        // Splits at the last slash only, so "a/b/c.png" gives folder "a/b" and name "c.png".
        if (relativeSrc.indexOf("/") > -1) {
            baseFolder += relativeSrc.substring(0, relativeSrc.lastIndexOf("/"));
            relativeSrc = relativeSrc.substring(relativeSrc.lastIndexOf("/") + 1);
        }
        File file = new File(baseFolder, relativeSrc);
        if (file.exists()) {
            return file.toURI();
        }

        if (null == baseUri) {
            return relativeUri;
        }

        try {
            return baseUri.resolve(relativeUri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
