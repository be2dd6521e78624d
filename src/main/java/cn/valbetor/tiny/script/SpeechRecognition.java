/*
 * Runs the platform speech recognizer for scripts and reports the outcome through callbacks. start
 * stores success and error and checks that some activity handles ACTION_RECOGNIZE_SPEECH. It then
 * launches that activity for a result and installs a result listener on Tiny. The listener sends
 * missing or non-Intent data to error with a localised message and passes the top match to
 * success. Each script callback is posted to Tiny's handler rather than called inline; init and
 * stop do nothing.
 */
package cn.valbetor.tiny.script;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.TinyContext;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognition {
    /**
     * Passed with the launch only; onResult does not compare requestCode, so results are not
     * filtered by it.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private V8 v8;

    private TinyContext tinyContext;

    String type;
    V8Function success; // ：Function，调用成功时执行的回调
    V8Function error; // ：Function，调用失败时执行的回调

    public SpeechRecognition(TinyContext tinyContext, V8 v8) {
        this.tinyContext = tinyContext;
        this.v8 = v8;
    }


    private boolean isSupportRecognition()
    {
        // queryIntentActivities lists every activity able to handle the intent; an empty list
        // means no recognizer is available.
        PackageManager pm = tinyContext.getTiny().getContext().getPackageManager();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List <ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        if(list.size() == 0) return false;

        return true;
    }

    public String init(V8Object worker, String... args) {
        return null;
    }

    public boolean isSupport(V8Object worker) {
        return isSupportRecognition();
    }

    public void start(V8Object worker) {
        V8Object successObject = worker.getObject("success");
        // Anything that is not a function leaves the field null, so later checks treat it as
        // absent.
        success = successObject instanceof V8Function ? (V8Function)successObject : null;
        V8Object errorObject = worker.getObject("error");
        error = errorObject instanceof V8Function ? (V8Function)errorObject : null;

        if(!isSupportRecognition())
        {
            // Posted rather than called directly; the null checks are made when the runnable
            // executes, since Tiny may be gone by then.
            tinyContext.getTiny().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (error == null || tinyContext == null || tinyContext.getTiny() == null) return;
                    tinyContext.getTiny().callFunction(error, new Object[]{tinyContext.getTiny().getContext().getResources().getString(R.string.nonsupport_identification)});
                }
            });

            return;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // 识别语言模式
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // 提示字符串
        String prompt = worker.getString("title");

        // An empty or absent title leaves the recognizer's default prompt.
        if( prompt!= null && !prompt.equals(""))
        {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        }

        tinyContext.getTiny().startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        tinyContext.getTiny().setResultListener(new ResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, final Object data) {
                if (tinyContext.getTiny() == null) return;

                // resultCode is not checked; only whether the data is an Intent decides between
                // the error and success paths.
                if(data == null || !(data instanceof  Intent))
                {
                    if(error == null || error.isReleased() || error.isUndefined()) return;

                    tinyContext.getTiny().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (tinyContext == null || tinyContext.getTiny() == null) return;
                            tinyContext.getTiny().callFunction(error, new Object[]{tinyContext.getTiny().getContext().getResources().getString(R.string.identification_failed)});
                        }
                    });

                    return;
                }

                // Without a usable success callback the recognition results are discarded.
                if(success == null || success.isReleased() || success.isUndefined()) return;

                // Only the first, best-ranked match is passed to success; an empty or absent list
                // is ignored.
                final ArrayList<String> matches = ((Intent)data).getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches == null || matches.isEmpty()) return;
                tinyContext.getTiny().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (tinyContext != null && tinyContext.getTiny() != null)
                            tinyContext.getTiny().callFunction(success, new Object[]{matches.get(0)});
                    }
                });
            }
        });
    }

    public void stop(V8Object worker) {

    }

}
