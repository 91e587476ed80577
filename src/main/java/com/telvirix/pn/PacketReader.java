/*
 * Runs a daemon thread that reads the connection one char at a time and cuts a packet each time
 * the buffer ends with '#', then parses and dispatches it. Packet collectors get each packet on
 * the read thread. Receive listeners are notified on a single-thread executor, one packet at a
 * time in arrival order. A read failure goes to PNConnection.notifyConnectionError unless the
 * reader was shut down or the socket was closed on purpose. init() can be called again to replace
 * the thread, and the old one exits because it compares itself with readThread.
 */
package com.telvirix.pn;

import cn.com.dallanor.util.Log;

import com.telvirix.pn.packet.Packet;
import com.telvirix.pn.util.PacketParserUtils;

import java.io.EOFException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 到达的包阅读器，
 *  在一个单独的线程上接收到新到达的数据包，就会通知监听器。
 *
 * */
class PacketReader {

    private Thread readThread;
    private ExecutorService listenerExecutor;

    private PNConnection connection;
    /**
     * volatile because shutdown and notifyConnectionError write it from other threads while the
     * read loop checks it.
     */
    volatile boolean done;

    protected PacketReader(PNConnection connection) {
        this.connection = connection;
        init();
    }

    /** 
     * 初始化读的线程以接收数据包。
     */
    protected void init() {
        done = false;

        // The thread passes itself in so parsePackets can stop once init() has replaced
        // readThread.
        readThread = new Thread() {
            public void run() {
                parsePackets(this);
            }
        };
        readThread.setName("PN Packet Reader (" + connection.connectionCounterValue+")");
        readThread.setDaemon(true);

        // 初始化侦听器的执行器，在单独的线程中通知包侦听器
        listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory()  {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "PN Listener Processor ("
                        + connection.connectionCounterValue + ")");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private void parsePackets(Thread thread) {
        try {
        	// The loop ends on done, at end of stream (read returns -1), or when this thread is no
        	// longer readThread.
        	int r=0;
        	char[] cbuf = new char[1];
        	StringBuffer sb = new StringBuffer();
        	//读取服务器返回来的数据，以#结尾的数据为一个完整的packet
        	while( !done && (r=connection.reader.read(cbuf, 0, 1))!=-1 && thread == readThread){
        		sb.append(cbuf);
        		String packetBuffer = sb.toString();
        		// For example, reading 'a', 'b', '#' builds "a", "ab", then "ab#", which is parsed
        		// as one packet including the '#', and the buffer is then cleared.
        		if (packetBuffer.endsWith("#")) {
        			Packet packet = PacketParserUtils.parsePacket(sb.toString());
        			processPacket(packet);
        			Log.createPNLog("receive date:"+sb.toString());
                    sb.setLength(0);
        		}
        	}
        	// Only end of stream is raised as an error; leaving through done or a replaced thread
        	// ends quietly.
        	if (r == -1) {
        		throw new EOFException("the server closed the connection");
        	}
        }catch(Exception e){
    		Log.createPNLog("connection.reader.error:"+e.toString());
            // Skipped when the failure came from a deliberate shutdown, where closing the socket
            // breaks the blocked read.
            if (!done && !connection.isSocketClosed()) {
                connection.notifyConnectionError(e);
            }
        }
    }

    /**
     * Processes a packet after it's been fully parsed by passing it to the installed
     * packet collectors and listeners.
     *
     * @param packet the packet to process.
     */
    private void processPacket(Packet packet) {
        // A null from PacketParserUtils is dropped before it reaches collectors or listeners.
        if (packet == null) {
            return;
        }
        // 数据包收集器处理包
        for (PacketCollector collector: connection.getPacketCollectors()) {
            collector.processPacket(packet);
        }

        // 通知侦听器处理该包
        listenerExecutor.submit(new ListenerNotification(packet));
    }

    /**
     * 开始读取数据包侦听器线程和接收通知。
     */
    public synchronized void startup() {
        readThread.start();
    }

    /**
     * Shuts the read listener down by making ensuring the connection wont send any more packets.
     */
    public void shutdown() {
        // 通知侦听器连接已经关闭
        if (!done) {
            // Listeners get connectionClosed only while done is still false; notifyConnectionError
            // sets it first, so an error close is not also reported as a normal close.
            for (ConnectionListener listener : connection.getConnectionListeners()){
                try {
                    listener.connectionClosed();
                }
                catch (Exception e) {
                    // Catch and print any exception so we can recover
                    // from a faulty listener
                    e.printStackTrace();
                }
            }
        }
        done = true;
        // Notifications already queued still run, but no new ones are accepted.
        listenerExecutor.shutdown();
    }
    
    /**
     * 侦听器执行器使用时被调用以通知侦听器新进数据包。
     */
    private class ListenerNotification implements Runnable {

        private Packet packet;

        protected ListenerNotification(Packet packet) {
            this.packet = packet;
        }

        public void run() {
            // If a listener throws, the error is printed and the next listener still runs.
            for (Connection.ListenerWrapper wrapper : connection.recvListeners.values()) {
                try {
                    wrapper.notifyListener(packet);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
