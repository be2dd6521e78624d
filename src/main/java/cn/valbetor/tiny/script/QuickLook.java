package cn.valbetor.tiny.script;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QuickLook {
    private V8Function success;
    private V8Function error;
    private TinyContext tinyContext;
    private V8 v8;
    /**
     * Used only to reach the script executor that runs the callbacks.
     */
    private TmlDocument documen;
    private String type;
    private String path;
    private String MIME;
    /**
     * Set by fileIsExists and read by openFile, so the two must run in that order.
     */
    private File file;
    private final static String TAG="QuickLook";
    public QuickLook(TinyContext tinyContext, TmlDocument documen, V8 v8) {
        this.tinyContext = tinyContext;
        this.v8 = v8;
        this.documen = documen;
    }
    /**
     * 判断本地是否存在该文件
     */
    public boolean fileIsExists(String path){
        String SDPATH= Environment.getExternalStorageDirectory().getAbsolutePath();
        try{
            if(path.startsWith("file:///")){
                String url=path.replace("file:///","");
                String packPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+tinyContext.context.getPackageName();
                String sPath = packPath + "/" + url;
                file = new File(sPath);
                if (!file.exists()) {
                    // The asset docs/a.pdf is copied to the resolved location, and the exists
                    // check below confirms the copy worked.
                    copyAssetF(url,packPath);
                }
            }else if(path.startsWith("local:///storage/emulated/0/")){
                file=new File(path.replace("local://",""));
            }else if(path.startsWith("/")){
                if(path.startsWith("/storage/emulated/0")){
                    file=new File(path);
                }else {
                    file=new File(SDPATH+path);
                }
            }else{
                file=new File(SDPATH+"/"+path);
            }
            TinyLog.e(TAG, "fileIsExists: " + file.toString());
            if(file.exists()){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }
    /**
     * 将assets中的文件复制到指定目录
     */
    private void copyAssetF(String assetsPath, String newPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Creates the target root and any subfolders named in the asset path, then copies the
            // asset in 1 KB chunks. Errors are printed rather than thrown, so callers detect
            // failure only by checking whether the file exists.
            File v8File = new File(newPath);
            if (!v8File.exists()) {
                v8File.mkdirs();
            }
            String newFileName = newPath + "/" + assetsPath;
            File file = new File(newFileName);
            file.getParentFile().mkdirs();
            in = tinyContext.context.getAssets().open(assetsPath);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int line = 0;
            while ((line = in.read(buffer)) != -1) {
                out.write(buffer, 0, line);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据文件类型设置MIME，判断是否支持该类型
     */
    public boolean fileIsOpen(String fileType){
        // Matching is exact and case-sensitive, so "PDF" is unsupported. An unknown type leaves
        // MIME null.
        switch (fileType) {
            case "txt":
                MIME = "text/plain";
                break;
            case "docx":
            case "dot":
            case "doc":
                MIME = "application/msword";
                break;
            case "pdf":
                MIME = "application/pdf";
                break;
            case "jpg":
            case "jpeg":
                MIME = "image/jpeg";
                break;
            case "ppt":
            case "pptx":
                MIME = "application/mspowerpoint";
                break;
            case "xlsx":
            case "xls":
                MIME = "application/msexcel";
                break;
            default:
                MIME = null;
                break;
        }
        if(MIME==null){
            return false;
        }else{
            return true;
        }
    }

    public String init(V8Object init,String... params){
        // Clears the callbacks left over from an earlier open call.
        this.success=null;
        this.error=null;
        return null;
    }

    /**
     * 执行回调
     */
    private void doCall(V8Function onRunCall,V8Array params) {
        // A missing callback is skipped silently; for example, a failure with no error function
        // reports nothing.
        if(onRunCall!=null){
            documen.getScriptExecutor().call(onRunCall,params);
        }
    }

    /**
     * 跳转系统应用打开文件
     */
    private boolean openFile(File file){
        // Starting an activity from a context that is not an Activity requires the new-task flag.
        Intent intent = new Intent();
        //开启一个新Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置Action行为
        intent.setAction(Intent.ACTION_VIEW);
        //版本验证
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and later this lets the viewer read the URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A null URI makes openFile return false without starting anything.
        Uri uri = AndPermission.getFileUri(tinyContext.context, file);
        if (uri != null) {
            intent.setDataAndType(uri, MIME);
            try {
                tinyContext.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public void open(V8Object success, V8Object options){
        // The first argument carries the callbacks and the second carries path and type. twin
        // gives separate handles that this method releases itself.
        V8Object params=success.twin();
        if(params.contains("success")){
            this.success=(V8Function)params.get("success");
        }
        if(params.contains("error")){
            this.error=(V8Function)params.get("error");
        }
        // Holds the message for option errors; later stages use resultArray.
        V8Array array=new V8Array(v8);
        if(options!=null){
            V8Object parmsOption=options.twin();
            if(parmsOption.contains("path")){
                this.path=parmsOption.get("path").toString();
            }else{
                array.push("缺少路径字段 path");
                doCall(error,array);
                parmsOption.release();
                params.release();
                return;
            }
            if(parmsOption.contains("type")){
                this.type=parmsOption.get("type").toString();
            }else{
                array.push("缺少文件类型字段type");
                doCall(error,array);
                parmsOption.release();
                params.release();
                return;
            }
            parmsOption.release();
            V8Array resultArray=new V8Array(v8);
            // Existence is checked before the type, so a missing file with an unsupported type
            // reports the missing file.
            if(!fileIsExists(path)){
                resultArray.push("该路径下不存在待打开文件");
                doCall(error,resultArray);
                resultArray.release();
                return;
            }
            if(!fileIsOpen(type)){
                resultArray.push("不支持该文件类型");
                doCall(error,resultArray);
                resultArray.release();
                return;
            }
           if(openFile(file)){
                resultArray.push("文件打开成功");
                doCall(this.success,resultArray);
            }else{
                resultArray.push("该路径下不存在待打开文件");
                doCall(error,resultArray);
            }
            resultArray.release();
        }else{
            array.push("未配置options");
            doCall(this.error,array);
        }
        array.release();
        params.release();
    }

}
