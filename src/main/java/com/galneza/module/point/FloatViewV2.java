/*
 * Runs an in-app floating button that the user drags freely, that docks left or right after
 * release, and that periodically shows a side-specific tips image. Touch events stop the tips
 * cycle, move the view through its margin layout params and, on release, pick a side, animate
 * toward it and restart the cycle; a tap performs a click instead. A java.util.Timer fires
 * FloatV2TipsTask every 2 s after a 4 s delay, while posted runnables, animation listeners and
 * FloatHideHandler carry out the rest. dockedRight and halfHidden together decide the gravity of
 * frame, icon and red dot and the tips image and margin.
 */
package com.galneza.module.point;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galneza.remote.image.ImageLoader;
import com.galneza.remote.image.QueueType;
import com.galneza.utils.Logger;
import com.galneza.utils.PVStatistics;
import com.galneza.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用内悬浮窗v2版本
 * Floating button that docks to a screen side after a drag and shows a periodic tips hint.
 * dockedRight is true after a release on the right half, when the button is aligned RIGHT.
 */
public class FloatViewV2 extends FrameLayout implements View.OnTouchListener {
	/**
	 * Message code sent to FloatHideHandler by hide().
	 */
	static final int msgHide = 100;
	Context context;
	int screenHeight;
	int screenWidth;
	private int releaseX;
	private int downY;
	/**
	 * touchStartX and touchStartY hold the down position for tap detection; downX and downY
	 * advance with each move, so only the step since the last event is applied.
	 */
	private int touchStartX;
	private int touchStartY;
	private int downX;
	/**
	 * Last clamped position from a move, used by the release step.
	 */
	private int viewLeft;
	private int viewTop;
	/**
	 * Stays null until a touch move, release or moveAnim() fills it.
	 */
	MarginLayoutParams layoutParams;
	FrameLayout floatView;
	private ImageView iconView;
	ImageView redPointView;
	ImageView tipsView;
	boolean moved;
	
	boolean dockedRight;
	/**
	 * Reset to false on every release; while set, the red dot stays on the docked side and the
	 * tips margin is halved.
	 */
	boolean halfHidden;
	private boolean redPointVisible = false;
	private boolean tipsEnabled = false;
	/**
	 * Created once in init and cancelled in destroy; startTipsTimer and stopTipsTimer swap tasks
	 * on it.
	 */
	private Timer timer;
	boolean tipsScheduled;
	private TimerTask tipsTask;

	/**
	 * Cleared by the first show() that finds the view not visible.
	 */
	private boolean firstShow = true;

	/**
	 * Handler() with no looper binds to the constructing thread's looper.
	 */
	final Handler handler = new FloatHideHandler(this);
	/**
	 * Horizontally flipped copy of the left logo, built on the first request for the right logo
	 * and reused after that.
	 */
	private Bitmap mirroredBitmap;

	public ImageLoader imageLoader = ImageLoader.getInstance(3, QueueType.LIFO);

	public FloatViewV2(Context context, boolean redPointVisible,
			boolean tipsEnabled) {
		super(context);
		init(context, redPointVisible, tipsEnabled);
	}

	private View inflateView(Context context) {
		View layout = LayoutInflater.from(
				context).inflate(
						ResourceUtils.getLayoutId(context, "sj_widget_float_view"), null);

		floatView = (FrameLayout) layout
				.findViewById(ResourceUtils.getId(context, "sj_float_view"));
		iconView = (ImageView) layout
				.findViewById(ResourceUtils.getId(context, "sj_float_view_icon_imageView"));
		redPointView = (ImageView) layout
				.findViewById(ResourceUtils.getId(context, "sj_float_menu_red_piont_0"));
		tipsView = (ImageView) layout.findViewById(ResourceUtils.getId(context, "iv_tips"));
		// 根据红点红点状态设定浮标
		updateRedPoint(redPointVisible);
		
		// This name is not the right-logo name, so it is set as a drawable resource with
		// FIT_START.
		setLogo("sj_image_float_logo");
		// dockedRight is still false here, so the button starts left-aligned.
		updateGravity(dockedRight);
		this.setOnTouchListener(this);
		this.setOnClickListener(new FloatClickListener(this));
		// Posted, so FloatV2LayoutRunnable runs on a later pass of the UI loop.
		this.post(new FloatV2LayoutRunnable(this));

		return layout;
	}

