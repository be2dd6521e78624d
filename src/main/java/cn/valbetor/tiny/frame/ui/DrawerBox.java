/*
 * Hosts a nested Tiny page inside a side drawer of the DrawerLayout that holds the host Tiny view.
 * One second after construction, a posted task unlocks the drawer named by the gravity attribute
 * and sizes its container from the style. It can also make the main content slide with the drawer,
 * then loads the first child's URL into a new Tiny bound to that container. The nested Tiny is
 * kept in a field so destroy and onDestroy can pass teardown on to it.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.style.Length;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tinyframe.R;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class DrawerBox extends Box2 {
    /**
     * Null until the delayed task creates the nested instance, so destroy or onDestroy called
     * before then skip it.
     */
    private Tiny tiny= null;

    private Logger logger = LoggerFactory.getLogger("Drawer");
    public DrawerBox(final Context context, final FrameElement element) {
        super(context, element);
        // Runs 1000 ms later on the element context's handler; the cast below needs the host Tiny
        // view's parent to be a DrawerLayout by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DrawerLayout layout = (DrawerLayout) element.getContext().getTiny().getView().getParent();

                layout.setTag("yes");
                final String gravity = element.getAttribute("gravity");
                FrameLayout content= null;
                // Only left and right are recognized; any other gravity leaves content null, and
                // the task ends after the optional listener setup.
                if("left".equals(gravity)){//左侧菜单
                    layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                    content = (FrameLayout) layout.findViewById(R.id.left_drawer);
                }
                if("right".equals(gravity)){//右侧菜单
                    layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                   content = (FrameLayout) layout.findViewById(R.id.right_drawer);
                }
                // With extrusion on, sliding shifts the layout's first child by drawer width times
                // slide offset, e.g. a 300 px drawer at offset 0.5 moves the content 150 px, or
                // -150 px for a right drawer.
                if("true".equals(element.getAttribute("extrusion"))){//侧滑挤压内容
                    layout.setDrawerListener(new DrawerLayout.DrawerListener() {
                        @Override
                        public void onDrawerSlide(View view, float v) {
                            View mContent=layout.getChildAt(0);
                            int mDrawerWidth = (int) (view.getWidth() * v);
                            mContent.setTranslationX(gravity.equals("right") ? -mDrawerWidth : mDrawerWidth);
                        }

                        @Override
                        public void onDrawerOpened(View view) {

                        }

                        @Override
                        public void onDrawerClosed(View view) {

                        }

                        @Override
                        public void onDrawerStateChanged(int i) {

                        }
                    });
                }
                if(content==null){
                    return;
                }
                ViewGroup.LayoutParams params = content.getLayoutParams();
                // getLeft gives the drawer width: unit 2 is a percentage of the default display
                // width, e.g. 80 on a 1080 px display gives 864; any other unit uses the value as
                // pixels.
                Length width = element.getCascade().getLeft();
                if(width.unit == 2){
                    WindowManager windowManager = (WindowManager) getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    params.width = (int) (display.getWidth()*width.value/100f);
                }else{
                    params.width = (int) width.value;
                }

                // The page URL is the url attribute of the first child, resolved relative to the
                // element context's base URL.
                String src = ((Node2) element.getChildren().get(0)).getAttribute("url");
                TinyConfig config=new TinyConfig();
                // The nested Tiny gets the last index of Tiny.frameThreadLocal, or 0 when it is
                // empty.
                config.frameIndex=Tiny.frameThreadLocal.size()>0?Tiny.frameThreadLocal.size()-1:0;
                TinyLog.i("Drawer","get frameIndex:"+config.frameIndex);
                // Assigned before loading, so the field holds the instance even if loading fails.
                tiny = new Tiny(context, content,config);

                // Any exception from resolving or loading is printed and logged and not rethrown.
                try {
                    URI uri = element.getContext().getBaseURL().toURI().resolve(src);
                    TinyLog.i("Drawer","jdoe aaaa   Drawer tiny.load  "+uri.toString());
                    logger.debug("Drawer tiny.load  "+uri.toString());
                    tiny.load(uri.toURL());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    logger.error(e);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    logger.error(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        }, 1000);

    }

    /**
     * Forwards teardown to the nested Tiny through its destory method when one exists; onDestroy
     * below does the same with onDestroy.
     */
    @Override
    public void destroy() {
        super.destroy();
        if(tiny!=null){
            tiny.destory();
        }
        TinyLog.i("Drawer","jdoe  aaaa  Drawer destroy ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(tiny!=null){
            tiny.onDestroy();
        }
        TinyLog.i("Drawer","jdoe  aaaa  Drawer onDestroy ");
    }
}
