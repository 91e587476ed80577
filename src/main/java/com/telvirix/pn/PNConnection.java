/*
 * Opens a socket to the push server, wraps its streams as a UTF-8 reader and writer, and hands
 * them to a PacketWriter and a PacketReader, each running on its own daemon thread. The server
 * address comes either from an HTTP agent lookup keyed by the stored user ID or from fixed
 * constants. The flags connected, authenticated, wasAuthenticated and socketClosed track the
 * lifecycle. connect builds or reuses the reader and writer, shutdown stops both threads and
 * closes the socket, and notifyConnectionError is the path by which either thread reports a
 * failure to listeners.
 */
package com.telvirix.pn;

import android.content.Context;

import cn.com.dallanor.http.SyncHttpClient;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.DeviceUtil;
import cn.com.dallanor.util.Log;
import cn.com.dallanor.util.UserIdUtil;

import com.telvirix.pn.packet.Packet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PNConnection 管理与 PN 服务器的连接，包括连接到服务器、收发数据包以及断开连接。
 *
 * */
public class PNConnection extends Connection {
    
	Socket socket;

   PacketWriter packetWriter;

    PacketReader packetReader;

    // The connection has successfully connected to the server. Connections that
    // are created
    // but haven't yet called {@link #connect()} will return false for this
    // method.
    private boolean connected = false;

    // 记录套接字是否已关闭
    private volatile boolean socketClosed = false;

    // 读写线程启动后置为 true
    private boolean authenticated = false;

    // 连接可能会被重新连接
    private boolean wasAuthenticated = false;

    private Context context;

	private boolean useAgent;

    /**
     * 创建一个新的连接。这里不和服务器建立连接，
     * 直到'connect”方法调用。
     * 
     * @param context 上下文
     * @param useAgent 是否通过接口获取服务器地址
     *  */
    public PNConnection(Context context, boolean useAgent) {
    	this.context = context;
    	this.useAgent = useAgent;
    }

    @Override
    public void connect() throws Exception {
            // Establishes the connection, readers and writers
            connectUsingConfiguration(context, useAgent);
            // On the first connect wasAuthenticated is false, so no notice is sent. After an
            // error-driven shutdown it is true, and reconnectionSuccessful fires; disconnect()
            // clears it so that case does not.
            if(connected && wasAuthenticated){
        	    notifyReconnection();
            }
    }

    /**
     * 通知连接侦听器重新连接成功。
     * 
     */
    protected void notifyReconnection() {
        // Listeners run on the connecting thread; if one throws, the others are still called.
        for (ConnectionListener listener : getConnectionListeners()) {
            try {
                listener.reconnectionSuccessful();
            }
            catch (Exception e) {
                // 不要让侦听器抛出异常打断通知。
                e.printStackTrace();
            }
        }
    }

    /**
     * Both threads can fail and call in; synchronized plus the done check means only the first
     * caller shuts down and notifies.
     */
    synchronized void notifyConnectionError(Exception e) {
        // Listeners were already notified of the exception, return right here.
        if (packetReader.done && packetWriter.done) return;

        // 标记读写线程已结束
        packetReader.done = true;
        // Setting both flags before shutdown() makes PacketReader.shutdown skip connectionClosed,
        // so listeners hear only connectionClosedOnError.
        packetWriter.done = true;

        // 关闭连接
        shutdown();

        // 通知连接侦听器连接错误
        for (ConnectionListener listener : getConnectionListeners()) {
            try {
                listener.connectionClosedOnError(e);
            }
            catch (Exception e2) {
                // 不要让侦听器抛出异常打断连接的清理
                e2.printStackTrace();
            }
        }
    }

    private void connectUsingConfiguration(Context context, boolean useAgent) throws Exception {

        String host = null;
        int port = 0;
        // A null result from getConfiguration, from a failed request or a non-SUCCESS status,
        // aborts the connect with an IOException.
        if(useAgent){
            ConnectionConfiguration config = getConfiguration(context);
            if (config == null) {
                throw new IOException("PNError no server address from the agent");
            }
            host= config.getHost();
            port = config.getPort();
        }else{
            host= PNConstants.HOST_GPNS_IP;
            port = PNConstants.HOST_GPNS_PORT;
        }
        Log.createPNLog("get host:"+host+" port:"+port);
        try{
            // The Socket constructor connects at once and blocks until the connection is made or
            // fails.
            socket = new Socket(host, port);
        } catch (UnknownHostException uhe) {
            throw uhe;
        } catch (IOException ioe) {
            throw ioe;
        }
        // This flag is cleared before the threads start, so errors on the new connection are
        // reported instead of being taken for a deliberate close.
        socketClosed = false;
        initConnection();
    }
    