	public static void openFloat(Context context, String page) {

		// Static entry point that opens the user center page and logs a get_float_open event.
		FloatPointManager.getInstance().openUserCenter(page);
		PVStatistics.getInstance(context).push("get_float_open");
	}

	private void init(Context context, boolean redPointVisible,
			boolean tipsEnabled) {
		this.context = context;
		// Flags are stored before inflateView, which reads redPointVisible for the red dot's first
		// state.
		this.redPointVisible = redPointVisible;
		this.tipsEnabled = tipsEnabled;
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		this.screenHeight = outMetrics.heightPixels;
		this.screenWidth = outMetrics.widthPixels;
		Logger.debug("init screenWidth=" + screenWidth + "-------screenHeight="
				+ screenHeight);
		View view = inflateView(context);
		addView(view);
		// 创建对象
		timer = new Timer();
		// The timer must exist before startTipsTimer schedules on it, and showTips needs tipsView
		// from the inflated layout.
		startTipsTimer();
		showTips();
	}

	/**
	 * The frame and icon follow the docking side. The red dot goes to the opposite side unless
	 * halfHidden is set. params ends up holding the red dot's params, which are applied below.
	 */
	private void updateGravity(boolean dockedRight) {
		FrameLayout.LayoutParams params;
		if (dockedRight) {
			params = (FrameLayout.LayoutParams) floatView.getLayoutParams();
			// Margins are zeroed so the frame sits flush against the chosen side.
			params.setMargins(0, 0, 0, 0);
			params.gravity = Gravity.RIGHT;
			floatView.setLayoutParams(params);
			params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
			params.gravity = Gravity.RIGHT;
			iconView.setLayoutParams(params);
			params = (LayoutParams) redPointView.getLayoutParams();
			if (halfHidden) {
				params.gravity = Gravity.RIGHT;
			} else {
				params.gravity = Gravity.LEFT;
			}
		} else {
			params = (FrameLayout.LayoutParams) floatView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			params.gravity = Gravity.LEFT;
			floatView.setLayoutParams(params);
			params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
			params.gravity = Gravity.LEFT;
			iconView.setLayoutParams(params);
			params = (LayoutParams) redPointView.getLayoutParams();
			if (halfHidden) {
				params.gravity = Gravity.LEFT;
			} else {
				params.gravity = Gravity.RIGHT;
			}
		}
		redPointView.setLayoutParams(params);
	}

	// 控制红点显示与否
	private void updateRedPoint(boolean redPointVisible) {
		Logger.info("hideRedPoint " + redPointVisible);
		// Early returns skip setVisibility when the dot is already in the wanted state.
		if (redPointVisible) {
			if(redPointView.getVisibility() == View.VISIBLE){
				return;
			}
			redPointView.setVisibility(View.VISIBLE);
		} else {
			if(redPointView.getVisibility() == View.GONE){
				return;
			}
			redPointView.setVisibility(View.GONE);
		}
	}

	private void refreshLayout() {
		this.post(new FloatV2RefreshRunnable(this));
	}

	private void startTipsTimer() {
		tipsScheduled = true;
		if (tipsTask != null) {
			try {
				tipsTask.cancel();
				tipsTask = null;
			} catch (Exception e) {
			}
		}
		// A cancelled TimerTask cannot be scheduled again, so each start cancels the old task and
		// builds a new one; the first run comes after 4000 ms, then every 2000 ms.
		tipsTask = new FloatV2TipsTask(this);
		if(tipsScheduled)
			timer.schedule(tipsTask, 4000, 2000L);
	}

	private void stopTipsTimer() {
		// Cancels only the task; the timer thread stays alive so startTipsTimer can schedule a new
		// one.
		if (tipsTask != null) {
			tipsTask.cancel();
			tipsTask = null;
		}
	}

