/*
 * A pager page that inflates a FrameLayout and, on a later pass of the container's handler, adds
 * the rendered view of its TML element to it. newInstance stores the page index in the arguments
 * bundle, while the element is held only in a field.
 */
package cn.valbetor.tiny.ui.widget.impl.paging;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

/**
 * The lint check for a fragment constructor with arguments is suppressed because the element
 * arrives through the constructor; a fragment recreated through the empty constructor has a null
 * element and shows an empty page.
 */
@SuppressLint("ValidFragment")
public class PagerFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TmlElement element;

    public PagerFragment() {
    }

    public PagerFragment(TmlElement element) {
        this.element = element;
    }

    public static PagerFragment newInstance(int sectionNumber, TmlElement element) {
        PagerFragment fragment = new PagerFragment(element);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int index = args.getInt(ARG_SECTION_NUMBER);
        final View view = inflater.inflate(R.layout.pager_content, container, false);
        // The child is added in a posted Runnable rather than directly; if the container or its
        // handler is null, no child is ever added.
        if (container != null && container.getHandler() != null)
            container.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (element == null)
                        return;
                    Box child =  element.getRenderable();
                    ((FrameLayout) view).addView(child);
                }
            });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(new FrameLayout.LayoutParams(params));
        return view;
    }
}