    /** 获取GPNS相关的配置信息，用于连接服务器
     * @param context
     * return 相关配置信息的实体。
     * @throws Exception
     * */
    public static ConnectionConfiguration getConfiguration(Context context) throws Exception{
    	// Stays null unless the agent replies with status SUCCESS, compared ignoring case.
    	ConnectionConfiguration cc = null;
	        JSONObject queryJson = null;
	        try {
		        queryJson = new JSONObject();
		        // The request body is {"pushAdd": <user ID>}, and the ID may be "" when none is
		        // stored.
		        queryJson.put("pushAdd", UserIdUtil.getUserId(context));
		        String result = new SyncHttpClient(){
		                @Override
		                public String onRequestFailed(Throwable error, String content) {
	                    return null;
	                }
	                
	            }.post(context, PNConstants.HOST_GETGPNS_AGENT_IP, queryJson.toString(), false, false);
	        
	            if (!CommonUtil.isEmpty(result)) {
	                JSONObject resultJson = new JSONObject(result);
	                String status = resultJson.optString("status");
	                if ("SUCCESS".equalsIgnoreCase(status)) {
	                    JSONObject data = resultJson.optJSONObject("data");
	                    // Missing HOST or PORT keys give "" and 0 through optString and optInt
	                    // instead of throwing.
	                    String host = data.optString("HOST");
	                    int port = data.optInt("PORT");
	                    cc = new ConnectionConfiguration(host, port);
	                }
	           }
	       } catch (JSONException e) {
	           throw e;
	       }
	    return cc;
    }

    private void initConnection() throws Exception {
        // True on the first connect and after a failed init, because the catch below nulls both
        // objects.
        boolean isFirstInitialization = packetReader == null || packetWriter == null;

        try {
            // Set the reader and writer instance variables
            initReaderAndWriter();

            if (isFirstInitialization) {
                //packetWriter
                packetWriter = new PacketWriter(this);
                //packetReader
                packetReader = new PacketReader(this);
                
            }else {
                // Reusing the objects keeps them registered; init() resets done and makes new
                // threads, and the old threads exit because they compare themselves with the
                // current thread field.
                packetWriter.init();
                packetReader.init();
            }

            // 启动包读写线程
            packetWriter.startUp();
            packetReader.startup();

            connected = true;
            authenticated = true;
            // Creation listeners hear about this connection once, not on each reconnect.
            if(isFirstInitialization){
                for (ConnectionCreationListener listener :  getConnectionCreationListeners()) {
                    listener.connectionCreated(this);
                }
            }
        }
        catch (Exception ex) {
            // Everything opened above is shut down and nulled before rethrowing, so the next
            // connect starts as a first initialization.
            if (packetWriter != null) {
                try {
                    packetWriter.shutdown();
                }
                catch (Throwable ignore) { /* ignore */ }
                packetWriter = null;
            }
            if (packetReader != null) {
                try {
                    packetReader.shutdown();
                }
                catch (Throwable ignore) { /* ignore */ }
                packetReader = null;
            }

            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Throwable ignore) { /* ignore */ }
                reader = null;
            }
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (Throwable ignore) { /* ignore */ }
                writer = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) { /* ignore */ }
                socket = null;
            }
            // Records any earlier authentication before clearing the flag, so a later successful
            // connect can still report a reconnection.
            this.setWasAuthenticated(authenticated);
            authenticated = false;

            connected = false;
            throw ex; 
        }
    }
    
    /**
     * Sets the reader and writer instance variables from the socket streams.
     * @throws Exception 
     */
    private void initReaderAndWriter() throws Exception {
        try {
            // Both directions use UTF-8; PacketReader reads this reader one char at a time.
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        }  catch (IOException ioe) {
            throw new IllegalStateException("PNError establishing connection with server.");
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
    
    @Override
    public boolean isNetworkAvailable(){
    	return DeviceUtil.isNetworkAvailable(context);
    }

    public boolean isSocketClosed() {
        return socketClosed;
    }

    protected void shutdown() {
        // Keeps the fact that this connection had been authenticated; connect() uses it to decide
        // whether to fire reconnectionSuccessful.
        this.setWasAuthenticated(authenticated);
        authenticated = false;
        connected = false;
        
        // 关闭读包和写包的线程
        if (packetReader != null) {
            // PacketReader.shutdown fires connectionClosed to listeners unless its done flag is
            // already set.
            packetReader.shutdown();
        }
        if (packetWriter != null) {
            packetWriter.shutdown();
        }

        // Wait 150 ms for processes to clean up, then shutdown.
        try {
            // Gives the writer thread a short window to drain its queue before the socket closes;
            // an interrupt just ends the wait early.
            Thread.sleep(150);
        }
        catch (Exception e) {
        }

        // 紧接着关闭socket 
        socketClosed =  true;

        // 关闭套接字以关闭连接
        try {
            // Closing the socket breaks a read blocked in the reader thread; that thread then sees
            // socketClosed and reports no error.
            socket.close();
        }
        catch (IOException e) {
            // Ignore
        }

        connected = false;
        
        // 清空读写器，重新连接时会再次初始化
        reader = null;
        // initReaderAndWriter creates both again on the next connect.
        writer = null;
    }
  
    @Override
    public synchronized void disconnect() {
        // Does nothing before the first successful init, when either helper is null.
        if (packetReader != null && packetWriter != null) {
            // 如果已经关闭，不需要重复操作
            if (!isConnected()) {
                return;
            }

            shutdown();
            
            // Cleared after shutdown(), which may have set it, so the next connect counts as fresh
            // and fires no reconnection notice.
            wasAuthenticated=false;
        }
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        // This only queues the packet; the writer thread does the write, and the call can block
        // while the queue is full.
        packetWriter.sendPacket(packet);
    }
  
   /**
     * Records that the connection had been authenticated; once set, stays set
     * until disconnect() clears it.
     */
    private void setWasAuthenticated(boolean wasAuthenticated) {
        // Only a change from false to true is made here; disconnect() resets the field directly.
        if (!this.wasAuthenticated) {
            this.wasAuthenticated = wasAuthenticated;
        }
    }
   
}
