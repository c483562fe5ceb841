/*
 * Shows a configurable floating button that the user can drag within the screen, tap, or drop near
 * the bottom edge to remove it. Touch handling moves the view by rewriting its margin layout
 * params. FloatHeziHandler performs the delayed first show, the fade and the tips-image
 * visibility, using the screen size, margins and child views this class exposes at package level.
 * The first show() needs AppConfig.floatConfig set, since the delay, offsets and logo URL come
 * from there; destroy() hides the view and drops pending handler work.
 */
package com.galneza.module.point;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galneza.config.AppConfig;
import com.galneza.remote.image.ImageLoader;
import com.galneza.remote.image.QueueType;
import com.galneza.utils.Logger;
import com.galneza.utils.ResourceUtils;

/**
 * Draggable floating button positioned by its margin layout params. A release with under 20 px of
 * travel each way counts as a click. A release near the bottom edge removes the view.
 */
public class FloatHeziView extends FrameLayout implements View.OnTouchListener {
	/**
	 * Message codes shared with FloatHeziHandler; any other code makes the handler show the tips
	 * image.
	 */
	static final int msgHide = 100;
	static final int msgFade = 200;
	static final int msgShow = 201;
	private Context context;
	int screenHeight;
	int screenWidth;
	/**
	 * lastX and lastY keep the down position for the whole gesture, while downX and downY advance
	 * on each move, so a move applies only the step since the previous event.
	 */
	private int lastX;
	private int downY;
	private int lastY;
	private int upX;
	private int upY;
	private int downX;
	/**
	 * Last clamped position from a move; the release step reuses viewTop.
	 */
	private int viewLeft;
	private int viewTop;
	/**
	 * Stays null until the first touch move or release, so getMarginParams() returns null before
	 * any drag.
	 */
	MarginLayoutParams layoutParams;
	FrameLayout floatView;
	private ImageView iconView;
	ImageView tipsView;
	boolean moved;

	/**
	 * Cleared by the handler's msgShow, after which show() only toggles visibility.
	 */
	boolean firstShow = true;
	
	/**
	 * Set only by the msgShow handling from floatConfig percentages, then passed to setMargin
	 * again on each ordinary drag release.
	 */
	int marginLeft;
	int marginTop;

	/**
	 * Handler() with no looper binds to the thread constructing the view.
	 */
	final Handler handler = new FloatHeziHandler(this);

	public ImageLoader imageLoader = ImageLoader.getInstance(3, QueueType.LIFO);

