/*
 * Shows the SDK's popups one at a time. enqueue asks shouldEnqueue whether a popup may appear;
 * that check uses per-account login-day records and show counters in SharedPreferences. An
 * accepted popup is appended as a PopupItem, and processNext is then called. processNext takes the
 * head only while busy is false, and dispatch picks the show method by type. Each show method sets
 * busy when it opens a dialog and attaches listeners that clear it. Only some listeners call
 * processNext again (notice and text buttons, option cancel/close, privacy dismiss); the others
 * leave later items waiting for the next enqueue.
 */
package com.galneza.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galneza.config.AppConfig;
import com.galneza.remote.bean.AnnouncementBean;
import com.galneza.utils.AccountPrefs;
import com.galneza.utils.DateUtils;
import com.galneza.utils.Logger;
import com.galneza.wight.ConfirmDialog;
import com.galneza.wight.NoticeDialog;
import com.galneza.wight.OptionDialog;
import com.galneza.wight.PrivacyDialog;
import com.galneza.wight.ReminderDialog;
import com.galneza.wight.SecurityDialog;
import com.galneza.wight.TextDialog;

import java.util.LinkedList;

/**
 * @类描述 弹窗队列，按顺序依次显示弹窗
 */
class PopupQueue {
    /*静态常量*/
    static final int TYPE_TEXT_DIALOG = 1;          //类型：文字提醒
    static final int TYPE_NOTICE_DIALOG = 2;        //类型：公告
    static final int TYPE_OPTION_DIALOG = 3;        //类型：绑定弹窗
    /**
     * Security and reminder items show dialogs that take no item data; a reminder's Integer data
     * only selects its daily counter.
     */
    static final int TYPE_SECURITY_DIALOG = 4;
    static final int TYPE_REMINDER_DIALOG = 5;
    static final int TYPE_PRIVACY_DIALOG = 6;       //类型：隐私协议

    /**
     * PopupHandler checks this what value first; any other message is dispatched directly if its
     * obj is a PopupItem.
     */
    static final int MESSAGE_PROCESS_QUEUE = 492001;     //消息：下一条
    /**
     * Id types arrive as the Integer data of option and reminder items. They choose the config key
     * in getPopupTimes and end the per-type counter keys, e.g. show_bound_phone1.
     */
    static final int ID_TYPE_MOBILE = 1;
    static final int ID_TYPE_IDCARD = 2;
    /**
     * Daily limit for the option popup when the account config has no value for the id type.
     */
    static final int DEFAULT_SHOW_TIMES = 3;

    /*基本成员*/
    LinkedList<PopupItem> queue = new LinkedList<>();//窗体队列
    /**
     * Set by each show method only when it actually opens a dialog, and cleared by that dialog's
     * listeners; while it is true, processNext leaves items queued.
     */
    boolean busy = false;                    //窗体显示状态

    /*成员*/
    Activity activity;          //当前Activity
    /**
     * Replaced with the passed activity on every accepted enqueue; dialogs are built with it and
     * button ids are resolved from it.
     */
    Handler handler;            //主线程Handler

    /*Dialog*/
    OptionDialog optionDialog;            //绑定Dialog
    /**
     * Kept in fields so DismissAllDialogsTask can close them and shouldEnqueue can see a showing
     * option dialog. Notice and text dialogs are locals, so dismiss-all cannot reach them.
     */
    ConfirmDialog confirmDialog;
    SecurityDialog securityDialog;
    ReminderDialog reminderDialog;
    /**
     * Created once and reused; showPrivacyDialog only builds it when the field is null.
     */
    PrivacyDialog privacyDialog;//隐私协议

    {
        // Bound to the main looper, so queue messages and the dismiss-all task run on the UI
        // thread, where dialogs have to be touched.
        handler = new PopupHandler(this, Looper.getMainLooper());
    }

