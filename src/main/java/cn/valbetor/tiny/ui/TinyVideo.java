package cn.valbetor.tiny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import cn.valbetor.tiny.log.TinyLog;

/**
 * Measures to the parent's current measured size, falling back to the given specs while that size is still zero.
 */
public class TinyVideo extends VideoView{

	
	private String src = "";
	public TinyVideo(Context context) {
		super(context);
	}

	public TinyVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TinyVideo(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This reads the parent's size from its last measure pass; it is zero before the parent
		// has been measured, so the given specs are used instead.
		int v =((View)getParent()).getMeasuredHeight();//设置成父容器的高
		int vc =((View)getParent()).getMeasuredWidth();
		if (v == 0) v = View.MeasureSpec.getSize(heightMeasureSpec);
		if (vc == 0) vc = View.MeasureSpec.getSize(widthMeasureSpec);
		TinyLog.i("TinyVideo", "TinyVideo  "+vc+"  x  "+v);
		setMeasuredDimension(vc, v);
	}

	public void setSrc(String src){
		this.src = src;
	}
	

}
