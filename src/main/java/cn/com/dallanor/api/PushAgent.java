/*
 * Process-wide holder for the push service. getInstance lazily creates one PushAgent bound to the
 * application context, enable starts the push IntentService, and a Notifier can be stored and read
 * back.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvirix.pn.client.IntentService;
import com.telvirix.pn.client.Notifier;

public class PushAgent {
	private Context context = null;
	private static PushAgent pushAgent;
	private Notifier notifier;

	private PushAgent(Context context) {
		this.context = context;
	}

	/**
	 * Pull-Push的单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized PushAgent getInstance(Context context) {
		// 生成PushAgent的唯一Pull-Push代理人对象
		if (pushAgent == null) {
			// Only the first caller's context is used, and only its application context is kept.
			// Later calls with other contexts return this same instance.
			pushAgent = new PushAgent(context.getApplicationContext());
		}
		return pushAgent;
	}

	/**
	 * 打开PUSH服务的开关
	 */
	public void enable() {

		// 仅支持 Android 2.2以上的SDK系统
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Below Android 2.2 the call does nothing: the service is not started and no error is
			// reported.
			return;
		}

		// 启动 PUSH服务
		Intent intent = new Intent(context, IntentService.class);
		context.startService(intent);

	}

	/**
	 * 设定Pull-Push状态信息变化的监听器
	 * 
	 * @param notifier
	 */
	public void setNotifier(Notifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * 得到设定的Pull-Push状态信息变化的监听器
	 * 
	 * @return
	 */
	public Notifier getNotifier() {
		return notifier;
	}

}
