/*
 * Exposes methods that scripts running in V8 can call to read the current navigation stack and to
 * close the hosting Activity. Closing methods set a result Intent before finishing, with extras
 * that tell the launching screen which page to open next or that sign-in must be repeated. init
 * stores the context taken from tiny, and every other method reads that field, so init must run
 * before any of them.
 */
package com.example.hellotiny.plus.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.PlaceholderFragment;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Object;
import com.example.hellotiny.BaseTinyActivity;

import java.util.Stack;

public class FlutterUtils extends ScriptEmbedObject {

    /**
     * Set only in init and null before it; the finishing methods cast it to Activity, and
     * checkpreviousPage uses it only when it is a BaseTinyActivity.
     */
    private Context context;

    /**
     * Extra key under which finishTinyAndGoTo stores one of the screen constants below.
     */
    public static final String EVENT_KEY = "EVENT_KEY";
    public static final String FLUTTER_HOME_SCREEN_KEY = "GO_TO_HOME_PAGE";
    public static final String FORCE_SIGN_IN_WITHOUT_USER_NAME_KEY = "FORCE_SIGN_IN_WITHOUT_USER_NAME";
    public static final String FLUTTER_SCREEN_KEY_SPEND_ACCOUNT = "GOTO_SPEND_ACCOUNT";
    public static final String FLUTTER_SCREEN_KEY_SA_HISTORY_TRANSACTION = "GOTO_SPEND_ACCOUNT_HISTORY_TRANSACTION";
    public static final String FLUTTER_SCREEN_KEY_FC_HISTORY_TRANSACTION = "GOTO_FAST_CARD_HISTORY_TRANSACTION";
    public static final String FLUTTER_SCREEN_KEY_CARD_ONBOARDING = "GOTO_CARD_ONBOARDING";
    /**
     * Boolean extra key, set to true by forceReSignIn.
     */
    public static final String FORCE_SIGN_IN_KEY = "FORCE_SIGN_IN";
    public static final int REQUEST_TINY_CODE = 5034;
    public static final int NEED_CLEAR_USERNAME_TIME = 20;
    public static final int NOT_NEED_CLEAR_USERNAME_TIME = 5;


    /**
     * Writes a "previousPage" property into the given script object: an empty string when the
     * context is not a BaseTinyActivity or the selected stack is null, "flutter" when the stack
     * holds one fragment, otherwise the last URL path segment of the fragment below the top one.
     * For example, a two-fragment stack whose bottom URL ends in /pages/home.tml yields
     * "home.tml".
     */
    public void checkpreviousPage(V8Object object) {

        if (context instanceof BaseTinyActivity) {
            Navigator navigator = ((BaseTinyActivity) context).getTinyFrame().getTinyContext().getNavigator();

            // Only the stack at the navigator's seletedIndex is inspected.
            Stack<Fragment> fragmentStack = navigator.fragmentStackList.get(navigator.seletedIndex);
            if (fragmentStack == null) {
                object.add("previousPage", "");
                return;
            }

            if (fragmentStack.size() == 1) {
                object.add("previousPage", "flutter");
            } else {
                // size() - 2 is the fragment directly under the current top, which is cast to
                // PlaceholderFragment to read its URL.
                Fragment p = fragmentStack.get(fragmentStack.size() - 2);
                String url = ((PlaceholderFragment) p).getURL().toString();
                Uri uri = Uri.parse(url);
                String last = uri.getLastPathSegment();
                object.add("previousPage", last);
            }
        } else {
            object.add("previousPage", "");
        }


    }

    /**
     * Finishes without setting a result; args is not read.
     */
    public void finishTiny(V8Object args){
        Activity act = (Activity)context;
        act.finish();
    }

    /**
     * Finishes with RESULT_CANCELED plus the event name, so the caller tells screens apart only by
     * the EVENT_KEY extra, not by the result code.
     */
    public void finishTinyAndGoTo(V8Object args, String event){
        Activity act = (Activity)context;

        Intent intent = new Intent();
        intent.putExtra(EVENT_KEY, event);
        act.setResult(Activity.RESULT_CANCELED, intent);
        act.finish();
    }

    /**
     * Same result code as finishTinyAndGoTo, but the extra is the boolean FORCE_SIGN_IN_KEY
     * instead of an event name.
     */
    public void forceReSignIn(V8Object args){
        Activity act = (Activity)context;

        Intent intent = new Intent();
        intent.putExtra(FORCE_SIGN_IN_KEY, true);
        act.setResult(Activity.RESULT_CANCELED, intent);
        act.finish();
    }

    /**
     * Each goTo method below only picks the event constant passed to finishTinyAndGoTo.
     */
    public void goToFastCardHistoryTransactionScreen(V8Object args) {
        finishTinyAndGoTo(args, FLUTTER_SCREEN_KEY_FC_HISTORY_TRANSACTION);
    }

    public void goToSpendAccountHistoryTransactionScreen(V8Object args) {
        finishTinyAndGoTo(args, FLUTTER_SCREEN_KEY_SA_HISTORY_TRANSACTION);
    }

    public void goToSpendAccountScreen(V8Object args) {
        finishTinyAndGoTo(args, FLUTTER_SCREEN_KEY_SPEND_ACCOUNT);
    }

    public void goToCardOnBoardingScreen(V8Object args) {
        finishTinyAndGoTo(args, FLUTTER_SCREEN_KEY_CARD_ONBOARDING);
    }

    public void goToHomePage(V8Object args) {
        finishTinyAndGoTo(args, FLUTTER_HOME_SCREEN_KEY);
    }

    /**
     * The context is stored before delegating, so it is available to any call that follows init.
     */
    @Override
    public String init(V8Object object, String... ss) {
        context = tiny.getContext();
        return super.init(object, ss);
    }

    @Override
    public String getClassName() {
        return "FlutterUtils";
    }
}
