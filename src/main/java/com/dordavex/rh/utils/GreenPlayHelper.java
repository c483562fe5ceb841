/*
 * Tracks how long a player has been in the game and enforces play-time limits. playGameMonitor
 * loads the accumulated time from a per-user file on external storage. A main-thread Handler then
 * runs moitor every CHECK_TIME_TICK to add elapsed time, save it and raise events through
 * PlayTimeDialogCallback. Minors get a 90-minute budget and limited guests 60 minutes, carried
 * over for up to 15 days. leaveApp and back2App pause and resume the count, and playGameMonitor
 * must run first because pause, resume and stop all check isMonitoring.
 */
package com.dordavex.rh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GreenPlayHelper {
	/**
	 * Interval between checks: 3*60*1000 = 180000 ms, so time is saved and limits checked every
	 * three minutes while monitoring.
	 */
	public static final int CHECK_TIME_TICK = 3*60*1000;
	/**
	 * Stop reasons passed to onStopPlay; moitor only sends TYPE_STOP_BETWEEN, TYPE_STOP_DURING and
	 * TYPE_STOP_DURING_GUEST, which PlayTimeDialogCallback maps to the messages below.
	 */
	public static final int TYPE_STOP_BETWEEN = 1;
	public static final int TYPE_STOP_DURING = 2;
	public static final int TYPE_STOP_FORBIT_PAY = 3;
	public static final int TYPE_STOP_LIMIT_PAY = 4;
	public static final int TYPE_STOP_LIMIT_DANBI_PAY = 5;
	public static final int TYPE_STOP_DURING_GUEST = 6;
	public static final int TYPE_TIPS = 10001;
	/**
	 * Dialog texts citing the anti-addiction notice: daily limits for minors, the one-hour guest
	 * limit, and the 22:00 to 08:00 ban.
	 */
	public static final String timeDurationTips = "根据《关于防止未成人沉迷网络游戏的通知》，未满18周岁的玩家，提供游戏服务的时长为：在法定节假日每日不得超过3小时，其他时间不得超过1.5小时。";
	public static final String timeDurationTipsByGuest= "根据《关于防止未成年人沉迷网络游戏的通知》，游客体验时长不得超过1小时。";
	public static final String timeLimitTips = "根据《关于防止未成人沉迷网络游戏的通知》，鉴于您年龄未满18周岁，在当天22:00至次日8:00内不允许进行游戏。";
	/**
	 * Warning lead time of 900000 ms; with the 90-minute limit onTips fires once play passes
	 * 5400000 - 900000 = 4500000 ms.
	 */
	public static long TIPS_TIME = 1000 * 60 * 15;
	/**
	 * Play time in ms for the tracked day or guest window, restored from the file and increased by
	 * each pause or check.
	 */
	private long playDuraing = 0;
	long limitTime = 0;
	/**
	 * Wall-clock ms of the last accounting point; each pause or check adds now minus this to
	 * playDuraing.
	 */
	private long startGameTimeStemp = 0;
	private boolean isMonitoring = false;
	/**
	 * Starts as the storage directory and is replaced by the per-user record file inside it when
	 * monitoring starts.
	 */
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mixgreen/";

	int appCount = 0;
	/**
	 * Set by leaveApp and cleared by back2App.
	 */
	boolean isRunInBackground = false;
	Context context;
	Handler handler;
	AlertDialog alertDialog;
	private boolean isTips = false;//15分钟的提示。
	boolean isGuest = false;
	/**
	 * Start date read from a guest's record, kept so later saves write that date instead of today.
	 */
	private String guestPlayDate = "";

	/**
	 * Returns a yyyy-MM-dd formatter in the China locale, used to parse the stored date strings.
	 */
	private static SimpleDateFormat getDateFormat() {
		ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>();
		if (null == sdf.get()) {
			sdf.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		}
		return sdf.get();
	}

	/**
	 * True only when the yyyy-MM-dd string names the current day, compared by year and day of
	 * year; an unparsable string returns false.
	 */
	public static boolean IsToday(String day) {

		try {
			Calendar pre = Calendar.getInstance();
			Date predate = new Date(System.currentTimeMillis());
			pre.setTime(predate);

			Calendar cal = Calendar.getInstance();
			Date date = getDateFormat().parse(day);
			cal.setTime(date);

			if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
				int diffDay = cal.get(Calendar.DAY_OF_YEAR)
						- pre.get(Calendar.DAY_OF_YEAR);

				if (diffDay == 0) {
					return true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

		/**
		 * Strict comparison: a time equal to either bound counts as outside the range.
		 */
		public static boolean belongCalendar(Date nowTime, Date beginTime,Date endTime) {
		Calendar date = Calendar.getInstance();
		date.setTime(nowTime);

		Calendar begin = Calendar.getInstance();
		begin.setTime(beginTime);

		Calendar end = Calendar.getInstance();
		end.setTime(endTime);

		if (date.after(begin) && date.before(end)) {
			return true;
		} else {
			return false;
		}
	}
	
	GreenPlayHelper(){
	}
	/**
	 * Returns the shared instance held by GreenPlayHelperHolder; all monitoring state lives on it.
	 */
	public static  GreenPlayHelper getInstance(){
		return GreenPlayHelperHolder.INSTANCE;
	}
	
	/**
	 * 监控游戏运行时间
	 * @param context
	 * @param age
	 * @param uid
	 */
	public void playGameMonitor(Context context,int age,String uid){
		isGuest = false;
		int limitSecond = 0;
		// Only players under 18 are limited, to 90*60 = 5400 s; any other age leaves limitSecond
		// at 0 and returns below without starting monitoring.
		if(age<18){
			limitSecond = 90*60;
		}
		Logger.info("playGameMonitor limitSecond is "+limitSecond);
		if(limitSecond<=0){
			Logger.info("playGameMonitor is noneed limit");
			return;
		}
		else{
			this.context = context;
			// The Handler uses the main looper so moitor and the dialog it triggers run on the UI
			// thread; it is created once and reused.
			if(handler==null)
				handler=new Handler(context.getMainLooper());
			String name = "greenplay_";
			if(!TextUtils.isEmpty(uid)){
				name += uid;
			}
			// Create the directory while path still points at it, then point path at the per-user
			// file; an empty uid gives the file greenplay_.
			File f= new File(path);
			f.mkdirs();
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mixgreen/" + name;

			// Restore the total only if the stored date is today; a missing file, wrong part count
			// or other day starts from 0, and a non-numeric total makes Long.valueOf throw
			// NumberFormatException.
			String[] playInfo = getInfo();
			if(null!= playInfo && playInfo.length==2){
				if (IsToday(playInfo[0])) {
					playDuraing = Long.valueOf(playInfo[1]);
				} else {
					playDuraing = 0;
				}
			}else{
				playDuraing = 0;
			}
			
			
			Logger.debug("playDuraing is "+playDuraing);
			
			// Seconds to ms, e.g. 5400 becomes 5400000.
			limitTime = limitSecond*1000;
			
			// Reset the accounting point, then drop any pending check and run one at once, so a
			// repeated call does not leave two check loops.
			startGameTimeStemp = System.currentTimeMillis();
			isMonitoring = true;
			handler.removeCallbacks(monitorRunnable);
			handler.post(monitorRunnable);
		}
	}

	public void playGameMonitor(Context context,boolean islimit,String uid){
		// Guest entry: when islimit is true the budget is 60*60 = 3600 s, otherwise nothing is
		// monitored.
		isGuest = true;
		int limitSecond = 0;
		if(islimit){
			limitSecond = 60*60;
		}
		Logger.info("playGameMonitor limitSecond is "+limitSecond);
		if(limitSecond<=0){
			Logger.info("playGameMonitor is noneed limit");
			return;
		}
		else{
			this.context = context;
			if(handler==null)
				handler=new Handler(context.getMainLooper());
			String name = "greenplay_";
			if(!TextUtils.isEmpty(uid)){
				name += uid;
			}
			File f= new File(path);
			f.mkdirs();
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mixgreen/" + name;

			String[] playInfo = getInfo();
			if(null!= playInfo && playInfo.length==2){
				// Keep the saved date and total only within 15 days; otherwise the total restarts
				// at 0 and guestPlayDate is not updated from the file.
				if (less15days(playInfo[0])) {
					guestPlayDate = String.valueOf(playInfo[0]);
					playDuraing = Long.valueOf(playInfo[1]);
				} else {
					playDuraing = 0;
				}
			}else{
				playDuraing = 0;
			}

			Logger.debug("playDuraing is "+playDuraing);

			limitTime = limitSecond*1000;

			startGameTimeStemp = System.currentTimeMillis();
			isMonitoring = true;
			handler.removeCallbacks(monitorRunnable);
			handler.post(monitorRunnable);
		}
	}
	public void registerGreenPlay(Application application){
		// Passes this instance to a GreenPlayLifecycle registered for the activity lifecycle
		// events of the whole application.
		application.registerActivityLifecycleCallbacks(new GreenPlayLifecycle(this));
	}
	public void pauseMonitor(){
		 // Charges the time since the last accounting point, saves it and cancels the pending
		 // check; startGameTimeStemp stays stale, so resumeMonitor must reset it before counting
		 // again.
		 if(isMonitoring){
		     long currentTimeStamp = System.currentTimeMillis();
		     if(startGameTimeStemp!=0){
		    	 playDuraing += (currentTimeStamp-startGameTimeStemp);
		     }
			 Logger.debug("monitor ! path is "+path+" playDuraing is "+playDuraing+" limitTime is "+limitTime);
			 saveInfo();
			 if(handler!=null){
			 	handler.removeCallbacks(monitorRunnable);
			 }
		 }
	}
	public void resumeMonitor(){
		if(isMonitoring){
			// Resetting the start first keeps paused time uncounted; moitor then checks at once
			// and restarts the 3-minute loop.
			startGameTimeStemp = System.currentTimeMillis();
		    moitor();
		 }
	}
	public void stopMonitor(){
		if(isMonitoring){
			// pauseMonitor must run before the flag is cleared, since it does nothing once
			// isMonitoring is false.
			pauseMonitor();
		    isMonitoring = false;
		 }
	}
	/**
	 * Optional external listener; PlayTimeDialogCallback forwards every tip and stop event to it
	 * after handling them.
	 */
	PlayTimeListener outCallback;
	public void setCallback(PlayTimeListener cb){
		outCallback = cb;
		
	}
	/**
	 * Internal listener that shows the blocking dialog before forwarding to outCallback.
	 */
	private PlayTimeListener callback = new PlayTimeDialogCallback(this);
	
	private Runnable monitorRunnable = new MonitorRunnable(this);
	private Runnable dealyRunnable = new IdleRunnable(this);

	final void moitor(){
		 if(isMonitoring){
			// Add the time since the last tick and move the accounting point to now, e.g. a tick
			// 180000 ms after the previous one adds 180000 ms.
			long currentTimeStamp = System.currentTimeMillis();
			if(startGameTimeStemp!=0){
				playDuraing += (currentTimeStamp-startGameTimeStemp);
			}
			startGameTimeStemp = currentTimeStamp;
			Logger.debug("monitor ! path is "+path+" playDuraing is "+playDuraing+" limitTime is "+limitTime);
			// Checks run in priority order: night ban, then budget, then warning; stop events
			// repeat on every tick while the condition holds because the loop keeps rescheduling
			// itself.
			if(isInLimitTime()){
				if(callback!=null){
					Logger.debug("monitor onStopPlay ! is InLimitTime!");
					callback.onStopPlay(TYPE_STOP_BETWEEN);
				}
			}else if(playDuraing>limitTime){
				if(callback!=null){
					Logger.debug("monitor onStopPlay ! path is "+path+" playDuraing is "+playDuraing
							+" limitTime is "+limitTime);
					if(isGuest){
						callback.onStopPlay(TYPE_STOP_DURING_GUEST);
					}else{
						callback.onStopPlay(TYPE_STOP_DURING);
					}
				}
			}
			else if(playDuraing>(limitTime - TIPS_TIME)&&(!isTips)){
				if(callback!=null){
					Logger.debug("monitor onTips ! path is "+path+" playDuraing is "+playDuraing
							+" limitTime is "+limitTime);
					callback.onTips();
				}
				isTips = true;
			}
			// Saving on every tick means at most one interval of play goes unrecorded if the
			// process dies.
			saveInfo();
			if(handler != null){
				handler.removeCallbacks(monitorRunnable);
				handler.postDelayed(monitorRunnable, CHECK_TIME_TICK);
			}
		 }
	}
	
	//是否处于禁止游戏的时段（00:00-08:00 或 22:00-24:00）
	private boolean isInLimitTime(){
		// Reparses the formatted current time with the same formatter as the window bounds and
		// tests both windows with belongCalendar; any exception leaves the result false.
		boolean isLimit = false;
		SimpleDateFormat sf = new SimpleDateFormat("");
        try{
            Date date = sf.parse(sf.format(new Date()));
            Date beginTime = sf.parse("00:00");
            Date endTime = sf.parse("08:00");
            Date beginTime2 = sf.parse("22:00");
            Date endTime2 = sf.parse("24:00");
            if(belongCalendar(date, beginTime, endTime)||belongCalendar(date, beginTime2, endTime2))
            	isLimit = true;
        }catch(Exception e){
        	e.printStackTrace();
        }
		return isLimit;
	}
	
	final void leaveApp(Activity act){
		isRunInBackground = true;
		pauseMonitor();
	}
	final void back2App(Activity act){
		isRunInBackground = false;
		resumeMonitor();
	}
	/**
	 * get user play info, user play date + user play time
	 * @return	
	 */
	private String[] getInfo(){
		// Reads the file as one string with line breaks dropped, decodes it with StringCodec and
		// splits on '#', expecting date then total ms; null if the file is absent or reading
		// fails.
		String[] infos = null;
		File file = new File(path);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				StringBuffer info = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				String str;
				while ((str = reader.readLine()) != null) {
					info.append(str);
				}
				infos = StringCodec.decode(info.toString()).split("#");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
		return infos;
	}
	
	private void saveInfo(){
		// A guest with a kept start date writes that date so the 15-day window counts from it;
		// others write today's date; the ms total is appended and the text encoded with
		// StringCodec.
		String toWrite = ""; 
		if(isGuest && !TextUtils.isEmpty(guestPlayDate)){
			toWrite = guestPlayDate + "";
		}else{
			SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
			toWrite = sim.format(new Date()) + "";
		}
		toWrite += playDuraing;
		toWrite = StringCodec.encode(toWrite.getBytes());
        try {
        	writeFileSdcardFile(path, toWrite);
        	Logger.debug("save succeed ! path is "+path+"data is "+toWrite);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.debug("save fail ! path is "+path+"data is "+toWrite);
		}

	}
	
	private void writeFileSdcardFile(String fileName,String write_str) throws IOException{
        // Opens without append, so each save replaces the previous record; try-with-resources
        // closes the stream even if write fails, and the IOException reaches saveInfo.
        try (FileOutputStream fout = new FileOutputStream(fileName)) {
            byte [] bytes = write_str.getBytes();
            fout.write(bytes);
        }
    }

	//判断是否小于15天
	public static boolean less15days(String day){

		// True when the date is in the current year and fewer than 15 days back, e.g. saved day
		// 100 and today 114 gives 14, true, today 115 gives false; later dates this year also
		// pass, other years and unparsable strings fail.
		try{
			Calendar pre = Calendar.getInstance();
			Date predate = new Date(System.currentTimeMillis());
			pre.setTime(predate);

			Calendar cal = Calendar.getInstance();
			Date date = getDateFormat().parse(day);
			cal.setTime(date);

			if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
				int diffDay = pre.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);

				if (diffDay < 15) {
					return true;
				}
			}
		}catch(ParseException e){
			e.printStackTrace();
		}
		return false;
	}
}
