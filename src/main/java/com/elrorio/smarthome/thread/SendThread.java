/*
 * Runs a background thread with its own message loop that opens a TCP connection to a gateway and
 * writes command bytes to it. The live connection is shared through MyService.sSocket, and connect
 * results go to the constructor's handler as what 3 (connected) or 4 (failed). stHandler is only
 * set inside run, so callers can post to it only after the thread has started: what 1 connects,
 * and what 2 sends. Sending reconnects first when the shared socket is missing or closed.
 */
package com.elrorio.smarthome.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrorio.smarthome.manager.MyService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SendThread extends Thread {
	/** 连接网关 */
	public static final int MSG_CONNECT_GATEWAY = 1;
	/** 发送命令 */
	public static final int MSG_SEND_CMD = 2;
	private Handler handler;
	public Handler stHandler;
	private Socket socket;

	public SendThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		
		 Looper.prepare();
		 // Because it is created after Looper.prepare on this thread, connects and sends all run
		 // one at a time here, in the order they were posted.
		 stHandler = new Handler() {
		 	public void handleMessage(Message m) {
				super.handleMessage(m);
				switch (m.what) {
				case MSG_CONNECT_GATEWAY:
					// 连接网关
					connectGateway();
					break;
				case MSG_SEND_CMD:
					// The message's obj must be a Bundle that holds the bytes under the key
					// cmd_data.
					byte[] data = ((Bundle) (m.obj)).getByteArray("cmd_data");
					sendCmd(data);
					break;
				}
			}
		};
		Looper.loop();
	}

	/**
	 * 连接网关
	 * */
	private void connectGateway() {
		socket = null;
		if(MyService.isDebug){
			Log.e("SendThread+++", "connectGateway()方法，MyService.gatewayIP为空？="+(MyService.gatewayIP==null));
		}
		// Returns without telling the handler anything, so neither what 3 nor what 4 is sent in
		// this case.
		if (MyService.gatewayIP == null) {
			return ;
		}
		String ip = MyService.gatewayIP;
		int port = MyService.gatewayPort;
		// An open, connected shared socket is kept as it is, and this early return also sends no
		// message.
		if (isSocketAvailable(MyService.sSocket)) {
			if(MyService.isDebug){
				Log.e("SendThread+++", "sSocket连接有效，不需要重连");
			}
			return ;
		}
		try {
			InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
			socket = new Socket();
			// A linger time of zero makes close drop the connection at once instead of waiting for
			// unsent data.
			socket.setSoLinger(true, 0);
			socket.setReuseAddress(true);
			socket.connect(socketAddress, 1000);
		} catch (Exception ex) {
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				Log.e("SendThread+++",
						"connectGateway()方法，Exception  var6  :"
								+ e.getMessage());

			}
			// After a failed connect, the shared socket is also closed and set to null, so later
			// checks see no connection.
			try {
				if (MyService.sSocket != null) {
					MyService.sSocket.close();
					MyService.sSocket = null;
				}
			} catch (IOException e) {
				Log.e("SendThread+++",
						"connectGateway()方法，Exception  var5  :"
								+ e.getMessage());

			}
			// 发送连接失败的消息
			Message connectFaiMessage = Message.obtain();
			connectFaiMessage.what = 4;
			handler.sendMessage(connectFaiMessage);
			Log.e("SendThread+++", "connectGateway()方法，Exception:"
					+ ex.getMessage());
			return;
		}
		if (socket != null && socket.isConnected()) {
			MyService.sSocket = socket;

			if (MyService.isDebug) {
				Log.e("SendThread+++", "连接网关成功+++");
			}
			// 发送连接成功的消息
			Message connectSucMessage = Message.obtain();
			connectSucMessage.what = 3;
			handler.sendMessage(connectSucMessage);
		} else {
			if (MyService.isDebug) {
				Log.e("SendThread+++", "连接网关失败+++");
			}
			// 发送连接失败的消息
			Message connectFaiMessage = Message.obtain();
			connectFaiMessage.what = 4;
			handler.sendMessage(connectFaiMessage);
		}

	}

	/**
	 * 发送指令到设备
	 * 
	 * @param sendData
	 *            信息体
	 */
	public void sendCmd(byte[] sendData) {
		try {
			// 尚未连接时无法对空对象加锁，先重连
			if (MyService.sSocket == null) {
				connectGateway();
				if (MyService.sSocket == null) {
					return;
				}
			}
			OutputStream outputStreams = null;
			// Writes are serialized on the socket object that was current on entry, even if a
			// reconnect inside the block replaces MyService.sSocket.
			synchronized (MyService.sSocket) {
				if (!isSocketAvailable(MyService.sSocket)) {
					connectGateway();
					if (!isSocketAvailable(MyService.sSocket)) {
						return;
					}
				}
				outputStreams = MyService.sSocket.getOutputStream();
				if (MyService.isDebug) {
					String string = "包头:";
					for (int i = 0; i < sendData.length; i++) {
						byte b = sendData[i];
						// The debug dump treats the first six bytes as header. An eight-byte
						// command logs six hex values, then the payload marker, then two more.
						if (i == 6) {
							string += ";包数据：";
						}
						string += String.format("%x", b) + ",";
					}
					if (MyService.isDebug) {
						Log.e("我是SendThread+++", "正在向网关发送命令=="+string);
					}
				}
				outputStreams.write(sendData);
				outputStreams.flush();
			}
		} catch (Exception e) {
			Log.e("SendThread+++", "connectGateway()方法，Exception  var8:" + e.getMessage());
			// A failed write leaves the socket unusable: close it, so that the receive thread
			// reports it and the next command reconnects.
			try {
				if (MyService.sSocket != null) {
					MyService.sSocket.close();
				}
			} catch (IOException e1) {
				Log.e("SendThread+++", "sendCmd()方法，close:" + e1.getMessage());
			}
		}

	}

	/**
	 * 判断是否连接到网关
	 */
	public static boolean isSocketAvailable(Socket socket) {
		// Every caller shares the single static lock obj, so checks from different threads never
		// overlap.
		synchronized (obj) {
			if (socket != null && !socket.isClosed() && socket.isConnected()) {
				return true;
			}
			return false;
		}
	}

	public static Object obj = new Object();
}