    /**
     * sendEmptyMessageAtTime takes an absolute uptime in milliseconds, so the argument is a point
     * in time, not a delay.
     */
    private void scheduleNext(int scheduledTime) {
        if (queue.size() > 0 && !busy) {
            handler.sendEmptyMessageAtTime(MESSAGE_PROCESS_QUEUE, scheduledTime);
        }
    }

    /**
     * @param popupItem 按类型显示对应的Dialog
     */
    void dispatch(PopupItem popupItem) {
        // An unknown type matches no case: no dialog opens, busy is unchanged and the item is
        // dropped.
        switch (popupItem.type) {
            //文字提醒
            case TYPE_TEXT_DIALOG:
                showTextDialog(popupItem.data);
                break;
            //公告
            case TYPE_NOTICE_DIALOG:
                showNoticeDialog(popupItem.data);
                break;
            //绑定
            case TYPE_OPTION_DIALOG:
                // Option items may show the confirm dialog instead; showConfirmOrOptionDialog
                // makes that choice.
                showConfirmOrOptionDialog(popupItem.data);
                break;
            case TYPE_SECURITY_DIALOG:
                showSecurityDialog();
                break;
            case TYPE_REMINDER_DIALOG:
                showReminderDialog();
                break;
            //隐私协议
            case TYPE_PRIVACY_DIALOG:
                Logger.info("showPrivate");
                showPrivacyDialog();
                break;
        }
    }

    /**
     * @param data 显示公告弹窗
     */

