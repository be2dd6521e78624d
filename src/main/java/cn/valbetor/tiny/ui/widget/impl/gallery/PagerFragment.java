package cn.valbetor.tiny.ui.widget.impl.gallery;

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
 * The element is passed through the constructor and not the arguments, so a fragment recreated by
 * the system has a null element.
 */
@SuppressLint("ValidFragment")
public class PagerFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TmlElement element;

    public PagerFragment() {
    }

    public PagerFragment(TmlElement element) {
        this.element = element;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PagerFragment newInstance(int sectionNumber, TmlElement element) {
        PagerFragment fragment = new PagerFragment(element);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = R.layout.pager_content;
        // The returned section number is read and discarded.
        getArguments().getInt(ARG_SECTION_NUMBER);

        final View view = inflater.inflate(layoutId, container, false);

        // When the container has a handler, the box is attached on a later loop pass, after the
        // inflated view has been returned and attached.
        if (element == null) {
            // A fragment recreated by the system has no element, so no box is attached.
        } else if (container != null && container.getHandler() != null) {
            container.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Box box = element.getRenderable();
                    // New data builds each page twice (notify, then setAdapter); the later page
                    // takes the box over from the one built before.
                    if (box.getParent() != null) ((ViewGroup) box.getParent()).removeView(box);
                    ((FrameLayout)view).addView(box);
                }
            });
        } else {
            // Without a handler, the box is attached straight away on the calling thread.
            Box box = element.getRenderable();
            ((FrameLayout)view).addView(box);
        }

        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }
}
