/*
 * Script-facing page control: opens and closes side drawers on the DrawerLayout holding the
 * TinyFrame's view, presents a new TinyActivity for a URL, and dismisses the current page. present
 * either starts the activity for a result or, with closePrevious, starts it and then finishes each
 * activity on the old frame stack after giving Tiny.frameThreadLocal a fresh stack. dismiss closes
 * the keyboard, destroys the navigator, goes back and pops the frame stack. Errors inside present
 * and dismiss are printed and not thrown back to script.
 */
package cn.valbetor.tiny.frame.script;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.frame.TinyActivity;
import cn.valbetor.tiny.frame.TinyFrame;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.AppActivityManager;

import com.eclipsesource.v8.V8Object;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Stack;

/**
 * Page对象的java实现，供js调用，包括页面的present、dismiss以及抽屉的打开和关闭。
 * present会启动一个Activity，传入url、过渡动画等数据
 */
public class Page {
    /**
     * Request code passed to startActivityForResult when the current page is kept.
     */
    public static final int REQUEST_CODE_PRESENT = 4001;
    public static final int REQUEST_CODE_DISMISS = 4002;
    private TinyFrameContext tinyFrameContext;
    private static final String TAG = "TinyFramePage";

    public Page(Object tinyFrame) {
        tinyFrameContext = (TinyFrameContext) tinyFrame;
    }

    public void openDrawer(String fromDirection) {
        TinyLog.i(TAG, "openDrawer:" + fromDirection);
        if (tinyFrameContext != null && tinyFrameContext.getTiny() != null) {
            TinyFrame tiny = tinyFrameContext.getTiny();
            if (tiny.getView() != null && tiny.getView().getParent() != null) {
                DrawerLayout drawerLayout = (DrawerLayout) tiny.getView().getParent();
                // A drawer opens only when the DrawerLayout carries a tag, and only for the exact
                // strings left or right; any other value does nothing.
                if (drawerLayout.getTag() != null) {
                    if ("left".equals(fromDirection)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    if ("right".equals(fromDirection)) {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }

                }
            }
        }
    }

    public void closeDrawer() {
        TinyLog.i(TAG, "closeDrawer");
        if (tinyFrameContext != null && tinyFrameContext.getTiny() != null) {
            TinyFrame tiny = tinyFrameContext.getTiny();
            if (tiny.getView() != null && tiny.getView().getParent() != null) {
                ((DrawerLayout) tiny.getView().getParent()).closeDrawers();
            }
        }
    }

    /**
     * 约定的初始化函数，此处无需处理
     */
    public void init(final V8Object thisObj, String... args) {
    }

    public void present(V8Object option) {
        if (tinyFrameContext == null) {
            return;
        }
        try {
            // The keyboard is closed first; any error here, including a null along the chain, is
            // printed and present goes on.
            tinyFrameContext.getNavigator().topFragment.tiny.closeKeyBoard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String urlPath = option.get("url").toString();
            // Resolved against the base URL, so a relative path lands beside the current page.
            URI path = tinyFrameContext.getBaseURL().toURI().resolve(urlPath);
            TinyLog.i(TAG, "present:" + path.toURL().toString());
            Intent intent = new Intent(tinyFrameContext.context, TinyActivity.class);
            String animation = option.get("animate").toString();
            boolean closePrevious = false;
            if (option.contains("closePrevious")) {
                try {
                    // Boolean.valueOf yields true only for the text true in any letter case, e.g.
                    // "TRUE" gives true and "yes" gives false.
                    closePrevious = Boolean.valueOf(option.get("closePrevious").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Passed on as text, not parsed; stays "false" when the option is absent.
            String disableGestureBack = "false";
            if (option.contains("disableGestureBack")) {
                try {
                    disableGestureBack = option.get("disableGestureBack").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("url", path.toURL().toString());
            intent.putExtra("animation", animation);
            intent.putExtra("disableGestureBack", disableGestureBack);
            if (closePrevious) {
                Stack<Object> tinyScrpitThreadJs = Tiny.frameThreadLocal;
                // The old stack is swapped out before the new activity starts, so entries pushed
                // from here on land on the fresh stack and only the old entries are finished
                // below.
                Tiny.frameThreadLocal = new Stack<Object>();
                AppActivityManager.getAppManager().removeActivity((Activity) tinyFrameContext.context);
                tinyFrameContext.getTiny().startActivity(intent);
                while (tinyScrpitThreadJs.size() > 0) {
                    // Entries leave from the bottom up, oldest first; those that are not
                    // TinyFrameContext, or have no context, are dropped without finishing
                    // anything.
                    Object rm = tinyScrpitThreadJs.remove(0);
                    if (rm != null && rm instanceof TinyFrameContext) {
                        TinyFrameContext rmFc = (TinyFrameContext) rm;
                        if (rmFc.context != null) {
                            ((Activity) rmFc.context).finish();
                        }
                    }
                }
                tinyScrpitThreadJs.clear();
            } else {
                // Without closePrevious the current page stays open and the new one starts for a
                // result with REQUEST_CODE_PRESENT.
                tinyFrameContext.getTiny().startActivityForResult(intent, REQUEST_CODE_PRESENT);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭当前页面，返回上一个页面
     */
    public void dismiss(final V8Object option) {
        try {
            // Each link of the chain is checked, so a missing navigator, fragment or TinyFrame
            // only skips closing the keyboard.
            if ((tinyFrameContext != null) && (tinyFrameContext.getNavigator() != null)
                    && (tinyFrameContext.getNavigator().topFragment != null)
                    && (tinyFrameContext.getNavigator().topFragment.tiny != null)) {
                tinyFrameContext.getNavigator().topFragment.tiny.closeKeyBoard();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        TinyLog.i(TAG, "dismiss");
        try {
            if ((tinyFrameContext != null)) {
                if ((tinyFrameContext.getNavigator() != null)) {
                    tinyFrameContext.getNavigator().destory();
                }
                if ((tinyFrameContext.getTiny() != null)) {
                    // A null option, or a null animate value, leaves the animation name empty.
                    String animation = "";
                    if ((option != null) && (option.get("animate") != null)) {
                        animation = option.get("animate").toString();
                    }
                    tinyFrameContext.getTiny().back(animation);
                }
                // Pops only while more than one entry remains, so the bottom of the frame stack is
                // never removed here.
                if (Tiny.frameThreadLocal.size() > 1) {
                    // 回退当前js执行栈
                    Tiny.frameThreadLocal.pop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
