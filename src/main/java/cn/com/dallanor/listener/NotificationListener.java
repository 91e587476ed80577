/*
 * Callback that receives one message string through processMessage.
 */
package cn.com.dallanor.listener;

public interface NotificationListener {
	public void processMessage(String message);
}
