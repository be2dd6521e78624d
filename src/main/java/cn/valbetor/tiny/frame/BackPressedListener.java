package cn.valbetor.tiny.frame;

import java.net.URL;

public interface BackPressedListener {
    /*
     * @param url 返回回调  当前页面url
     * @return 是否停止当前点击事件 ，是否被消费
     * */
    public boolean onBeforeBackPressed(URL url);
}
