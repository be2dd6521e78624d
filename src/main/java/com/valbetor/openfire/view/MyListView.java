package com.valbetor.openfire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbetor.openfire.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A list with a pull-down header (R.layout.head): pulling the top of the list down by more than
 * the header's height and releasing starts the refresh listener, which ends with
 * onRefreshComplete. The header is the list's first row.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** The header moves by a third of the finger's way. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private int headContentHeight;
	private int startY;
	private boolean isRecorded;
	private int state = DONE;
	private int firstItemIndex;

	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (firstItemIndex == 0) {
						isRecorded = true;
						startY = y;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!isRecorded && firstItemIndex == 0) {
						isRecorded = true;
						startY = y;
					}
					if (isRecorded && state != REFRESHING) {
						int pulled = (y - startY) / RATIO;
						int old = state;
						if (pulled <= 0) {
							state = DONE;
						} else {
							setSelection(0);
							state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						}
						if (state != old) {
							changeHeaderViewByState();
						}
						if (state != DONE) {
							headView.setPadding(0, pulled - headContentHeight, 0, 0);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					} else if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
						state = REFRESHING;
						changeHeaderViewByState();
						refreshListener.onRefresh();
					} else if (state == RELEASE_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					isRecorded = false;
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
			case RELEASE_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setRotation(180);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.pull_to_refresh_release_label);
				break;
			case PULL_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setRotation(0);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.pull_to_refresh_pull_label);
				break;
			case REFRESHING:
				headView.setPadding(0, 0, 0, 0);
				arrowImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
				break;
			default:
				headView.setPadding(0, -headContentHeight, 0, 0);
				arrowImageView.setRotation(0);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.pull_to_refresh_pull_label);
				break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends a refresh: the header hides again and shows when the list was last refreshed. */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
