/*
 * Finds gateways on the local network by UDP broadcast. run makes this a looper thread and creates
 * findThreadHandler. Callers must start the thread and wait until that handler exists before
 * posting. A MSG_UDP_FIND_GATEWAY message whose obj is the password string triggers udp. udp
 * builds the query, clears the static gatewayInfos list and calls doUdpFind. doUdpFind sends three
 * broadcasts, parses replies into gatewayInfos, and ends by sending a success or fail intent
 * through the Context.
 */
package com.elrorio.smarthome.thread;

import com.elrorio.smarthome.utils.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class FindGatewayThread extends Thread {
	/** 测试中 */
	private final int GATEWAY_PORT = 8818;
	/** 测试中 */
	private boolean isFindGateway = false;
	/**
	 * Both fields point to one socket, so replies are read on the port the broadcast was sent
	 * from.
	 */
	private DatagramSocket socketReceive;
	private DatagramSocket socketSend;
	/** 设备返回的udp消息 */
	private String udpresult;
	/** 消息id */
	public static final int MSG_UDP_FIND_GATEWAY = 1;
	private final int MAX_COUNT = 5;
	/** 查询网关的命令 */
	public static final byte[] CMD_FIND_GATEWAY = new byte[] { 'W', 'M', 0x05,'8', '8', '8', '8', '8', '8' };
	/** 查找到的网关信息 */
	public static ArrayList<String[]> gatewayInfos = new ArrayList<String[]>();
	/**
	 * ACTION_UDP_GATEWAY_SUCCESS 找到网关
	 */
	public static String ACTION_UDP_GATEWAY_SUCCESS = "action_udp_gateway_success";
	public static String ACTION_UDP_GATEWAY_FAIL = "action_udp_gateway_fail";

	/** 用于UDP连接时处理数据 */
	public Handler findThreadHandler;

	private String passWord;

	private Context mContext;

	public FindGatewayThread(Context context) {
		this.mContext = context;
		Log.e("FindGateway++++", "context = null?" + (context == null));
	}

	public void run() {

		// prepare must run before the Handler is created so the handler binds to this thread's
		// looper. loop then blocks and serves messages for the life of the thread.
		Looper.prepare();
		findThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_UDP_FIND_GATEWAY:
					passWord = (String) msg.obj;
					udp();
					break;

				default:
					break;
				}
			}
		};
		Looper.loop();
	}

	/**
	 * 组建消息体
	 */
	public void udp() {
		// The query keeps the first three prefix bytes and fills the remaining six from the
		// password's characters, each cast to a byte. A password shorter than 6 characters throws
		// StringIndexOutOfBoundsException, and extra characters are ignored.
		byte[] data = new byte[CMD_FIND_GATEWAY.length];
		for (int i = 0; i < data.length; i++) {
			if (i < 3) {
				data[i] = CMD_FIND_GATEWAY[i];
			} else {
				data[i] = (byte) passWord.charAt(i - 3);
			}
		}
		// Cleared before each search so the list reflects only this run.
		gatewayInfos.clear();
		doUdpFind(data, GATEWAY_PORT, Constants.BROADCAST_ADDRESS);
	}

	public void doUdpFind(byte[] data, int port, String ip) {
		isFindGateway = false;
		try {
			socketSend = new DatagramSocket();
			socketReceive = socketSend;
			socketSend.setBroadcast(true);
			InetAddress address = InetAddress.getByName(ip);
			DatagramPacket datagramPacket = new DatagramPacket(data,
					data.length, address, port);
			/** 设备返回的信息 */
			byte[] result = new byte[512];
			// The loop does not stop on success and always makes three rounds. It reads at most
			// one reply per broadcast, and parseUdpData drops repeats by IP.
			int count = 0;
			// 最多广播三次
			while (count < 3) {
				count++;
				if (MyService.isDebug) {
					Log.e("FindGatewayThread+++", "开始进行一次网关扫描——————————");
				}
				socketSend.send(datagramPacket);
				DatagramPacket receivePacket = new DatagramPacket(result,
						result.length);
				try {
					// If nothing arrives within 300 ms, receive throws and the inner catch handles
					// it.
					socketReceive.setSoTimeout(300);
					socketReceive.receive(receivePacket);
					byte[] datas = receivePacket.getData();
					udpresult = new String(datas, receivePacket.getOffset(),
							receivePacket.getLength());
					// At least 8 bytes are required, enough for the status byte at 3 and the IP
					// bytes at 4 to 7.
					if (udpresult != null && udpresult != ""
							&& receivePacket.getLength() >= 8) {
						isFindGateway = true;
						// 将设备返回的信息传递出去
						parseUdpData(datas, receivePacket.getLength());
					}
				} catch (Exception e) {
					if (MyService.isDebug) {
						Log.e("FindGatewayThread+++", "Exception:" + e.toString());
					}
					// After a timeout or error, the loop waits 100 ms and switches to a new socket
					// before the next round.
					this.sleep(100);
					socketSend = new DatagramSocket();
					socketReceive = socketSend;
					socketSend.setBroadcast(true);
				}
			}
			
			if (socketSend != null) {
				socketSend.close();
				socketReceive.close();
				socketSend = null;
				socketReceive = null;
			}
			Intent intent = null;
			if (!isFindGateway) {
				intent = new Intent(ACTION_UDP_GATEWAY_FAIL);
			} else {
				intent = new Intent(ACTION_UDP_GATEWAY_SUCCESS);
			}
			mContext.sendBroadcast(intent);
			
		} catch (Exception e) {
			// A failure outside the receive step, such as socket creation, address lookup or send,
			// ends the search with the fail intent.
			Intent intent = new Intent(ACTION_UDP_GATEWAY_FAIL);
			Log.e("FindGateway++++", "context = null?"
					+ (mContext == null ? true : false));
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 解析UDP数据 MyGateway 1 IP<br>
	 * NickName<br>
	 * WMAC<br>
	 * Type<br>
	 * 
	 * @param datas
	 * @param length
	 */
	private void parseUdpData(byte[] datas, int length) {
		if (datas == null || length < 8 || length > datas.length) {
			return;
		}
		// Slot 0 is the display name, 1 the dotted IP, 2 the MAC as hex, 3 a status code string,
		// and 4 stays null.
		String[] gatewayInfo = new String[5];
		// 用于去重
		boolean have = false;
		/** 前缀+IP尾号 */
		gatewayInfo[0] = "Gateway" + (datas[7] & 0xFF);
		/** IP */
		gatewayInfo[1] = Utils.convertToInt(datas[4]) + "."
				+ Utils.convertToInt(datas[5]) + "."
				+ Utils.convertToInt(datas[6]) + "."
				+ Utils.convertToInt(datas[7]);
		gatewayInfo[2] = null;
		gatewayInfo[3] = null;
		gatewayInfo[4] = null;

		if (MyService.isDebug) {
			String string = "";
			for (int i = 0; i < length; i++) {
				if (datas.length >= length) {
					string += String.format("%x", datas[i]) + ",";
				}
			}
			Log.e("FindGatewayThread+++", "parseUdpData()方法，datas:" + string);
		}

		// Byte 3 maps to a status code: 0 gives "0" and also fills in the name and MAC, -2 gives
		// "1", -3 gives "2", and any other value gives "3".
		if (datas[3] == 0) {
			// 获取昵称
			byte[] nickName = new byte[16];
			// Copies up to 16 nickname bytes from offset 8. A shorter packet leaves the rest zero.
			System.arraycopy(datas, 8, nickName, 0,
					Math.min(nickName.length, length - 8));
			// 用于判断,为了显示IP尾号
			int count = 0;
			// A byte sum of zero, as with a field of zero bytes, falls back to "Gateway" plus the
			// last IP octet, e.g. Gateway23 for an IP ending in .23.
			for (byte b : nickName) {
				count += b;
			}
			// 设置昵称
			String nickNameStr = new String(nickName);
			// 判断是否有昵称,如果没有,则追加IP尾号
			if (nickNameStr.equals("") || count == 0) {
				nickNameStr = "Gateway" + (datas[7] & 0xFF);
				gatewayInfo[0] = nickNameStr;
			} else {
				gatewayInfo[0] = nickNameStr;
			}
			// Takes 8 MAC bytes from offset 24. Bytes beyond the packet length stay zero.
			byte[] macData = new byte[8];
			for (int i = 0; i < macData.length; i++) {
				if (length > i + 24) {
					macData[i] = datas[i + 24];
				}
			}
			/** 设置MAC */
			gatewayInfo[2] = Utils.convertToHexString(macData);
			gatewayInfo[3] = "0";
		} else if (datas[3] == -2) {
			/** 密码错误 */
			gatewayInfo[3] = "1";

		} else if (datas[3] == -3) {
			/** 被占用 */
			gatewayInfo[3] = "2";
		} else {
			/** 其他错误 */
			gatewayInfo[3] = "3";
		}
		// 去重,一个IP地址只显示一次
		for (int i = 0; i < gatewayInfos.size(); i++) {
			// Compares by IP, so the first entry for an address is kept and later ones are
			// dropped.
			String[] strings = gatewayInfos.get(i);
			if (strings[1].equals(gatewayInfo[1])) {
				have = true;
				break;
			}
		}
		if (!have) {
			gatewayInfos.add(gatewayInfo);
		}
		
		if(MyService.isDebug){
			Log.e("FindGatewayThread+++", "gatewayInfos.size:"+gatewayInfos.size());
		}
	}

}
