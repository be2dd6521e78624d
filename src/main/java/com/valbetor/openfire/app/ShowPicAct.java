/*
 * Full-screen activity that shows one picture, read from the file path in the launching Intent.
 * The picture animates in from the rectangle given by the locationX, locationY, width and height
 * extras. Tapping the image and pressing back both start the outward animation. The activity
 * finishes only when the view reports transform mode 2. The image view is built in code and added
 * to the layout's ll_viewArea container once its bitmap is set.
 */
package com.valbetor.openfire.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbetor.openfire.R;
import com.valbetor.openfire.view.SmoothTouchImgV;

public class ShowPicAct extends Activity{
	/**只能够进行查看大图*/
	private SmoothTouchImgV imgV;
	
	private LinearLayout ll_viewArea;
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;
	private String mPicPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acti_show_pic);
        
		// Any geometry extra that is missing defaults to 0.
		mLocationX = this.getIntent().getIntExtra("locationX", 0);
        mLocationY = this.getIntent().getIntExtra("locationY", 0);
        mWidth = this.getIntent().getIntExtra("width", 0);
        mHeight = this.getIntent().getIntExtra("height", 0);
        mPicPath = this.getIntent().getStringExtra("picPath");
        imgV = new SmoothTouchImgV(this);
		ViewGroup.LayoutParams picParams = 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgV.setLayoutParams(picParams);
		// The starting geometry is given before transformIn, and transformIn runs before the
		// bitmap is attached further down.
		imgV.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		imgV.transformIn();
		imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The finishing listener is set only on tap, so the inward transform can complete
				// without closing the activity; mode 2 is the value this class treats as the end
				// of transformOut.
				imgV.setOnTransformListener(new SmoothTouchImgV.TransformListener() {

                    @Override
                    public void onTransformComplete(int mode) {
                        if (mode == 2) {
                            ShowPicAct.this.finish();
                        }
                    }
                });
                imgV.transformOut();
			}
		});
        // decodeFile returns null when the file cannot be decoded, and the view is then left with
        // no image.
        Bitmap bitmap = BitmapFactory.decodeFile(mPicPath);
        imgV.setImageBitmap(bitmap);
		ll_viewArea = (LinearLayout) findViewById(R.id.ll_viewArea);
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll_viewArea.addView(imgV, ll_params);
	}
	@Override
    public void onBackPressed() {
    	// super.onBackPressed is not called, so back never closes the activity directly; closing
    	// waits for the outward transform to report mode 2.
    	imgV.setOnTransformListener(new SmoothTouchImgV.TransformListener() {

            @Override
            public void onTransformComplete(int mode) {
                if (mode == 2) {
                    ShowPicAct.this.finish();
                }
            }
        });
        imgV.transformOut();
    }
}
