package cn.valbetor.tiny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import cn.valbetor.tiny.log.TinyLog;

/**
 * Always measures to the parent's current measured size and ignores the specs it is given.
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
		// This reads the parent's size from its last measure pass, so it is zero before the parent
		// has been measured.
		int v =((View)getParent()).getMeasuredHeight();//设置成父容器的高
		int vc =((View)getParent()).getMeasuredWidth();
		TinyLog.i("TinyVideo", "TinyVideo  "+vc+"  x  "+v);
		setMeasuredDimension(vc, v);
	}

	public void setSrc(String src){
		this.src = src;
	}
	

}
