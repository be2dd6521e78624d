/*
 * Shows a digit string as one horizontal row of text cells, mixing in random filler digits at
 * random positions until the row reaches a requested length. The constructor builds the empty row
 * once. Each "data" value given to setParam rebuilds all cells. Digits from the value use the
 * asset font at 80% size, bottom-aligned; filler digits use the default font at full size,
 * centred.
 */
package cn.valbetor.embed.terandom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.Random;

public class TERandomSeries extends Embed {
	private static final String TAG = "TERandomSeries";

	private Context context;
	private LinearLayout linearLayout;
	private int randomNum;
	private Typeface mTypeface;

	public TERandomSeries(Context context, TmlElement element) {
		super(context, element);
		this.context = context;
		// Loaded once per instance; only cells holding digits of the value use it.
		mTypeface = Typeface.createFromAsset(context.getAssets(), "opiated.ttf");
		linearLayout = new LinearLayout(context);
		// 创建一个LinearLayout 容器

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		this.addView(linearLayout);

	}

	@Override
	public void setParam(String name, Object value) {
		super.setParam(name, value);
		if ("data".equals(name)) {
			V8Object valueObject = (V8Object) value;
			String string = valueObject.getString("value");
			String valueColor = valueObject.getString("valueColor");
			String ranColor = valueObject.getString("ranColor");
			String maxLength = valueObject.getString("maxLength");
			String textSize=valueObject.getString("textSize");
			// textSize must be a plain integer string, or parseInt throws; the size is then scaled
			// by TinyContext.ratio.
			int text = Integer.parseInt(textSize);
			float mtextSize=text*TinyContext.ratio;
			ArrayList<String> list = new ArrayList<String>();
			// "0" marks a digit of the value, "1" a random filler digit
			ArrayList<String> flag=new ArrayList<String>();
			for (int i = 0; i < string.length(); i++) {
				list.add(string.substring(i, i + 1));
				flag.add("0");
			}
			// Adds maxLength minus value length fillers, none when maxLength is not larger; e.g.
			// value "123" with maxLength "5" adds 2.
			for (int i = 0; i < Integer.parseInt(maxLength)-string.length(); i++) {
				String str=getRandomNum(10)+"";
				// The bound is size+1, so a filler may also land after the last cell; inserting
				// into flag at the same position keeps both lists index-aligned.
				int position = getRandomNum(list.size()+1);
				list.add(position,str);
				flag.add(position,"1");
				Log.e(TAG, "setParam: "+list.toString());
			}
			// Cleared first so a repeated "data" param replaces the cells instead of appending to
			// them.
			linearLayout.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				TextView textView = new TextView(context);
				String number = list.get(i)+"";

				textView.setText(number);
				if(flag.get(i).equals("0")){
					textView.setTextColor(Color.parseColor(valueColor));
					textView.setTypeface(mTypeface); 
					textView.setTextSize(mtextSize*0.8f);
					textView.setGravity(Gravity.BOTTOM);
				}else{
					textView.setTextColor(Color.parseColor(ranColor));
					textView.setTypeface(Typeface.DEFAULT);
					textView.setTextSize(mtextSize);
					textView.setGravity(Gravity.CENTER);
				}

				// Zero width with weight 1 gives every cell an equal share of the row.
				textView.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				linearLayout.addView(textView);
			}

		}
	}

	/**
	 * 随机生成的函数
	 */
	public int getRandomNum(int bound) {
		Random random = new Random();
		return random.nextInt(bound);
	}


}