	public FloatHeziView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Screen size in pixels bounds dragging and the bottom-edge removal check.
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		this.screenHeight = outMetrics.heightPixels;
		this.screenWidth = outMetrics.widthPixels;
		Logger.debug("init screenWidth=" + screenWidth + "-------screenHeight="
				+ screenHeight);
		View view = inflateView(context);
		addView(view);
	}

	private View inflateView(Context context) {
		View layout = LayoutInflater.from(
				context).inflate(
						ResourceUtils.getLayoutId(context, "sj_widget_float_hezi_view"), null);

		floatView = (FrameLayout) layout
				.findViewById(ResourceUtils.getId(context, "sj_float_view"));
		iconView = (ImageView) layout
				.findViewById(ResourceUtils.getId(context, "sj_float_view_icon_imageView"));
		tipsView = (ImageView) layout.findViewById(ResourceUtils.getId(context, "iv_tips"));
		
		setLogo("sj_image_float_logo");

		this.setOnTouchListener(this);
		this.setOnClickListener(new HeziClickListener(this));
		// Posted, so HeziLayoutRunnable runs on a later pass of the UI loop rather than during
		// construction.
		this.post(new HeziLayoutRunnable(this));

		return layout;
	}

	private void refreshLayout() {
		this.post(new HeziRefreshRunnable(this));
	}

	public void hide() {
		this.setVisibility(View.GONE);
		Message message = this.handler.obtainMessage();
		message.what = msgHide;
		this.handler.sendMessage(message);
	}
	
	void setLogo(String logoRes) {
		// The name is only checked for emptiness; the image comes from floatConfig.logoUrl, and
		// with no config or URL the icon keeps what the layout gives it.
		if (TextUtils.isEmpty(logoRes)) return;
		LayoutParams iconLayoutParams = (LayoutParams) iconView.getLayoutParams();
		// Copies height into width so the icon is square.
		iconLayoutParams.width = iconLayoutParams.height;
		iconView.setScaleType(ImageView.ScaleType.FIT_START);

		if(AppConfig.floatConfig != null){
			if(!TextUtils.isEmpty(AppConfig.floatConfig.logoUrl)){
				Logger.info("mIvFloatLogo img url is " + AppConfig.floatConfig.logoUrl);
				ImageLoader.getInstance(3,	QueueType.LIFO).loadImage(AppConfig.floatConfig.logoUrl, iconView, true);
			}
		}
	}

	public void show() {
		if (firstShow) {
			// If floatConfig is null on the first call, nothing is scheduled and firstShow stays
			// true, so a later call tries again; with showDelay 3 the msgShow arrives after 3000
			// ms.
			if (AppConfig.floatConfig != null)
				handler.sendEmptyMessageDelayed(msgShow, AppConfig.floatConfig.showDelay * 1000L);
		} else {
			if (getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	public void destroy() {
		this.hide();
		try {
			// Drops every pending message and runnable on the handler, so a delayed msgShow no
			// longer fires.
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取布局参数
	 */
	public MarginLayoutParams getMarginParams() {
		return layoutParams;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		this.screenHeight = outMetrics.heightPixels;
		this.screenWidth = outMetrics.widthPixels;
		Logger.debug("init screenWidth=" + screenWidth + "-------screenHeight="
				+ screenHeight);
		int left = 0;
		int top = 0;
		// Margins are kept as they were in either orientation; the refresh is posted only once a
		// drag has created layoutParams.
		if (layoutParams != null) {
			left = layoutParams.leftMargin;
			top = layoutParams.topMargin;
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				layoutParams.leftMargin = left;
				layoutParams.topMargin = top;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				layoutParams.leftMargin = left;
				layoutParams.topMargin = top;
				break;
			}
			refreshLayout();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view itself moves under the finger.
			// lastX and lastY keep the down position for tap detection.
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			lastX = downX;
			lastY = downY;

			// Both the inner frame and this view are reset to opaque at the start of each touch.
			this.floatView.setAlpha(1f);
			floatView.invalidate();
			this.setAlpha(1f);

			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			// Code 0 reaches the handler's fallback branch, which shows the tips image.
			handler.sendEmptyMessage(0);
			int movedX = (int) event.getRawX();
			int movedY = (int) event.getRawY();
			int distanceX = movedX - downX;
			int distanceY = movedY - downY;
			viewLeft = v.getLeft() + distanceX;
			int viewRight = v.getRight() + distanceX;
			viewTop = v.getTop() + distanceY;
			int viewBottom = v.getBottom() + distanceY;

			// Clamping keeps the whole view on screen: with screenWidth 1080 and width 120, a
			// right edge of 1150 becomes 1080 and the left 960.
			if (viewLeft < 0) {
				viewLeft = 0;
				viewRight = viewLeft + v.getWidth();
			}
			if (viewRight > screenWidth) {
				viewRight = screenWidth;
				viewLeft = viewRight - v.getWidth();
			}
			if (viewTop < 0) {
				viewTop = 0;
				viewBottom = viewTop + v.getHeight();
			}
			if (viewBottom > screenHeight) {
				viewBottom = screenHeight;
				viewTop = viewBottom - v.getHeight();
			}
			// The cast assumes the parent supplies margin layout params.
			layoutParams = (MarginLayoutParams) this.getLayoutParams();
			layoutParams.topMargin = viewTop;
			layoutParams.leftMargin = viewLeft;
			this.setLayoutParams(layoutParams);
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (moved) {
				// Only topMargin is rewritten here; leftMargin keeps the last move's value.
				layoutParams = (MarginLayoutParams) this.getLayoutParams();
				layoutParams.topMargin = viewTop;
				this.setLayoutParams(layoutParams);
			}
			moved = false;
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			// Hides the tips image shown during the drag.
			handler.sendEmptyMessage(msgHide);
			// Under 20 px of travel each way is a click.
			if (Math.abs(lastX - upX) < 20 && Math.abs(lastY - upY) < 20) {
				this.performClick();
				return false;
			} else if (upY >= screenHeight - v.getHeight() * 1.5) {
				destroy();
				// The cast requires the view to have been built with an Activity context.
				FloatPointManager.getInstance().removeHeziView((Activity) getContext(), true);
				return true;
			}
			// Any other release passes the stored config margins to setMargin.
			setMargin(marginTop, marginLeft);
			break;
		}
		return true;
	}

	public void setMargin(int top, int left) {
		this.post(new HeziMarginRunnable(this, top, left));
	}

}
