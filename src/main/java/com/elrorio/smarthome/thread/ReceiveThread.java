/*
 * Runs a background loop that reads framed messages from the gateway socket held in MyService,
 * decodes each one by its command byte and reports the results to the UI through the supplied
 * Handler, with a distinct `what` code per kind of result. run() reads a 6-byte header, checks its
 * start and end marker bytes, reads header[2] payload bytes and passes both to parse_cmd.
 * parse_cmd dispatches on header[1], and for some commands on header[3] or the first payload byte.
 * Multi-packet replies (device, zone and scene details, lock records, background music) are
 * assembled in instance fields across calls, and each step requests the next packet through
 * Dev_Manager, Zone_Manager or Scene_Manager, so assembly relies on replies arriving in the order
 * they were requested. It also writes to the shared MyService.allDevice map.
 */
package com.elrorio.smarthome.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.entity.Room;
import com.elrorio.smarthome.entity.Scene;
import com.elrorio.smarthome.manager.Dev_Manager;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.manager.Scene_Manager;
import com.elrorio.smarthome.manager.Zone_Manager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ReceiveThread extends Thread {

	/**
	 * Pause in milliseconds before retrying when there is no socket, the input stream cannot be
	 * obtained, or a header read returns no data.
	 */
	final static int WAIT_TIME = 3000;
	/**
	 * The current* fields hold a partly received room, scene or device between successive detail
	 * replies, until the last packet completes it and it is sent to the handler.
	 */
	private Room currentRoom;// 当前道场对象
	private Scene currentScene;// 当前场景对象
	/**
	 * The current device index, type, status and data are filled by the tag 12 reply and extended
	 * by tags 76, -116 and -52, then consumed by parseDeviceInfo.
	 */
	private byte currentDeviceIndex;// 当前设备的索引
	private byte currentDeviceType;// 当前设备的类型
	private byte currentDeviceStatus;// 当前设备的状态
	private ArrayList<Byte> currentDeviceData = new ArrayList<Byte>();// 当前设备的附加数据
	/**
	 * These hold the last two bytes of a first background-music packet, so they can be appended
	 * after the payloads of the later packets.
	 */
	byte checkCode;
	byte endCode;
	// 网关对应密码的开锁记录
	public ArrayList<byte[]> cipherOpenRecord = new ArrayList<byte[]>();
	/**
	 * Every decoded result is posted here; messages are sent from this reader thread and handled
	 * on the handler's own Looper thread.
	 */
	private Handler handler;

	public ReceiveThread(Context context, Handler handler) {
		this.handler = handler;
	}

	// 循环读取网关发来的报文
	@Override
	public void run() {
		super.run();
		// The outer loop runs until MyService.isExit; the labelled inner loop re-reads
		// MyService.sSocket and its stream and is the target of "continue socketLoop" when a
		// payload read throws.
		while (!MyService.isExit) {
			socketLoop: while (!MyService.isCloseSocket) {
				if (MyService.isDebug) {
					Log.e("ReceiveThread++++", "while循环中");
				}

				// With no socket yet, wait and retry instead of failing, so the thread can start
				// before the connection exists.
				if (MyService.sSocket == null) {
					if (MyService.isDebug) {
						Log.e("ReceiveThread++++", "sSocket = null");
					}
					try {
						sleep(WAIT_TIME);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}
				// A failed getInputStream also waits WAIT_TIME and retries from the top of
				// socketLoop.
				InputStream in = null;
				try {
					in = MyService.sSocket.getInputStream();
				} catch (IOException e) {
					try {
						sleep(WAIT_TIME);
						continue;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						continue;
					}
				}
				int n = 0;
				int len = 0;
				String text = "";
				// Frames are read back to back from the same stream until exit or a failed header
				// read, which breaks out to fetch the stream again.
				while (!MyService.isExit) {
					byte[] header = new byte[6];
					int got = 0;
					try {
						// Keeps reading until all 6 header bytes arrive or a read returns 0 or -1;
						// for example, reads of 4 and then 2 bytes end with got = 6.
						do {
							n = in.read(header, got, header.length - got);
							if (n > 0) {
								got += n;
							}
						} while (n > 0 && got < header.length);
					} catch (IOException e) {
						e.printStackTrace();
						// An IOException is treated like end of stream, so the same recovery path
						// below runs.
						n = -1;
					}
					// Here n <= 0 means the header was cut short; the partial header is dropped,
					// the handler gets code 100 between two pauses, and the break returns to
					// socketLoop to obtain the stream again.
					if (n <= 0) {
						if (MyService.isDebug)
							Log.e("我是ReceiveThread+++", "接收到的数据头为空，开始重新读取数据");
						Thread.yield();
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						receiveNullData();
						try {
							sleep(WAIT_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					// Debug hex dump of the header; text is reset afterwards so the next dump
					// starts empty.
					if (MyService.isDebug) {
						for (Byte b : header) {
							text += String.format("%x", b) + ",";
						}
						Log.e("从网关获取数据+++", "header:" + text);
						text = "";
					}
					// Frames without 8 at index 0 and 104 at index 5 are skipped; the next read
					// takes the following 6 bytes as a new header rather than searching byte by
					// byte.
					if (header[0] != 8 || header[5] != 104) {
						Thread.yield();
						continue;
					}

					byte buf[] = null;
					// header[2] is a signed byte, so payload lengths run from 1 to 127; a value of
					// 0 or a negative value (128 to 255 unsigned) leaves buf null, and parse_cmd
					// receives null.
					if (header[2] > 0) {
						buf = new byte[header[2]];
						len = 0;
						// Reads until the payload is full; an exception drops the frame and
						// restarts socketLoop, while -1 stops early and leaves the unread tail of
						// buf as zeros.
						while (len < header[2]) {
							try {
								n = in.read(buf, len, header[2] - len);
							} catch (IOException e) {
								e.printStackTrace();
								// 读取失败时重新获取输入流
								continue socketLoop;
							}
							if (n == -1) {
								break;
							}
							len += n;
						}
						if (MyService.isDebug) {
							for (Byte b : buf) {
								text += String.format("%x", b) + ",";
							}
							Log.e("从网关获取数据+++", "buf:" + text);
							text = "";
						}
					}
					// 根据收到的正确报文，解析出命令
					try {
						// RuntimeExceptions from parsing, such as an index past the end of a short
						// or null payload, are caught so one bad frame does not end the thread.
						parse_cmd(header, buf);
					} catch (RuntimeException e) {
						// 报文内容不完整或格式不符时丢弃该报文
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Code 100 tells the handler that a header read failed and the stream is being reopened.
	 */
	private void receiveNullData() {
		Message msg = Message.obtain();
		msg.what = 100;
		handler.sendMessage(msg);
	}

	/**
	 * Checks header[1] against each command in turn; the first match handles the frame and
	 * returns, and unknown commands are ignored. header needs at least 5 bytes, and buf may be
	 * null only for branches that read the header alone.
	 */
	public void parse_cmd(byte[] header, byte[] buf) {
		if (header[1] == 0x11) {// 网关向手机发送登录成功的消息
			Message msg = Message.obtain();
			msg.what = 5;
			handler.sendMessage(msg);
			return;
		}
		if (header[1] == 0x13) {// 校验用户密码
			parseGatewayVerifiedResult(header[3]);
			return;
		}
		if (header[1] == 0x20) {// 如果是激活命令
			parseDeviceList(buf);
			return;
		}
		if (header[1] == 0x5c) {// sensorinfo0
			// tag is unsigned 0 to 255: 0 to 127 is a device detail reply, 128 to 159 is a zone
			// detail reply, and 160 to 255 is ignored.
			int tag = buf[0] & 0xff;
			if (tag >= 0 && tag < 128) {
				getDeviceInfo(buf);
			} else if (tag >= 128 && tag <= 159) {
				getZoneInfo(buf);
			}
			return;
		}
		if (header[1] == 0x21) {// 有关道场的信息
			parseZoneList(buf);
			return;
		}
		if (header[1] == 0x42) {// 有关场景的信息
			parseSceneList(buf);
			return;
		}
		if (header[1] == 0x5e) {
			getSceneInfo(buf);
			return;
		}
		if (header[1] == 0x3b) {
			getSceneProtectIndexs(buf);
			return;
		}
		if (header[1] == 0x3c) {
			getSceneProtectInfo(buf);
			return;
		}
		if (header[1] == 0x3f) {// 获取道场校验码
			getZoneIndex(buf);
			return;
		}
		if (header[1] == 0x2e) {// 获取场景校验码
			getSceneIndex(buf);
			return;
		}
		// For status-change frames, header[3] selects the kind of change.
		if (header[1] == 0x06) {// 设备状态发生变化--开关状态
			if (header[3] == (byte) 0x84) {// 门磁，门锁状态发生变化返回
				parseLockStatusChangeInfo(buf);
			} else if (header[3] == (byte) 0x81) {// 4键开关面板发送状态变化
				parseDeviceStatusChangeInfo(buf);
			} else if (header[3] == (byte) 0x89) {
				parseLockStatusChangeInfo(buf);
			} else if (header[3] == (byte) 0x80) {
				parseNewDeviceInfo(buf);
			} else if (header[3] == (byte) 0x88) {// 传感器安防属性
				parseSensorDefenceInfo(buf);
			} else if (header[3] == (byte) 0x85) {// 传感器状态发生变化
				parseSensorStatusChangeInfo(buf);
			} else if (header[3] == (byte) 0x8b) {// 手机更新版本
				// This case passes header[4] instead of the payload.
				parseGatewayUpdataInfo(header[4]);
			} else if (header[3] == 0x79) {
				parseGatewayDebugInfo(buf);
			} else if (header[3] == (byte) 0x8d) {// 手环、黑匣子、雷达等
				parseBraceletStatusInfo(buf);
			} else if (header[3] == (byte) 0x8a) {// 环境传感器状态变化
				parseEnvStatusChangeInfo(buf);
			}

			return;
		}

		// For general replies, the first payload byte selects the handler.
		if (header[1] == 0x22) {// 总返回
			if (buf[0] == (byte) 0x98) {// 删除设备返回
				parse98CmdInfo(buf);
			} else if (buf[0] == (byte) 0x70) {// 联动返回
				parseLinkageInfo(header[3], buf);
			} else if (buf[0] == 0x79) {
				Device deviceBg = MyService.allDevice.get(buf[1]);
				if (deviceBg == null) {
					return;
				}
				// The same 0x79 reply is routed by the stored type of the device named in buf[1].
				if (deviceBg.getDeviceType() == 0x19) {
					getBgMusicInfo(buf);
				} else if (deviceBg.getDeviceType() == 0x1f) {// 中央空调
					getCentralAirInfo(buf);
				}
			}

			else if (buf[0] == 0x76) {// 红外转发数据返回
				getInfraredInfo(buf);
			} else if (buf[0] == 0x7d) {// 设备添加场景返回
				getDeviceToSceneResult(buf[1], header[3]);
			} else if (buf[0] == 0x7a) {

				Device deviceAdminiLock = MyService.allDevice.get(buf[1]);
				if (deviceAdminiLock == null) {
					return;
				}
				// -0x73 is the signed form of 0x8d. For that type, a zero header[3] reports
				// success; for other types, only a nonzero header[3] is reported, as a failed
				// open, and zero sends nothing.
				if (deviceAdminiLock.getDeviceType() == -0x73) {
					if (header[3] != 0) {
						getAdminiLockInfo(buf, false);// 管理员权限回复
					} else {
						getAdminiLockInfo(buf, true);// 管理员权限回复
					}
				} else {
					if (header[3] != 0) {
						getFingerOpenResult(buf[1], false);// 开锁结果返回
					}
				}

			} else if (buf[0] == (byte) 0xc3) {// 设备定时返回
				parseDeviceTimingInfo(header[3]);
			}
			return;
		}
		if (header[1] == 0x3a) {// 修改网关密码返回
			getModifyGatewayPwdResult(header[3]);
			return;
		}
		if (header[1] == 0x2c) {// 获取快捷组合键信息
			getShortCutDeviceInfo(buf);
			return;
		}
		if (header[1] == 0x2d) {// 获取环境传感器信息
			getEnvSensorsInfo(buf);
			return;
		}
		if (header[1] == 0x38) {// 获取场景定时
			getSceneTimingInfo(buf);
			return;
		}
		if (header[1] == 0x23) {// 获取魔密锁开锁记录返回
			getCipherLockRecord(buf);
			return;
		}
		if (header[1] == 0x08) { // 获取设备升级信息
			getDeviceUpdateInfo(header[3], buf);
			return;
		}
		if (header[1] == 0x24) { // catcher中央控制返回
			getCatcherCtrlInfo(buf);
			return;
		}

	}

	/**
	 * Raw payload forwarders like this one pass buf unchanged under their own `what` code, and the
	 * receiver decodes it.
	 */
	private void getSceneProtectInfo(byte[] buf) {
		Message msg = Message.obtain();
		msg.what = 46;
		msg.obj = buf;
		handler.sendMessage(msg);
	}

	private void getSceneProtectIndexs(byte[] buf) {
		Message msg = Message.obtain();
		msg.what = 45;
		msg.obj = buf;

		handler.sendMessage(msg);
	}

	private void getCatcherCtrlInfo(byte[] buf) {
		Message msg = Message.obtain();
		msg.what = 44;
		msg.obj = buf;
		handler.sendMessage(msg);
	}

	// 手环、黑匣子、雷达等
	private void parseBraceletStatusInfo(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 41;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	// 网关调试信息
	private void parseGatewayDebugInfo(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 40;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	// 设备定时
	private void parseDeviceTimingInfo(int result) {
		// A result of 0 is success and anything else is failure; the Boolean is boxed into obj.
		boolean requestResult = false;
		if (result == 0) {
			requestResult = true;
		}
		Message msg = Message.obtain();
		msg.what = 38;
		msg.obj = requestResult;
		handler.sendMessage(msg);
	}

	// 网关用户密码校验回复
	private void parseGatewayVerifiedResult(int result) {
		Message msg = Message.obtain();
		msg.what = 37;
		// The byte is sign-extended into arg1, so 0xff arrives as -1.
		msg.arg1 = result;
		handler.sendMessage(msg);
	}

	// 处理网关升级设备信息
	private void getDeviceUpdateInfo(byte topByte, byte[] buf) {
		// The version is header[3] as the high byte and buf[1] as the low byte; for example, 0x01
		// and 0x2c give 0x012c = 300.
		int bottomByte = buf[1] & 0xff;
		int versionCode = (topByte & 0xff) << 8;
		versionCode = versionCode | bottomByte;
		Message msg = Message.obtain();
		msg.what = 36;
		// buf[0] is passed signed, so values above 127 arrive negative.
		msg.arg1 = buf[0];// 通知下位机多少时间后重启
		msg.arg2 = versionCode;
		handler.sendMessage(msg);
	}

	/**
	 * 网关推送数据，程序该重启或安装apk
	 * 
	 * @param result
	 */
	private void parseGatewayUpdataInfo(byte result) {
		Message msg = Message.obtain();
		msg.what = 23;
		msg.arg1 = result;// 通知下位机多少时间后重启
		handler.sendMessage(msg);
	}

	/*********************************************************************
	 * 解析魔密锁开锁记录数据
	 **********************************************************************/
	private void getCipherLockRecord(byte[] buf) {
		// The lock record arrives in four packets keyed by buf[0]: 0 clears the list, then the
		// next packet is requested at 5, 10 and 15, and packet 15 delivers the list. Packets with
		// other first bytes are ignored, and a packet that arrives out of order skips its request.
		if (buf[0] == 0x00) {// 第一个数据包
			cipherOpenRecord.clear();
			parseCipherOpenRecord(buf);
			// 索取下一个数据包
			Dev_Manager.dev_get_cipherLockRecord(5);
		} else if (buf[0] == 5) {// 后续数据包
			parseCipherOpenRecord(buf);
			// 索取下一个数据包
			Dev_Manager.dev_get_cipherLockRecord(10);
		} else if (buf[0] == 10) {// 后续数据包
			parseCipherOpenRecord(buf);
			// 索取下一个数据包
			Dev_Manager.dev_get_cipherLockRecord(15);
		} else if (buf[0] == 15) {// 最后一个数据包
			parseCipherOpenRecord(buf);
			// 解析数据并将数据传到调用处
			Message msg = Message.obtain();
			msg.what = 35;
			// The receiver gets this same list instance, which the next first packet clears.
			msg.obj = cipherOpenRecord;
			handler.sendMessage(msg);
		}
	}

	// 解析实际的开锁数据
	private void parseCipherOpenRecord(byte[] data) {
		// Record i is data[1+12i] through data[12+12i], and it is kept only when data[10+12i] (its
		// offset 9) is not 0xff. For example, i = 2 copies bytes 25 to 36 and checks byte 34. data
		// needs at least 61 bytes.
		for (int i = 0; i < 5; i++) {
			boolean isUnlockMode = true;
			byte[] item = new byte[12];
			int index = 0;
			for (int j = 0; j < item.length; j++) {
				if (data[(i * 12) + 10] == (byte) 0xff) {
					isUnlockMode = false;
				}
				item[index++] = data[j + 1 + (i * 12)];
			}
			if (isUnlockMode)
				cipherOpenRecord.add(item);
		}
	}

	/**
	 * 处理获取场景定时信息
	 * 
	 * @param buf
	 */
	private void getSceneTimingInfo(byte[] buf) {
		// Strips the packet index byte and sends the rest as obj with the index in arg1; a 1-byte
		// buf gives an empty array.
		byte packageIndex = buf[0];// 包索引(上位机已知，下位机不用读)
		byte[] data = new byte[buf.length - 1];
		for (int i = 0; i < data.length; i++) {
			data[i] = buf[i + 1];
		}
		Message msg = Message.obtain();
		msg.what = 34;
		msg.arg1 = packageIndex;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	/**
	 * 处理获取环境传感器信息（每个传感器7字节，最多8个）
	 * 
	 * @param buf
	 */
	private void getEnvSensorsInfo(byte[] buf) {
		// Reads 8 fixed slots of 7 bytes, so buf needs 56 bytes. Slots whose index byte is not a
		// known device are skipped, and the map is keyed by that device's index.
		HashMap hashMap = new HashMap();
		for (int i = 0; i < 8; i++) {
			Device device = MyService.allDevice.get((int) buf[0 + (i * 7)]);
			if (device == null) {
				continue;
			}
			int value[] = new int[5];

			// The byte carries temperature plus 4; for example, 29 gives 25.
			value[0] = buf[1 + (i * 7)] - 4;// 温度从-4~105，所以显示25度的话，需要inumber-4
			// 处理湿度
			if (buf[2 + (i * 7)] < 0)
				value[1] = 0;
			else if (buf[2 + (i * 7)] > 100)
				value[1] = 100;
			else
				value[1] = buf[2 + (i * 7)];
			// 处理光照亮度
			int lux = (buf[3 + (i * 7)] & 0xff) << 8;
			// Light level is two big-endian unsigned bytes; for example, 0x01 and 0xf4 give 500.
			lux = lux | (buf[4 + (i * 7)] & 0xff);
			value[2] = lux;
			value[3] = buf[5 + (i * 7)];// 处理attachData
			value[4] = buf[6 + (i * 7)];// 处理安防属性
			hashMap.put(device.getDeviceIndex(), value);
		}
		Message msg = Message.obtain();
		msg.what = 33;
		msg.obj = hashMap;
		handler.sendMessage(msg);
		return;
	}

	/**
	 * 处理获取了多少个快捷键组合键
	 * 
	 * @param buf
	 */
	private void getShortCutDeviceInfo(byte[] buf) {
		Message msg = Message.obtain();
		msg.what = 32;
		msg.obj = buf;
		handler.sendMessage(msg);
	}

	/**
	 * 修改网关密码回复
	 * 
	 * @param result
	 */
	private void getModifyGatewayPwdResult(int result) {
		// Only a result of 0 counts as success.
		boolean isSuccess = result == (byte) 0;
		Message msg = Message.obtain();
		msg.what = 31;
		msg.obj = isSuccess;
		handler.sendMessage(msg);
	}

	/**
	 * 添加到场景的回复
	 * 
	 * @param deviceIndex
	 * @param result
	 */
	private void getDeviceToSceneResult(int deviceIndex, int result) {
		// deviceIndex comes from buf[1] and the result from header[3]; 0 means added.
		boolean isSuccess = result == 0;
		Message msg = Message.obtain();
		msg.what = 30;
		msg.arg1 = deviceIndex;
		msg.obj = isSuccess;
		handler.sendMessage(msg);
	}

	/*********************************************************************
	 * 智能门锁的开锁结果解析
	 **********************************************************************/
	private void getFingerOpenResult(int deviceIndex, boolean openResult) {
		Bundle bundle = new Bundle();
		bundle.putInt("deviceIndex", deviceIndex);
		bundle.putBoolean("openResult", openResult);
		Message msg = Message.obtain();
		msg.what = 29;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	// 密码锁的开锁结果解析
	private void getCipherLockInfo(byte[] buf, boolean openResult) {
		// Reports opened only when openResult is true, buf[2] is 0xa8 and buf[3] is nonzero.
		boolean isOpened = openResult && buf[2] == (byte) 0xa8 && buf[3] != 0;
		Bundle bundle = new Bundle();
		bundle.putInt("deviceIndex", buf[1]);
		bundle.putBoolean("openResult", isOpened);
		Message msg = Message.obtain();
		msg.what = 29;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	// 管理员权限控制结果解析
	private void getAdminiLockInfo(byte[] buf, boolean openResult) {
		Bundle bundle = new Bundle();
		// The whole payload, including the command byte, is passed to the receiver.
		bundle.putByteArray("adminiControlResult", buf);
		bundle.putBoolean("openResult", openResult);
		Message msg = Message.obtain();
		msg.what = 39;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/*********************************************************************
	 * 解析红外转发数据
	 **********************************************************************/
	private void getInfraredInfo(byte[] buf) {
		// Drops the command byte and the device index; buf needs at least 2 bytes.
		byte[] data = new byte[buf.length - 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = buf[2 + i];
		}
		Bundle bundle = new Bundle();
		bundle.putByteArray("infraredInfo", data);
		bundle.putInt("deviceIndex", buf[1]);
		Message msg = Message.obtain();
		msg.what = 28;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 获取中央空调信息
	 * 
	 * @param buf
	 */
	private void getCentralAirInfo(byte[] buf) {
		byte[] data = new byte[buf.length - 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = buf[2 + i];
		}
		Bundle bundle = new Bundle();
		bundle.putByteArray("centralInfo", data);
		bundle.putInt("deviceIndex", buf[1]);
		Message msg = Message.obtain();
		msg.what = 27;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/*********************************************************************
	 * 解析主控返回的背景音乐信息
	 **********************************************************************/
	int bgmusicNoReceiveLen = -1;
	/**
	 * bgmusicNoReceiveLen counts payload bytes still expected, and -1 means no transfer is in
	 * progress; bgmusicData collects payload bytes between packets.
	 */
	ArrayList<Byte> bgmusicData = new ArrayList<Byte>();

	/**
	 * buf[2] == 0 marks a first packet, and the remaining count is buf[6] - buf.length + 9. With
	 * buf[6] = 20 and a 25-byte first packet, 4 bytes remain; bytes 3 to 22 are stored and the
	 * last two are held. A 7-byte follow-up adds 4 bytes, reaches 0, and delivers. A 29-byte first
	 * packet gives 0 and is delivered at once. Follow-ups arriving when nothing is pending are
	 * ignored.
	 */
	private void getBgMusicInfo(byte[] buf) {// 这是背景音乐的中央回复
		int i;
		if (buf[2] == 0) {// 第一包
			bgmusicData.clear();
			byte[] data;
			bgmusicNoReceiveLen = buf[6] - buf.length + 9;
			if (bgmusicNoReceiveLen <= 0) {
				data = new byte[buf.length - 3];
				for (i = 3; i < buf.length; i++) {
					data[i - 3] = buf[i];
				}
				ParseBgMusicData(buf[1], data);
			} else {
				for (i = 3; i < buf.length - 2; i++) {
					bgmusicData.add(buf[i]);
				}
				checkCode = buf[buf.length - 2];
				endCode = buf[buf.length - 1];
			}
		} else {// 后续包
			byte[] data;
			if (bgmusicNoReceiveLen > 0) {
				for (i = 0; i < buf.length - 3; i++) {
					bgmusicData.add(buf[i + 3]);
				}
				// Each follow-up contributes its length minus the 3 leading bytes.
				bgmusicNoReceiveLen -= (buf.length - 3);
				if (bgmusicNoReceiveLen <= 0) {
					bgmusicData.add(checkCode);
					bgmusicData.add(endCode);
					data = new byte[bgmusicData.size()];
					for (i = 0; i < bgmusicData.size(); i++) {
						data[i] = bgmusicData.get(i);
					}
					ParseBgMusicData(buf[1], data);
				}
			}
		}
	}

	private void ParseBgMusicData(int deviceIndex, byte[] data) {
		// Resetting here ensures the next first packet starts a fresh transfer.
		bgmusicData.clear();
		bgmusicNoReceiveLen = -1;
		Bundle bundle = new Bundle();
		bundle.putByteArray("musicInfo", data);
		bundle.putInt("deviceIndex", deviceIndex);
		Message msg = Message.obtain();
		msg.what = 26;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/*********************************************************************
	 * 解析联动设置返回信息
	 **********************************************************************/
	private void parseLinkageInfo(int result, byte[] buf) {
		boolean requestResult = false;
		// header[3] == 0 is success; buf[1] is the device index and buf[2] is passed as "number".
		if (result == 0) {
			requestResult = true;
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("result", requestResult);
		bundle.putInt("deviceIndex", buf[1]);
		bundle.putInt("number", buf[2]);
		Message msg = Message.obtain();
		msg.what = 25;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/*********************************************************************
	 * 解析删除设备返回信息
	 **********************************************************************/
	private void parse98CmdInfo(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 24;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	private void parseLockStatusChangeInfo(byte[] bytes) {
		// Forwarded only when the lookup finds a device; otherwise the update is dropped.
		Device device = MyService.allDevice.get(bytes[0]);
		if (device == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 21;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	private void parseDeviceStatusChangeInfo(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 20;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	// 解析处网关发现的新设备
	private void parseNewDeviceInfo(byte[] bytes) {
		// Index, status and type come from bytes 0, 1 and 3, and byte 2 is not read. The built
		// device replaces any entry with that index in allDevice.
		byte deviceIndex = bytes[0];
		byte deviceStatus = bytes[1];
		byte deviceType = bytes[3];
		Device device = Device.getDeviceByType(deviceType);
		device.setDeviceIndex(deviceIndex);
		device.setDeviceStatus(deviceStatus);
		device.setDeviceType(deviceType);
		// For type 0x0c, status -1 (0xff) is stored as is; otherwise bit 0 is the on/off state and
		// bit 1 selects info value 3 or 2. For example, status 0x03 stores on and 3.
		if (device.getDeviceType() == (byte) 0x0c) {
			if (deviceStatus != -1) {// 一路插座且有led
				device.setDeviceStatus(deviceStatus & 0x01);// 设定插座开关状态
				if ((deviceStatus & 0x02) != 0) {// 如果插座是开灯状态
					device.setDeviceInfo(1001, 3);
				} else {// 如果插座可关闭led灯
					device.setDeviceInfo(1001, 2);
				}
			} else { // 一路插座且无led
				device.setDeviceStatus(deviceStatus);
			}
		}
		MyService.allDevice.put((int) deviceIndex, device);
		Message msg = Message.obtain();
		msg.what = 19;
		msg.obj = device;
		handler.sendMessage(msg);
	}

	// 处理获取多少个场景校验码
	private void getSceneIndex(byte[] buf) {
		byte sceneIndex = buf[0];
		Message msg = Message.obtain();
		msg.what = 18;
		// The first payload byte is passed signed, as an Integer.
		msg.obj = (int) sceneIndex;
		handler.sendMessage(msg);
	}

	// 处理获取庭院道场校验码包
	private void getZoneIndex(byte[] buf) {
		byte zoneIndex = buf[0];
		Message msg = Message.obtain();
		msg.what = 17;
		msg.obj = (int) zoneIndex;
		handler.sendMessage(msg);
	}

	// 激活时服务器发来的数据（当前登录防区内的设备数量和位置信息）
	private void parseDeviceList(byte[] bytes) {
		int position = -1;
		// 这里设置主页默认数字
		int allNumber = bytes[0] & 0xff;
		int indexNumber = bytes[1] & 0xff;// 当前数据包
		// allDevice is emptied on every device-list packet, before the bitmap is read.
		MyService.allDevice.clear();
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		// From byte 2 onward, bit i of byte k marks device index i + (k-2)*8; for example,
		// bytes[3] = 0x05 yields 8 and 10. For i = 7, (byte) 128.0 becomes 0x80, so the top bit is
		// tested too.
		for (int k = 2; k < bytes.length; k++) {
			byte b = bytes[k];
			for (int i = 0; i < 8; i++) {
				if (((byte) Math.pow(2, i) & b) != 0) {
					position = i + (k - 2) * 8;
					indexs.add(position);
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = 6;
		msg.obj = indexs;
		// arg1 is the total from byte 0, and arg2 is the current packet number from byte 1, both
		// unsigned.
		msg.arg1 = allNumber;
		msg.arg2 = indexNumber;
		handler.sendMessage(msg);
	}

	// 初始化时服务器接收设备信息的结果
	private void getDeviceInfo(byte[] bytes) {
		int i;
		byte deviceIndex = bytes[0];
		byte tag = bytes[1];
		byte deviceStatus = bytes[3];
		// Tag 4 carries the MAC data and does not touch the current* fields.
		if (tag == 4) {
			parseDeviceMacAddress(bytes);
			return;
		}
		// Tag 12 starts a new device: the type comes from byte 5, the data from byte 6 onward, and
		// the 76 part is requested next. That reply returns through parse_cmd 0x5c to this method.
		if (tag == 12) {
			currentDeviceIndex = deviceIndex;
			currentDeviceType = bytes[5];
			currentDeviceStatus = deviceStatus;
			currentDeviceData.clear();
			for (i = 6; i < bytes.length; i++) {
				currentDeviceData.add(bytes[i]);
			}
			Dev_Manager.getDeviceInfo(deviceIndex, 76, 64);
		} else if (tag == 76) {
			for (i = 4; i < bytes.length; i++) {
				currentDeviceData.add(bytes[i]);
			}
			// These types continue to the -116 part; all others are complete after tag 76.
			if (currentDeviceType == 11
					|| Device.isSensor(currentDeviceType)
					|| currentDeviceType == 32
					|| Device.isFourSwitch(currentDeviceType)
					|| currentDeviceType == 37
					|| Device.isDoorLock(currentDeviceType)) {
				Dev_Manager.getDeviceInfo(deviceIndex, -116, 64);
			} else {
				parseDeviceInfo();
			}
		} else if (tag == -116) {
			for (i = 4; i < bytes.length; i++) {
				currentDeviceData.add(bytes[i]);
			}

			// Only sensors, type 11 and door locks need the last (-52) part, which makes at most
			// four packets per device.
			if (Device.isSensor(currentDeviceType)
					|| currentDeviceType == 11
					|| Device.isDoorLock(currentDeviceType)) {
				Dev_Manager.getDeviceInfo(deviceIndex, -52, 51);
			} else {
				parseDeviceInfo();
			}
		} else if (tag == -52) {
			for (i = 4; i < bytes.length; i++) {
				currentDeviceData.add(bytes[i]);
			}
			parseDeviceInfo();
		}
	}

	// 解析设备的Mac地址数据
	private void parseDeviceMacAddress(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 43;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	private void parseDeviceInfo() {
		// Builds the device from the fields collected by getDeviceInfo, applying the same socket
		// status rule as parseNewDeviceInfo, and stores it under its own index.
		Device device = Device.getDeviceByType(currentDeviceType);
		device.setDeviceIndex(currentDeviceIndex);
		device.setDeviceStatus(currentDeviceStatus);
		device.setDeviceType(currentDeviceType);
		device.data.addAll(currentDeviceData);
		if (device.getDeviceType() == (byte) 0x0c) {
			if (currentDeviceStatus != -1) {// 一路插座且有led
				device.setDeviceStatus(currentDeviceStatus & 0x01);// 设定插座开关状态
				if ((currentDeviceStatus & 0x02) != 0) {// 如果插座是开灯状态
					device.setDeviceInfo(1001, 3);
				} else {// 如果插座可关闭led灯
					device.setDeviceInfo(1001, 2);
				}
			} else { // 一路插座且无led
				device.setDeviceStatus(currentDeviceStatus);
			}
		}
		MyService.allDevice.put(device.getDeviceIndex(), device);

		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = device;
		handler.sendMessage(msg);
	}

	// 接收主界面防区设备的状态//设置、传感器防区
	private void parseZoneList(byte[] bytes) {
		byte b = 0;
		// 查询传感器的防区
		if (MyService.isQuerySensorDefence) {
			HashMap hashMap = new HashMap();
			for (int k = 4; k < bytes.length; k++) {
				b = bytes[k];
				for (int i = 0; i < 8; i++) {
					Device device = MyService.allDevice
							.get((byte) ((k - 4) * 8 + i));
					if (device == null || !Device.isSensor(device.getDeviceType())) {
						continue;
					}
					if (((byte) Math.pow(2, i) & b) != 0) {// 表示开灯或者传感器处于防区状态
						hashMap.put(device.getDeviceIndex(), 1);
					} else {// 关着
						hashMap.put(device.getDeviceIndex(), 0);
					}
				}
			}
			Message msg = Message.obtain();
			msg.what = 13;
			msg.obj = hashMap;
			handler.sendMessage(msg);
		}
		// 查询不是传感器的防区
		else {
			ArrayList<Integer> indexs = new ArrayList<Integer>();
			// Otherwise the first 4 bytes form a bitmap of indices 0 to 31; for example, bytes[1]
			// = 0x80 yields 15. A payload shorter than 4 bytes sends nothing.
			for (int k = 0; k < 4; k++) {
				if (bytes.length <= k) {// 可以这样判断3，是当前没有设置防区
					return;
				}
				b = bytes[k];
				for (int i = 0; i < 8; i++) {
					if (((byte) Math.pow(2, i) & b) != 0) {// 表示开灯或者传感器处于防区状态
						indexs.add(i + k * 8);
					}
				}
			}
			Message msg = Message.obtain();
			msg.what = 9;
			msg.obj = indexs;
			handler.sendMessage(msg);
		}

	}

	// 初始化时服务器接收防区信息的结果
	private void getZoneInfo(byte[] bytes) {
		// The zone index is the low 5 bits of byte 0; for example, 0x85 gives 5.
		byte zoneIndex = (byte) (bytes[0] & 0x1f);
		byte tag = bytes[1];
		// Tag 2 starts a new Room and requests 62, and 62 requests 122. Tag 122 completes the
		// room, parses its groups and sends it. A 62 or 122 reply always extends whichever room
		// was started last.
		if (tag == 2) {
			currentRoom = new Room();
			currentRoom.index = zoneIndex;
			currentRoom.data.clear();
			for (int i = 4; i < bytes.length; i++) {
				currentRoom.data.add(bytes[i]);
			}

			Zone_Manager.getZoneInfo(zoneIndex, 62, 60);
		} else if (tag == 62) {
			for (int i = 4; i < bytes.length; i++) {
				currentRoom.data.add(bytes[i]);
			}

			Zone_Manager.getZoneInfo(zoneIndex, 122, 60);

		} else if (tag == 122) {
			for (int i = 4; i < bytes.length; i++) {
				currentRoom.data.add(bytes[i]);
			}

			currentRoom.parseGroupInfo();

			Message msg = Message.obtain();
			msg.what = 10;
			msg.obj = currentRoom;
			handler.sendMessage(msg);
		}
	}

	// 接收场景防区的状态
	private void parseSceneList(byte[] bytes) {
		byte b = 0;
		ArrayList<Integer> indexs = new ArrayList<Integer>();

		// Same 4-byte bitmap as the non-sensor zone list: indices 0 to 31, and nothing is sent for
		// a payload shorter than 4 bytes.
		for (int k = 0; k < 4; k++) {
			if (bytes.length <= k) {// 可以这样判断3，是当前没有设置防区
				return;
			}
			b = bytes[k];
			for (int i = 0; i < 8; i++) {
				if (((byte) Math.pow(2, i) & b) != 0) {// 表示开灯或者传感器处于防区状态
					indexs.add(i + k * 8);
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = 11;
		msg.obj = indexs;
		handler.sendMessage(msg);
	}

	// 初始化时服务器接收场景信息的结果
	private void getSceneInfo(byte[] bytes) {
		// The scene index is the low 5 bits of byte 0. The tag is a big-endian 16-bit value from
		// bytes 1 and 2, so it can exceed one byte, as 270 does.
		int sceneIndex = bytes[0] & 0x1f;
		int tag = (bytes[1] & 0xff) << 8;
		tag |= (bytes[2] & 0xff);

		// Tag 2 starts a new Scene and requests 62. Tag 62 parses the scene header before
		// getSceneDeviceInfo reads numberToStatus. Each later tag, 60 apart, appends its data and
		// finishes when nothing remains or requests the next part.
		if (tag == 2) {
			// 新建一个场景
			currentScene = new Scene();
			currentScene.sceneIndex = sceneIndex;
			currentScene.data.clear();
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}

			Scene_Manager.getSceneInfo(currentScene.sceneIndex, 62, 28);
		} else if (tag == 62) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			currentScene.parseSceneInfo();
			getSceneDeviceInfo(90);
		} else if (tag == 90) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			} else {
				getSceneDeviceInfo(150);
			}
		} else if (tag == 150) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			} else {
				getSceneDeviceInfo(210);
			}
		} else if (tag == 210) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			} else {
				getSceneDeviceInfo(270);
			}
		} else if (tag == 270) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			} else {
				getSceneDeviceInfo(330);
			}
		} else if (tag == 330) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			} else {
				getSceneDeviceInfo(390);
			}
		} else if (tag == 390) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			} else {
				getSceneDeviceInfo(450);
			}
		} else if (tag == 450) {
			for (int i = 4; i < bytes.length; i++) {
				currentScene.data.add(bytes[i]);
			}
			if (currentScene.numberToStatus == 0) {// 已经获取了全部信息
				parseSceneDeviceInfo();
			}
		}
	}

	/**
	 * 有关场景的参数
	 * 
	 * @param tag
	 */
	private void getSceneDeviceInfo(int tag) {
		// Requests at most 60 of the remaining device bytes and deducts them. For example, 130
		// remaining requests 60 at tag 90 (70 left), 60 at tag 150 (10 left) and 10 at tag 210,
		// and the 210 reply finishes the scene. Tag 450 takes up to 62 and always ends the count.
		if (currentScene.numberToStatus - 60 >= 0) {
			if(tag==450){
				Scene_Manager.getSceneInfo(currentScene.sceneIndex, tag,62);
				currentScene.numberToStatus = 0;
			}else{
				Scene_Manager.getSceneInfo(currentScene.sceneIndex, tag,60);
				currentScene.numberToStatus = currentScene.numberToStatus
						- 60;
			}
			
		} else {
			Scene_Manager.getSceneInfo(currentScene.sceneIndex, tag,
					currentScene.numberToStatus);
			currentScene.numberToStatus = 0;
		}
	}

	/**
	 * 解析场景信息并写入到场景集合中
	 */
	private void parseSceneDeviceInfo() {
		// Completes the scene's device parsing and sends it under code 12.
		currentScene.parseSceneDeviceInfo();
		Message msg = Message.obtain();
		msg.what = 12;
		msg.obj = currentScene;
		handler.sendMessage(msg);
	}

	// 接收主界面防区设备的安防属性
	private void parseSensorDefenceInfo(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 14;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

	/**
	 * 环境传感器发送状态变化返回
	 * 
	 * @param bytes
	 */
	private void parseEnvStatusChangeInfo(byte[] bytes) {
		// Payloads under 7 bytes are dropped. Humidity is passed raw here, unlike the clamped
		// value in getEnvSensorsInfo.
		if (bytes.length < 7) {
			return;
		}
		int[] value = new int[6];
		value[0] = bytes[0];
		// 处理温度
		value[1] = bytes[1] - 4;// 因为-4~105度，所以如果是25度，应该传送25+4
		// 处理湿度
		value[2] = bytes[2];
		// 处理光照亮度
		int lux = (bytes[3] & 0xff) << 8;
		lux = lux | (bytes[4] & 0xff);
		value[3] = lux;
		value[4] = bytes[5];// 处理attachData
		value[5] = bytes[6];// 处理安防属性

		Message msg = Message.obtain();
		msg.what = 16;
		msg.obj = value;
		handler.sendMessage(msg);
	}

	/**
	 * 传感器状态换返回
	 * 
	 * @param bytes
	 */
	private void parseSensorStatusChangeInfo(byte[] bytes) {
		Message msg = Message.obtain();
		msg.what = 15;
		msg.obj = bytes;
		handler.sendMessage(msg);
	}

}
