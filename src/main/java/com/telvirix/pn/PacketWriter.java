/*
 * Queues outgoing packets in a bounded fair queue of 500 and writes them as strings from a daemon
 * thread. sendPacket enqueues a packet and wakes the writer through the queue's monitor. The
 * writer flushes only when the queue is empty, so a burst goes out in one flush. After shutdown
 * the thread writes what is left, flushes and closes the writer. A write IOException marks the
 * writer done and is reported through PNConnection.notifyConnectionError unless the socket was
 * closed deliberately.
 */
package com.telvirix.pn;

import cn.com.dallanor.util.Log;

import com.telvirix.pn.packet.Packet;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 写出去到服务器的数据包。实例PacketWriter附加到输出流，
 * 和一个队列保存包。在一个单独的线程，等待将数据包逐一发送到服务器。
 *
 * */
class PacketWriter {

    private Thread writerThread;
    private Writer writer;
    private PNConnection connection;
    private final BlockingQueue<Packet> queue;
    volatile boolean done;

    protected PacketWriter(PNConnection connection) {
        // A fair queue releases producers blocked in put() in the order they arrived.
        this.queue = new ArrayBlockingQueue<Packet>(500, true);
        this.connection = connection;
        init();
    }

    /**
     * 初始化写线程。
     */
    protected void init() {
        // Copies connection.writer at this moment, so PNConnection must create its writer before
        // calling the constructor or init.
        this.writer = connection.writer;
        done = false;

        writerThread = new Thread() {
            public void run() {
                writePacket(this);
            }
        };
        writerThread.setName("PN Packet Writer (" + connection.connectionCounterValue + ")");
        writerThread.setDaemon(true);
    }

    /**
     * 将一个数据包放入发送队列。
     * @param packet the packet to send.
     */
    public void sendPacket(Packet packet) 
    {
        // Packets sent after shutdown are dropped; before that, put blocks while 500 packets are
        // waiting.
        if (!done) {
            try {
				queue.put(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
            // notifyAll runs under the queue lock, so a writer waiting in nextPacket wakes up.
            synchronized (queue) {
                queue.notifyAll();
            }
            // Sending listeners fire once the packet is queued, before it is actually written.
            connection.firePacketSendingListeners(packet);
        }
    }

    /**
     * 启动写线程，发送
     * 队列中的数据包.
     */
    public void startUp() {
        writerThread.start();
    }

    /**
     * Sends to the server a previously queued packet.
     *
     * @param thread the thread that is being used by the writer to send packets. Once this
     *        thread is no longer used by the writer this packet writer will be shutdown.
     */
    private void writePacket(Thread thread) {
        // Like the reader, this loop stops when done is set or init() has replaced writerThread.
        try {
            // 逐个发送队列中的包，直到关闭或写线程被替换
            while (!done && (writerThread == thread)) {
                Packet packet = nextPacket();
                if (packet != null) {
    				writer.write(packet.toString());
    				// Flushing only when nothing else is waiting lets a burst of packets go out in
    				// one flush.
    				if (queue.isEmpty()) {
                        writer.flush();
                    }
    				Log.createPNLog("send date:"+packet.toString());
                }
            }
            // 关闭编写器之前，发送队列中剩余的包。
            try {
                // After done, the rest of the queue is written without waiting; if that fails, the
                // rest is dropped by the clear below.
                while (!queue.isEmpty()) {
                	Packet packet = queue.remove();
                    writer.write(packet.toString());
    				Log.createPNLog("send date:"+packet.toString());
                }
                writer.flush();
            }
            catch (Exception e) {
            	e.printStackTrace();
            }

            queue.clear();

            // Close the stream;
            try {
                // Closing the writer also closes the socket's output stream.
                writer.close();
            }
            catch (Exception e) {
                // Do nothing
            }         
        }
        catch (IOException ioe) {
            Log.createPNLog("connection.writer.error:"+ioe.toString());
            if (!done && !connection.isSocketClosed()) {
                // Set before notifyConnectionError so that its done check sees this side as
                // finished.
                done = true;
                // packetReader can be null after initConnection's failure handling has nulled it.
                if (connection.packetReader != null) {
                    connection.notifyConnectionError(ioe);
                }
            }
        }
    }

    private Packet nextPacket() {
        Packet packet = null;
        // 等待直到有下一个包或packetwriter被关闭。
        while (!done && (packet = queue.poll()) == null) {
            // poll returns at once; this wait is entered only when the queue was empty.
            try {
                synchronized (queue) {
                    // checked under the lock that sendPacket notifies with, so no notify is missed
                    if (!done && queue.isEmpty()) {
                        queue.wait();
                    }
                }
            } catch (InterruptedException ie) { /* ignore */ }
        }
        // This is null only when done was set, and writePacket treats that as no packet.
        return packet;
    }

    /**
     * 设置所使用的编写器。
     *
     */
    void setWriter(Writer writer) {
        this.writer = writer;
    }

    public void shutdown() {
        // Setting done and waking the waiter makes nextPacket return null, so writePacket moves on
        // to draining.
        done = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