	/**
	 * 根据 leftview 设置提示小方块的位置
	 */
	public void showTips() {
		Logger.verbose("showTips---------------->");
		// With tips disabled nothing changes, not even the tips image visibility.
		if (!tipsEnabled)
			return;
		tipsView.setVisibility(View.VISIBLE);
		if (dockedRight) {
			tipsView.setImageResource(ResourceUtils.getDrawableId(context, "sj_tips_right"));
			MarginLayoutParams params;
			// Only the margin on the docked side is set and the other keeps its old value;
			// halfHidden halves it, so a 48 px sj_float_0 gives 24 px.
			if (halfHidden) {
				params = (MarginLayoutParams) tipsView.getLayoutParams();
				params.rightMargin = getResources().getDimensionPixelSize(
						ResourceUtils.getDimenId(context, "sj_float_0")) / 2;
			} else {
				params = (MarginLayoutParams) tipsView.getLayoutParams();
				params.rightMargin = getResources().getDimensionPixelSize(
						ResourceUtils.getDimenId(context, "sj_float_0"));
			}
		} else {
			tipsView.setImageResource(ResourceUtils.getDrawableId(context, "sj_tips_left"));
			MarginLayoutParams params;
			if (halfHidden) {
				params = (MarginLayoutParams) tipsView.getLayoutParams();
				params.leftMargin = getResources().getDimensionPixelSize(
						ResourceUtils.getDimenId(context, "sj_float_0")) / 2;
			} else {
				params = (MarginLayoutParams) tipsView.getLayoutParams();
				params.leftMargin = getResources().getDimensionPixelSize(
						ResourceUtils.getDimenId(context, "sj_float_0"));
			}
		}
		tipsView.requestLayout();
		// FloatV2TipsRunnable runs 2 s after each showTips call.
		tipsView.postDelayed(new FloatV2TipsRunnable(this), 2000);
	}

    public void animateMargin(int startX,int endX,boolean isLeft){
        // Animates a float from startX to endX over 300 ms; MarginAnimListener receives isLeft and
        // startX to apply each frame's value.
        ValueAnimator valueAnimator=ValueAnimator.ofFloat(startX,endX).setDuration(300);
        valueAnimator.addUpdateListener(new MarginAnimListener(this, isLeft, startX));
        valueAnimator.start();
    }

	/**
	 * Docks the button to its side: the right edge when dockedRight is set, else the left edge.
	 */
	void moveAnim(boolean dockedRight) {
		layoutParams = (MarginLayoutParams) getLayoutParams();
		// isLeft is the inverse of dockedRight: docking right animates from the current left
		// margin to screenWidth with isLeft false.
		animateMargin(layoutParams.leftMargin, dockedRight ? screenWidth : 0, !dockedRight);
	}

	void setLogo(String bitmapName) {
		if (TextUtils.isEmpty(bitmapName))
			return;
		LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
		// Copies height into width so the icon is square before any image is set.
		lp.width = lp.height;
		if ("sj_image_float_right".equals(bitmapName)) {
			iconView.setScaleType(ImageView.ScaleType.FIT_END);
			if(mirroredBitmap ==null){
			Logger.debug("sj_image_float_right");
			Bitmap srcBM = BitmapFactory.decodeResource(
					getResources(), ResourceUtils.getDrawableId(context, "sj_image_float_left"));
			mirroredBitmap = Bitmap.createBitmap(srcBM.getWidth(),
					srcBM.getHeight(), srcBM.getConfig());

			Canvas canvas = new Canvas(mirroredBitmap);
			Paint paint = new Paint();

			Matrix matrix = new Matrix();
			// Scale -1 flips across x = 0 and the translate shifts the image back: with width 100,
			// a pixel at x 10 lands at x 90.
			matrix.setScale(-1, 1);
			matrix.postTranslate(srcBM.getWidth(), 0);

			canvas.drawBitmap(srcBM, matrix, paint);
			
			// The source is recycled once drawn; only the mirrored copy is kept.
			if (srcBM != null && !srcBM.isRecycled()) {   
				srcBM.recycle(); 
	        }
			}
			iconView.setImageBitmap(mirroredBitmap);
		} else {
			iconView.setScaleType(ImageView.ScaleType.FIT_START);

			Logger.debug("sj_image_float_left");
			// Any other name is looked up as a drawable resource, so one must exist under that
			// name.
			iconView.setImageResource(ResourceUtils.getDrawableId(context, bitmapName));
			
		}
	}

	public void setRedPointState(boolean redPointVisible, boolean tipsEnabled) {
		// tipsEnabled takes effect on the next showTips; only the red dot updates now.
		this.redPointVisible = redPointVisible;
		this.tipsEnabled = tipsEnabled;
		updateRedPoint(redPointVisible);
	}