    private void showNoticeDialog(Object data) {
        // Data that is not an announcement is dropped without moving the queue on.
        if (data instanceof AnnouncementBean) {
            AnnouncementBean bean = (AnnouncementBean) data;
            // Empty content skips to the next item; busy is still false here, so processNext can
            // take it at once.
            if (TextUtils.isEmpty(bean.getContent())) {
                processNext();
                return;
            }
            busy = true;
            NoticeDialog dialog = new NoticeDialog(activity, bean.getContent(), "公告", new NoticeDialogCallback(this));
            dialog.setOnDismissListener(new NoticeDialogDismissListener(this));
            // Not cancelable, so back cannot close it; the button callback is the path that
            // advances the queue.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 比较上次登录时间与当前时间是否为同一天
     *
     * @param activity
     * @param login_name
     * @return 比较结果；不是同一天时把当前时间记为上次登录时间
     */
    private boolean isSameLoginDay(Activity activity, String login_name) {
        // One preferences file per account, named from the login name plus _record; a null login
        // name gives the file null_record.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(login_name + "_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String str_now_time = DateUtils.getCurrentTime();
        String str_last_login_time = sharedPreferences.getString("last_login_time", "");
        //先将上次登录时间默认为现在的时间
        if (TextUtils.isEmpty(str_last_login_time)) {
            editor.putString("last_login_time", str_now_time);
            editor.apply();
            // Comparing against now means an account's very first check reports the same day.
            str_last_login_time = str_now_time;
        }
        //不是同一天则把当前时间设置为上次登录时间
        boolean sameDay = DateUtils.isSameDay(str_last_login_time, str_now_time);
        // Example: stored time yesterday, now today gives false, the stored time moves to now and
        // both counter families are cleared. Every shouldEnqueue calls this, so only the first
        // check of a new day sees false.
        if (!sameDay) {
            editor.putString("last_login_time", str_now_time);
            // A new day starts the show counters again, whichever popup is queued first.
            for (String key : sharedPreferences.getAll().keySet()) {
                // Prefix matching removes the counters for every id-type suffix of both families.
                if (key.startsWith("show_bound_phone") || key.startsWith("setpsw_show_times")) {
                    editor.remove(key);
                }
            }
            // A single apply commits the new time and the removals together.
            editor.apply();
        }
        return sameDay;
    }

    /**
     * @param activity
     * @param login_name
     * @return 提醒弹窗次数限制（setpsw_show_times）
     */
    private boolean shouldShowPasswordTip(Activity activity, String login_name, int idtype, boolean sameDay) {
        boolean show;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(login_name + "_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Counter per account and ID type. On a new day (sameDay false) it is reset to 1 and shown; a
        // second same-day call raises it to 2 and shows; a third is refused, so at most two per
        // day.
        int showTimes = sharedPreferences.getInt("setpsw_show_times" + idtype, 0);
        // The new-day branch writes 1 directly; the counter was already removed by isSameLoginDay,
        // so the result is the same either way.
        if (sameDay) {
            if (showTimes < 2) {
                editor.putInt("setpsw_show_times" + idtype, showTimes + 1);
                show = true;
            } else {
                show = false;
            }
        } else {
            editor.putInt("setpsw_show_times" + idtype, 1);
            show = true;
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // check in the same process sees the new count.
        editor.apply();
        return show;
    }

    /**
     * @param activity
     * @param sameDay
     * @param maxtimes 最多弹出次数
     * @return 绑定弹窗次数限制
     */
    private boolean shouldShowBoundPhoneTip(Activity activity, String login_name, int idtype, boolean sameDay, int maxtimes) {
        boolean show;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(login_name + "_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same scheme as the password tip, but the caller sets the limit. With maxtimes 3,
        // same-day calls see 0, 1 and 2 and show; the fourth sees 3 and is refused. A new day
        // starts again at 1.
        int showTimes = sharedPreferences.getInt("show_bound_phone" + idtype, 0);
        if (sameDay) {
            if (showTimes < maxtimes) {
                editor.putInt("show_bound_phone" + idtype, showTimes + 1);
                show = true;
            } else {
                show = false;
            }
        } else {
            editor.putInt("show_bound_phone" + idtype, 1);
            show = true;
        }
        editor.apply();
        return show;
    }

    /**
     * @param idtype 身份证号值为2，手机号值为1
     * @return 从账号配置中读取能弹出弹窗的次数
     */
    private int getPopupTimes(Activity activity, int idtype) {
        // Reads the account config file. An id type other than 1 or 2, such as 0 for non-Integer
        // data, keeps the default of 3.
        AccountPrefs util = new AccountPrefs(activity);
        int time = DEFAULT_SHOW_TIMES;
        if (idtype == ID_TYPE_IDCARD) {
            time = util.getInt("account_file_name", "pupuptime_idcard", time);
        } else if (idtype == ID_TYPE_MOBILE) {
            time = util.getInt("account_file_name", "pupuptime_mobile", time);
        }
        return time;
    }

    /**
     * @param data 显示文字提醒弹窗
     */
    private void showTextDialog(Object data) {
        // Only String data opens a dialog; anything else is dropped without moving the queue on.
        if (data instanceof String) {
            busy = true;
            String text = (String) data;
            // The button listener frees and advances the queue; the dismiss listener only frees
            // it.
            TextDialog dialog = new TextDialog(activity, text, new TextDialogButtonListener(this));
            dialog.setOnDismissListener(new TextDialogDismissListener(this));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 查询是否第一天登录
     *
     * @param activity
     * @param login_name
     * @return
     */
    private boolean isFirstLogin(Activity activity, String login_name) {

        // Uses the same per-account file as the day tracking. The first call stores now, so it
        // reports true.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(login_name + "_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String str_now_time = DateUtils.getCurrentTime();
        String first_login_time = sharedPreferences.getString("first_login_time", "");
        if (TextUtils.isEmpty(first_login_time)) {
            editor.putString("first_login_time", str_now_time);
            editor.apply();
            first_login_time = str_now_time;
        }
        // The stored first-login time never changes after it is first written, so the result
        // depends only on DateUtils.isToday judging that fixed time.
        return DateUtils.isToday(first_login_time);
    }

    /**
     * 处理下一个弹窗
     */
    final void processNext() {
        // Does nothing when the queue is empty or a dialog is up. The head is removed before
        // dispatch, so an item that shows nothing is still used up.
        if (queue.size() > 0 && !busy) {
            PopupItem next = queue.removeFirst();
            dispatch(next);
        }
    }

    /**
     * 显示绑定弹窗
     *
     * @param data
     */
    private void showOptionDialog(Object data) {
        if (data instanceof Integer) {
            busy = true;
            int type = (Integer) data;
            // Stored in the field so a second required id-card popup is refused while this one
            // shows, and so dismiss-all can close it.
            optionDialog = new OptionDialog(activity, type);
            optionDialog.setListener(new OptionDialogCallback(this));
            optionDialog.setOnDismissListener(new OptionDialogDismissListener(this));
            optionDialog.setCancelable(false);
            optionDialog.show();
            // Closeable unless an id card is required and this is the id-card popup. For example,
            // idCardRequired true with type 2 gives a dialog the user cannot close.
            if (!AppConfig.initInfo.verifyConfig.idCardRequired || type != ID_TYPE_IDCARD) {
                optionDialog.setCloseable(true);
            } else {
                optionDialog.setCloseable(false);
            }
        }
    }

    /**
     * 查询本会话是否显示隐私协议
     *
     * @param activity
     * @param login_name
     * @return
     */
    private boolean shouldShowPrivacy(Activity activity, String login_name) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(login_name + "_record", Context.MODE_PRIVATE);
        // Only read here; with no stored value the privacy popup is accepted every time.
        boolean show = sharedPreferences.getBoolean("is_show_private", true);
        Logger.info("didshowprivate" + show);
        return show;

    }

    /**
     * 弹出隐私协议弹窗
     */
    private void showPrivacyDialog() {
        // Its dismiss listener is the only dismiss listener that also advances the queue, so any
        // way of closing it shows the next item.
        if (privacyDialog == null) {
            privacyDialog = new PrivacyDialog(activity);
            privacyDialog.setOnDismissListener(new PrivacyDialogDismissListener(this));
        }
        // If the activity is missing or finishing, or the dialog is already up, nothing shows and
        // busy is not set, so the item is dropped.
        if (activity != null && !activity.isFinishing() && !privacyDialog.isShowing()) {
            busy = true;
            privacyDialog.show();
        }
    }

    /**
     * 显示确认弹窗或绑定弹窗
     *
     * @param data
     */
    private void showConfirmOrOptionDialog(Object data) {
        if (data instanceof Integer) {
            int type = (Integer) data;
            Log.v("kk", "position=" + type);
            // Mobile id type with bind mode 1 shows the confirm dialog; every other case, id card
            // included, goes to the option dialog.
            if (type == ID_TYPE_MOBILE && AppConfig.mobileBindMode == 1) {
                busy = true;
                confirmDialog = new ConfirmDialog(activity);
                // The confirm dismiss listener only frees the queue; nothing here advances it
                // afterwards.
                confirmDialog.setOnDismissListener(new ConfirmDialogDismissListener(this));
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            } else {
                // An exception while building or showing the option dialog is printed, and the
                // item is lost.
                try {
                    showOptionDialog(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 显示安全弹窗
     */
    private void showSecurityDialog() {
        // The field is replaced on each call, so dismiss-all only reaches the latest security
        // dialog.
        securityDialog = new SecurityDialog(activity);
        securityDialog.setCancelable(false);
        busy = true;
        securityDialog.setOnDismissListener(new SecurityDialogDismissListener(this));
        securityDialog.show();
    }

    /**
     * 显示提醒弹窗
     */
    private void showReminderDialog() {
        // The item's data is not read; as with security, only the newest reminder dialog stays
        // reachable through the field.
        reminderDialog = new ReminderDialog(activity);
        reminderDialog.setCancelable(false);
        busy = true;
        reminderDialog.setOnDismissListener(new ReminderDialogDismissListener(this));
        reminderDialog.show();
    }

    /**
     * 关闭所有Dialog
     */
    public void dismissAllDialogs() {
        // Posted rather than run in place, so it runs on the main thread whichever thread calls
        // it; queued items stay queued. It needs the handler, so it must come before release.
        handler.post(new DismissAllDialogsTask(this));
    }

    /**
     * 将type加入队列
     *
     * @param activity
     * @param type
     */
    void enqueue(Activity activity, int type) {
        // These shortcuts pass a null login name and/or null data and zero delay; a null login
        // name keeps all tracking in the shared null_record file.
        enqueue(activity, null, type, null, 0);
    }

    /**
     * 将type加入队列，不带账号
     *
     * @param activity
     * @param type
     * @param data
     */
    void enqueue(Activity activity, int type, Object data) {
        enqueue(activity, null, type, data, 0);
    }

    void enqueue(Activity activity, String login_name, int type, Object data) {
        enqueue(activity, login_name, type, data, 0);
    }

    /**
     * 将type加入队列
     *
     * @param activity
     * @param type
     * @param data
     */
    public void enqueue(Activity activity,
                        String login_name,
                        int type,
                        Object data,
                        int delayUntilOnCreate) {
        //若合法，创建PopupItem并添加进队列
        boolean flag = shouldEnqueue(activity, login_name, type, data);
        Log.v("kk", "flag=" + flag);

        if (flag) {
            // shouldEnqueue has already updated the counters using the passed activity, so a
            // refused or later-dropped popup still counts against today.
            this.activity = activity;
            //组装进队列
            PopupItem item = new PopupItem();
            item.type = type;
            item.data = data;
            item.loginName = login_name;
            item.delay = delayUntilOnCreate;
            // processNext below also runs when the item is refused, which gives older waiting
            // items another try.
            queue.addLast(item);
        }

        //调度
        processNext();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Dialogs already showing stay open, and the handler becomes null, so nothing that posts
        // to it may follow release.
        activity = null;
        queue.clear();
        //清空handler
        handler = null;
    }

    /**
     * 是否加入队列
     *
     * @param type
     * @param data
     * @return
     */
    public boolean shouldEnqueue(Activity activity, String login_name, int type, Object data) {
        // Non-Integer data, such as an announcement or a text, leaves the id type at 0.
        int id_type = 0;
        if (data instanceof Integer) {
            id_type = (Integer) data;
        }

        // Both day checks run for every type, so even a notice enqueue records login times and may
        // reset the counters.
        boolean sameDay = isSameLoginDay(activity, login_name);
        boolean isfirstlogin = isFirstLogin(activity, login_name);

        switch (type) {
            case TYPE_TEXT_DIALOG:
                // Text reminder only when the first login was not today and the last recorded
                // login was on another day. Example: first and last login both yesterday, enqueue
                // today gives true.
                return !(isfirstlogin || sameDay);
            case TYPE_NOTICE_DIALOG://显示公告
            case TYPE_SECURITY_DIALOG:
                return true;
            case TYPE_OPTION_DIALOG:
                // A required id-card popup skips the daily limit and is refused only while an
                // option dialog is already showing.
                if ((id_type == PopupQueue.ID_TYPE_IDCARD) && (AppConfig.initInfo.verifyConfig.idCardRequired)) {
                    if (optionDialog != null && optionDialog.isShowing()) {
                        return false;
                    }
                    return true;
                }
                int time = getPopupTimes(activity, id_type);
                // A configured limit of 0 means no limit: the popup is always accepted.
                if (time == 0) {
                    return true;
                }
                return shouldShowBoundPhoneTip(activity, login_name, id_type, sameDay, time);
            case TYPE_REMINDER_DIALOG:
                // Reminder data should be the Integer id type; otherwise its counter key ends in
                // 0.
                return shouldShowPasswordTip(activity, login_name, id_type, sameDay);
            case TYPE_PRIVACY_DIALOG:
                return shouldShowPrivacy(activity, login_name);
            default:
                // Unknown types are refused, so no item is created for them.
                return false;
        }
    }
}
