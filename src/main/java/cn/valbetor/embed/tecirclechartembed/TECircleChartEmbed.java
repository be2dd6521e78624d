/*
 * Wraps TECircleChart as an Embed and maps string parameters and V8 objects onto the chart's
 * setters. String keys go through setParam(String, String), which parses numbers, scales sizes
 * with tool.getNativeSize and always invalidates afterwards. The object keys "options" and "data"
 * set many fields at once, and "data" also restarts the animation when it is enabled. Animation
 * starts are posted to the inherited handler instead of running inside setParam.
 */
package cn.valbetor.embed.tecirclechartembed;

import android.content.Context;
import android.os.Handler;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Object;

/**
 * 圆形占比控件
 */
public class TECircleChartEmbed extends Embed {
	/**
	 * Static, so it holds the handler of the most recently constructed embed and is shared by all
	 * instances.
	 */
	static Handler handler2 = null;
	TECircleChart chart = null;

	public TECircleChartEmbed(Context context, TmlElement element) {
		super(context, element);
		handler2 = handler;
		// One chart per embed; every setParam call writes to it.
		chart = new TECircleChart(context);
		addView(chart);
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		if (key.equals("animation")) {
			// An empty value counts as "true", so a bare animation attribute enables it;
			// Boolean.parseBoolean is true only for "true", in any case.
			value = value.equals("") ? "true" : value;
			if (Boolean.parseBoolean(value)) {
				chart.setAnimation(Boolean.parseBoolean(value));
				// Posted to the handler, so animation() runs later from its queue rather than
				// during parameter parsing.
				handler.post(new Runnable() {
					@Override
					public void run() {
						chart.animation();
					}
				});
			} else {
				// Setting this to 1 shows the full arc immediately.
				chart.setAnimateValue(1);
			}
		} else if (key.equals("duration")) {
			// Long.parseLong and Float.parseFloat throw NumberFormatException on non-numeric text,
			// and nothing here catches it.
			chart.setDuration(Long.parseLong(value));
		} else if (key.equals("circleColor")) {
			chart.setCircleColor(value);
		} else if (key.equals("arcColor")) {
			chart.setArcColor(value);
		} else if (key.equals("circleWidth")) {
			// Widths and text sizes are scaled through tool.getNativeSize, while minValue,
			// maxValue and value stay raw.
			chart.setCircleWidth(tool.getNativeSize(Float.parseFloat(value)));
		} else if (key.equals("arcWidth")) {
			chart.setArcWidth(tool.getNativeSize(Float.parseFloat(value)));
		} else if (key.equals("minValue")) {
			chart.setMinValue(Float.parseFloat(value));
		} else if (key.equals("maxValue")) {
			chart.setMaxValue(Float.parseFloat(value));
		} else if (key.equals("value")) {
			chart.setValue(Float.parseFloat(value));
		} else if (key.equals("text")) {
			chart.setText(value);
		} else if (key.equals("textSize")) {
			chart.setTextSize(tool.getNativeSize(Float.parseFloat(value)));
		} else if (key.equals("textColor")) {
			chart.setTextColor(value);
		} else if (key.equals("textBold")) {
			chart.setTextBold(Boolean.parseBoolean(value));
		} else if (key.equals("text2")) {
			chart.setText2(value);
		} else if (key.equals("text2Size")) {
			chart.setText2Size(tool.getNativeSize(Float.parseFloat(value)));
		} else if (key.equals("text2Color")) {
			chart.setText2Color(value);
		} else if (key.equals("text2Bold")) {
			chart.setText2Bold(Boolean.parseBoolean(value));
		}
		// This runs for every key, including keys it does not recognise.
		chart.invalidate();
	}

	@Override
	public void setParam(String key, Object value) {
		super.setParam(key, value);
		// The cast happens before any key check, so a value that is not a V8Object throws
		// ClassCastException for any key.
		V8Object data = (V8Object) value;
		if (key.equals("options")) {
			setOption(data, chart);
			chart.invalidate();
		}
		if (key.equals("data")) {
			setData(data, chart);
			// With animation on, the sweep restarts from 0 toward the new value; otherwise it
			// redraws at the current animateValue.
			if (chart.animation) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						chart.animation();
					}
				});
			} else {
				chart.invalidate();
			}
		}
	}

	/**
	 * 设置变化的数据
	 * 
	 * @param val
	 * @param chart
	 */
	public void setData(V8Object val, TECircleChart chart) {
		// Each field passes the chart's current value, turned into a string, as the fallback to
		// tool.isParamInvaild, and numbers are parsed back from its result. The range is set
		// before the value.
		chart.setMinValue(Float.parseFloat(tool.isParamInvaild("minValue", val,
				chart.getMinValue() + "")));
		chart.setMaxValue(Float.parseFloat(tool.isParamInvaild("maxValue", val,
				chart.getMaxValue() + "")));
		chart.setValue(Float.parseFloat(tool.isParamInvaild("value", val,
				chart.getValue() + "")));
		chart.setText(tool.isParamInvaild("text", val, chart.getText()));
		chart.setText2(tool.isParamInvaild("text2", val, chart.getText2()));
	}

	/**
	 * 首次设置使用的options
	 * 
	 * @param options
	 * @param chart
	 */
	public void setOption(V8Object options, TECircleChart chart) {
		// Only keys present in options are applied, and absent ones keep their values. This path
		// does not default an empty animation to true, does not start an animation and does not
		// read minValue, maxValue or value.
		if (options.contains("animation")) {
			chart.setAnimation(Boolean.parseBoolean(options
					.getString("animation")));
		}
		if (options.contains("duration")) {
			chart.setDuration(Long.parseLong(options.getString("duration")));
		}
		if (options.contains("circleColor")) {
			chart.setCircleColor(options.getString("circleColor"));
		}
		if (options.contains("arcColor")) {
			chart.setArcColor(options.getString("arcColor"));
		}
		if (options.contains("circleWidth")) {
			// Sizes are scaled the same way as on the string path.
			chart.setCircleWidth(tool.getNativeSize(Float.parseFloat(options
					.getString("circleWidth"))));
		}
		if (options.contains("arcWidth")) {
			chart.setArcWidth(tool.getNativeSize(Float.parseFloat(options
					.getString("arcWidth"))));
		}
		if (options.contains("text")) {
			chart.setText(options.getString("text"));
		}
		if (options.contains("textColor")) {
			chart.setTextColor(options.getString("textColor"));
		}
		if (options.contains("textSize")) {
			chart.setTextSize(tool.getNativeSize(Float.parseFloat(options
					.getString("textSize"))));
		}
		if (options.contains("textBold")) {
			chart.setTextBold(Boolean.parseBoolean(options
					.getString("textBold")));
		}
		if (options.contains("text2")) {
			chart.setText2(options.getString("text2"));
		}
		if (options.contains("text2Color")) {
			chart.setText2Color(options.getString("text2Color"));
		}
		if (options.contains("text2Size")) {
			chart.setText2Size(tool.getNativeSize(Float.parseFloat(options
					.getString("text2Size"))));
		}
		if (options.contains("text2Bold")) {
			chart.setText2Bold(Boolean.parseBoolean(options
					.getString("text2Bold")));
		}
	}

	/*
	 * 控制高宽一致
	 * 
	 * @see
	 * android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// The same square rule as the chart: a zero measured height takes the width.
		if (height == 0) {
			setMeasuredDimension(width, width);
		}
	}
}
