/*
 * Draws a two-line marker for a highlighted entry: a title with its value, and a title with the
 * list item at its x index, placed above the point and kept inside near the edges.
 */
package cn.valbetor.embed.tethefirstlinechartembed;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import cn.valbetor.embed.tepiechartembed.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

class MyMakerView extends MarkerView {
    /**
     * Field initializers run after the super constructor has inflated the layout, so these lookups
     * find its views.
     */
    private TextView tvContent = (TextView)findViewById(R.id.tvContent);
    private TextView tvContent1 = (TextView)findViewById(R.id.tvContent1);

    private List list;

    public MyMakerView(Context context, int layoutResource, List list) {
        super(context, layoutResource);
        this.list = list;
    }

    // callbacks everytime the markerview is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(TETheFiresLineChart.MarkTitle1 + e.getVal());
        tvContent1.setText(TETheFiresLineChart.MarkTitle2 +list.get(e.getXIndex()));
    }
    @Override
    public int getXOffset(float xpos) {
        Log.e("TAG3", "getXOffset: " + xpos);
        // Near the right edge the marker moves a full width left; a 300-wide marker otherwise
        // centres at -150.
        if (xpos > 900) {
            return -getWidth();
        } else if (xpos < 200) {
            return 0;
        }else {
            return -getWidth()/2;
        }
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