	/**
	 * 提示方块的淡出动画，持续500毫秒
	 */
	public void fadeOut() {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(500);
		// FloatV2FadeListener receives the callbacks of this fade.
		animation.setAnimationListener(new FloatV2FadeListener(this));
		tipsView.startAnimation(animation);
		
	}

	public void hide() {
		this.setVisibility(View.GONE);
		Message message = this.handler.obtainMessage();
		message.what = msgHide;
		handler.sendMessage(message);
		// Also stops the tips task, so the timer stops firing while hidden.
		stopTipsTimer();
	}

	/**
	 * Acts only when the view is not already visible. The first show also resets the logo, gravity
	 * and alpha; every show restarts the tips timer.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE){
			this.setVisibility(View.VISIBLE);
			if (firstShow) {
				setLogo("sj_image_float_logo");
				updateGravity(dockedRight);
				floatView.setAlpha(1f);
				this.setAlpha(1f);
				floatView.invalidate();
				firstShow = false;
			}
			// startTipsTimer runs before showTips, so the cycle restarts along with the immediate
			// hint.
			startTipsTimer();
			updateRedPoint(redPointVisible);
			showTips();
		}
	}

	public void destroy() {
		this.hide();
		stopTipsTimer();
		// hide() has already stopped the task; cancelling the Timer ends its thread, and the field
		// is then nulled.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			handler.removeMessages(1);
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
		// A right-docked button is moved to the new screenWidth so it stays on the right edge:
		// going from 1080 to 1920 wide sets leftMargin to 1920. A left-docked one keeps its
		// margins.
		int left = layoutParams.leftMargin;
		int top = layoutParams.topMargin;
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (dockedRight) {
				layoutParams.leftMargin = screenWidth;
				layoutParams.topMargin = top;
			} else {
				layoutParams.leftMargin = left;
				layoutParams.topMargin = top;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (dockedRight) {
				layoutParams.leftMargin = screenWidth;
				layoutParams.topMargin = top;
			} else {
				layoutParams.leftMargin = left;
				layoutParams.topMargin = top;
			}
			break;
		}
		refreshLayout();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event stops the tips cycle; the release paths restart it.
		stopTipsTimer();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			touchStartX = downX;
			touchStartY = downY;
			// A touch down resets the logo and gravity for the current side and makes the button
			// opaque.
			setLogo("sj_image_float_logo");
			updateGravity(dockedRight);
			floatView.setAlpha(1f);
			floatView.invalidate();

			this.setAlpha(1f);

			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			int movedX = (int) event.getRawX();
			int movedY = (int) event.getRawY();
			int distanceX = movedX - downX;
			int distanceY = movedY - downY;
			viewLeft = v.getLeft() + distanceX;
			int viewRight = v.getRight() + distanceX;
			viewTop = v.getTop() + distanceY;
			int viewBottom = v.getBottom() + distanceY;

			// Clamping keeps the view inside the screen: with screenHeight 1920 and height 150, a
			// bottom of 2000 becomes 1920 and the top 1770.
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
				// Only topMargin is rewritten from the last move; the side is then chosen from
				// releaseX.
				layoutParams = (MarginLayoutParams) this.getLayoutParams();
				layoutParams.topMargin = viewTop;
				this.setLayoutParams(layoutParams);
			}
			moved = false;
			releaseX = (int) event.getRawX();
			// Under 20 px of travel each way is a click. The false return leaves the event to
			// other handlers.
			if (Math.abs(touchStartX - releaseX) < 20 && Math.abs(touchStartY - (int) event.getRawY()) < 20) {
				this.performClick();
				// The timer is restarted before returning, since this path skips the restart at
				// the end.
				startTipsTimer();
				return false;
			} else if (releaseX >= screenWidth / 2) {
				animateMargin(viewLeft, screenWidth,false);
				dockedRight = true;
			} else if (releaseX < screenWidth / 2) {
				animateMargin(viewLeft, screenWidth / 2,true);
				dockedRight = false;
			}
			// With the animation started, halfHidden is cleared and gravity is updated for the new
			// side, so the red dot moves opposite the docked side.
			halfHidden = false;
			setLogo("sj_image_float_logo");
			updateGravity(dockedRight);

			startTipsTimer();
			break;
		}
		return true;
	}

	public void setMargin(int top, int left) {
		// FloatV2MarginRunnable applies the margins on a later pass of the UI loop.
		this.post(new FloatV2MarginRunnable(this, top, left));
	}

}
