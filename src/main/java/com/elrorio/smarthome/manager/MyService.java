/*
 * Runs as an Android service that owns the link to a home gateway. onCreate starts a
 * gateway-search thread, a send thread and a receive thread, then registers a receiver for the
 * search thread's broadcasts. Requests go out as messages on the send thread's handler: what 1
 * asks it to connect, and what 2 carries a Bundle of bytes to send. The send and receive threads,
 * and the broadcast receiver, post results to the static handler, which unpacks each message by
 * its what code and passes it to the one registered AlkInterface. Static fields hold the shared
 * state: gateway address, socket, device table, timer and exit flags.
 */
package com.elrorio.smarthome.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.elrorio.smarthome.Interface.AlkInterface;
import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.entity.Room;
import com.elrorio.smarthome.entity.Scene;
import com.elrorio.smarthome.thread.FindGatewayThread;
import com.elrorio.smarthome.thread.ReceiveThread;
import com.elrorio.smarthome.thread.SendThread;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service{
	/**
	 * Tag used for every log line in this class.
	 */
	private static String TAG = "MyService";

	/**
	 * What codes read by the static handler; each one selects the AlkInterface callback that gets
	 * the payload. The values run from 0 to 46 with 42 unused, and 100 is handled apart from the
	 * rest.
	 */
	public static final int MSG_FOUND_GATEWAY_SUCCESS = 0;
	public static final int MSG_NO_FOUND_GATEWAY = 1;
	public static final int MSG_FOUND_GATEWAY_FAIL = 2;
	public static final int MSG_CONNECT_GATEWAY_OK = 3;
	public static final int MSG_CONNECT_GATEWAY_FAIL = 4;
	public static final int MSG_GET_GATEWAY_HEARTBEAT = 5;
	public static final int MSG_GET_DEVICE_LIST = 6;
	public static final int MSG_GET_DEVICE_TYPE = 7;
	public static final int MSG_GET_DEVICE_INFO = 8;
	public static final int MSG_GET_GROUP_LIST = 9;
	public static final int MSG_GET_GROUP_INFO = 10;
	public static final int MSG_GET_SCENE_LIST = 11;
	public static final int MSG_GET_SCENE_INFO = 12;
	public static final int MSG_GET_ALL_SENSOR_DEFENCE_STATUS = 13;
	public static final int MSG_GET_SENSOR_DEFENCE_CHANGE_NOTICE = 14;
	public static final int MSG_GET_SENSOR_ALARM_NOTICE = 15;
	public static final int MSG_GET_ENV_STATUS_CHANGE_NOTICE = 16;
	public static final int MSG_GET_ZONE_INDEX = 17;
	public static final int MSG_GET_SCENE_INDEX = 18;
	public static final int MSG_GET_NEW_DEVICE_NOTICE = 19;
	public static final int MSG_GET_DEVICE_STATUS_CHANGE_NOTICE = 20;
	public static final int MSG_GET_FINGER_LOCK_OPEN_NOTICE = 21;
	public static final int MSG_GET_CIPHER_LOCK_OPEN_NOTICE = 22;
	public static final int MSG_GET_GATEWAY_UPDATE_NOTICE = 23;
	public static final int MSG_GET_DEVICE_ID = 24;
	public static final int MSG_GET_LINKAGE_INFO = 25;
	public static final int MSG_GET_BGMUSIC_INFO = 26;
	public static final int MSG_GET_CENTRALAIR_INFO = 27;
	public static final int MSG_GET_INFRARED_INFO = 28;
	public static final int MSG_GET_LOCK_CONTROL_INFO = 29;
	public static final int MSG_GET_DEVICE_TOSCENE_RESULT = 30;
	public static final int MSG_GET_MODIFY_GATEWAY_PWD_RESULT = 31;
	public static final int MSG_GET_SHORT_CUT_DEVICE_INFO = 32;
	public static final int MSG_GET_ENV_SENSORS_INFO = 33;
	public static final int MSG_GET_SCENE_TIMING_INFO = 34;
	public static final int MSG_GET_CEPHER_LOCK_RECORD = 35;
	public static final int MSG_GET_DEVICE_UPDATE_INFO = 36;
	public static final int MSG_GET_GATEWAY_VERIFIED_INFO = 37;
	public static final int MSG_GET_DEVICE_TIMING_INFO = 38;
	public static final int MSG_GET_ADMINI_CONTROL_RESULT = 39; // 锁设置（管理员）
	public static final int MSG_GET_GATEWAY_DEBUG_INFO = 40; // 网关debug信息
	public static final int MSG_GET_BRACELET_STATUS_INFO = 41;
	public static final int MSG_GET_DEVICE_MAC_ADDRESS = 43;
	public static final int MSG_GET_CATCHER_CTRL_INFO = 44;
	public static final int MSG_GET_SCENE_PROTECT_INDEXS = 45;
	public static final int MSG_GET_SCENE_PROTECT_INFO = 46;
	public static final int MSG_GET_NULL_DATA = 100;

	/**
	 * Compared in sendXinTiao: when the current gateway matches both this address and SERVER_PORT,
	 * a heartbeat is sent without arming the reply timer.
	 */
	public static final String SERVER_IP = "203.0.113.10";
	public static final int SERVER_PORT = 8598;

	/**
	 * Written by connectGateway just before the send thread is told to connect; static so other
	 * classes can read them without a service reference.
	 */
	public static String gatewayIP;
	public static int gatewayPort;
	/**
	 * Shared socket. closeSocket, exitBgmusic and exit close it and null it, logging any exception
	 * instead of throwing it.
	 */
	public static Socket sSocket;
	public static boolean isQuerySensorDefence = false;
	/**
	 * Device cache keyed by device index; the handler reads it for codes 8 and 24, and exitBgmusic
	 * and exit clear it.
	 */
	public static SparseArray<Device> allDevice = new SparseArray<>();
	Context mContext;

	/**
	 * Volatile, so the value written in exit or onCreate is seen by any other thread that reads
	 * it.
	 */
	public static volatile boolean isExit = false;
	public static boolean isDebug = false;

	/**
	 * Starts true. It becomes false when the handler gets MSG_CONNECT_GATEWAY_OK and true again in
	 * closeSocket, exitBgmusic and exit.
	 */
	public static boolean isCloseSocket = true;

	/**
	 * Pending heartbeat-reply timer; null means no reply is awaited. Static so the static handler
	 * can cancel it through StopTimer.
	 */
	private static Timer timer;
	public ReceiveThread receiveThread;
	private FindGatewayThread findThread;
	public SendThread sendThread;

	/**
	 * Set to the running service in onCreate; getInstance constructs a plain object only if it
	 * runs before any onCreate has set this.
	 */
	private static MyService serviceInstance;
	/**
	 * Single result listener shared by the static handler and the timer task; while it is null,
	 * every handler message is discarded.
	 */
	private static AlkInterface alkInterface;
	public static MyService getInstance() {
		if (serviceInstance == null) {
			serviceInstance = new MyService();
		}
		return serviceInstance;
	}

	/**
	 * In this class the flag only gates the log line in connectGateway.
	 */
	public static void setDebugModel(boolean isDebug) {
		MyService.isDebug = isDebug;
	}

	/**
	 * Clears the previous listener before storing the new one, so the static field always names at
	 * most one receiver of results.
	 */
	private void setReceiveInterface(AlkInterface alkInterface) {
		alkInterfaceToEmpty();
		MyService.alkInterface = alkInterface;
	}
	
	/**
	 * Public entry point for registering the listener; results reach callers only after this has
	 * been called.
	 */
	public void alkInit(AlkInterface alkInterface){
		setReceiveInterface(alkInterface);
	}

	/**
	 * 在创建完service后，完成初始化：单例化service对象，开启用UDP搜索网关线程，开启发送线程，开启接收线程，注册广播接收者
	 */
	public void onCreate() {
		super.onCreate();
		// Records this object as the singleton, so getInstance returns the live service from now
		// on.
		serviceInstance = this;
		mContext = this;
		// Resets the flag that exit sets, so a service created again after exit starts in a
		// running state.
		isExit = false;
		// Each worker thread is created and started only when its field is still null.
		if (findThread == null) {
			findThread = new FindGatewayThread(mContext);
			findThread.start();
		}
		if (sendThread == null) {
			// The send thread gets the static handler so it can report outcomes such as connect
			// results.
			sendThread = new SendThread(handler);
			sendThread.start();
		}
		if (receiveThread == null) {
			// The receive thread gets both the service and the handler, so parsed gateway replies
			// can be posted back as what codes.
			receiveThread = new ReceiveThread(serviceInstance, handler);
			receiveThread.start();
		}
		// Registered last, after the search thread is running, so its success and failure
		// broadcasts are turned into handler messages.
		registReceiver();
	}
	
	/**
	 * Tracks registration so registReceiver never registers twice and exit unregisters only what
	 * was registered.
	 */
	private boolean isRegist;
	private void registReceiver() {
		if(!isRegist){
			Log.e(TAG, "registReceiver方法中");
			IntentFilter filter = new IntentFilter();
			filter.addAction(FindGatewayThread.ACTION_UDP_GATEWAY_FAIL);
			filter.addAction(FindGatewayThread.ACTION_UDP_GATEWAY_SUCCESS);
			registerReceiver(receiver, filter);
			isRegist = true;
		}
	}

	/**
	 * 广播接收者
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		// Maps the search thread's failure and success broadcasts to MSG_FOUND_GATEWAY_FAIL and
		// MSG_FOUND_GATEWAY_SUCCESS on the static handler, so both outcomes reach the listener the
		// same way; other actions are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(FindGatewayThread.ACTION_UDP_GATEWAY_FAIL)) {
				Message gat_fail = Message.obtain();
				gat_fail.what = MyService.MSG_FOUND_GATEWAY_FAIL;
				MyService.handler.sendMessage(gat_fail);
			} else if (action.equals(FindGatewayThread.ACTION_UDP_GATEWAY_SUCCESS)) {
				Message gat_success = Message.obtain();
				gat_success.what = MyService.MSG_FOUND_GATEWAY_SUCCESS;
				MyService.handler.sendMessage(gat_success);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returning null means clients cannot bind; the service is only started and reached through
	 * getInstance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 开启搜索线程，搜索局域网内的网关
	 * 
	 * @param passWord
	 *            网关密码
	 */
	protected void udpFindGateway(final String passWord) {
		// Waits 500 ms, then hands what 1 and the password to the search thread's handler; if
		// findThread is null by then, the request is dropped.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = passWord;
				if (findThread != null) {
					findThread.findThreadHandler.sendMessage(msg);
				}
			}
		}, 500);
	}

	/**
	 * 通过子线程连接网关，连接结果在接收网关回复信息线程的消息处理方法处理
	 * 
	 * @param gatewayIP
	 *            网关IP地址
	 * @param gatewayPort
	 *            网关端口号
	 */
	protected void connectGateway(String gatewayIP, int gatewayPort) {
		// The parameters shadow the static fields, so the class name is needed to store into them.
		MyService.gatewayIP = gatewayIP;
		MyService.gatewayPort = gatewayPort;
		if (isDebug) {
			Log.e("MyService++++", "调用了connectGateway方法，gatewayIP：" + MyService.gatewayIP + ", gatewayPort:"
					+ MyService.gatewayPort);
		}
		// Only queues what 1 for the send thread, so this method returns before any connection
		// exists.
		sendThread.stHandler.sendEmptyMessage(1);
	}

	/**
	 * 发送网关心跳包
	 */
	protected void sendXinTiao() {
		// For any gateway other than SERVER_IP:SERVER_PORT, a new 5-second reply timer is armed.
		// StopTimer runs first because StartTimer does nothing while a timer exists; without it an
		// older timer would keep its earlier deadline.
		if (!SERVER_IP.equals(gatewayIP) || gatewayPort != SERVER_PORT) {
			StopTimer();
			StartTimer();
		}
		// Fixed heartbeat frame, passed on to sendMsg unchanged.
		byte[] sendBytes = { 0x08, 0x11, 0x00, 0x00, 0x00, 0x68 };
		sendMsg(sendBytes);
	}

	/**
	 * Wraps the bytes in a Bundle under the key cmd_data and sends them as what 2. A null array
	 * still sends what 2, just with no obj. Nothing is sent when the send thread is gone, for
	 * example after exit.
	 */
	public void sendMsg(byte[] sendBytes) {
		Message msg = Message.obtain();
		msg.what = 2;
		if (sendBytes != null) {
			Bundle data = new Bundle();
			data.putByteArray("cmd_data", sendBytes);
			msg.obj = data;
		}
		if (sendThread != null) {
			sendThread.stHandler.sendMessage(msg);
		}
	}

	/**
	 * Routed through handler code 8, so parsing the cached device and calling back both happen on
	 * the handler's thread.
	 */
	void getDeviceInfo(int deviceIndex) {
		Message msg = Message.obtain();
		msg.what = MyService.MSG_GET_DEVICE_INFO;
		msg.arg1 = deviceIndex;
		handler.sendMessage(msg);
	}

	/**
	 * 消息处理方法：接收子线程发来的数据，并调用alkInterface接口方法将数据传给设置给本service单例的AlkInterface实际类，进而传递给要通信的类
	 */
	private static Handler handler = new Handler() {
		// Built with the no-argument Handler constructor, so it runs on the looper of the thread
		// that first loaded this class. Every message is dropped while no listener is set, which
		// covers the time before alkInit and after exit.
		public void handleMessage(Message msg) {
			if (alkInterface == null) {
				return;
			}
			switch (msg.what) {
			// Not found (1) and search failure (2) both deliver an empty list, so the listener
			// sees no gateways in either case.
			case MSG_NO_FOUND_GATEWAY: // 1
				ArrayList list = new ArrayList<>();
				alkInterface.gwRec_gatewayInfo(list);
				break;

			case MSG_FOUND_GATEWAY_SUCCESS: // 0
				ArrayList arrayList = new ArrayList<>();
				// Builds a new list from the search thread's static gatewayInfos, so the listener
				// gets its own list object, though the elements are shared.
				arrayList.addAll(FindGatewayThread.gatewayInfos);

				Log.e(TAG, "扫描到新网关，arrayList.size:" + arrayList.size());
				alkInterface.gwRec_gatewayInfo(arrayList);
				break;

			case MSG_FOUND_GATEWAY_FAIL: // 2
				ArrayList list23 = new ArrayList<>();
				alkInterface.gwRec_gatewayInfo(list23);
				break;

			case MSG_CONNECT_GATEWAY_OK: // 3
				// Marks the connection as open before the listener is told.
				isCloseSocket = false;

				alkInterface.gwRec_connectGateway_result(true);
				break;

			case MSG_CONNECT_GATEWAY_FAIL: // 4
				alkInterface.gwRec_connectGateway_result(false);
				break;

			case MSG_GET_GATEWAY_HEARTBEAT: // 5 网关心跳包
				// A heartbeat reply cancels the pending timer, so its false heartbeat callback
				// never fires for this round.
				StopTimer();
				alkInterface.gwRec_gateway_heartbeat(true);
				break;

			case MSG_GET_DEVICE_LIST: // 6 获取设备列表
				// arg1 carries the start index and arg2 the count, while obj holds the list of
				// device indices.
				int deviceIndex = msg.arg1;
				int deviceCount = msg.arg2;
				ArrayList<Integer> deviceList = (ArrayList<Integer>) msg.obj;
				alkInterface.devRec_deviceList(deviceList, deviceIndex, deviceCount);
				break;

			case MSG_GET_DEVICE_TYPE: // 7 设备类型与状态
				Device devieTypeStatus = (Device) msg.obj;
				alkInterface.devRec_deviceTypeAndStatus(devieTypeStatus.getDeviceIndex(),
						devieTypeStatus.getDeviceType(), devieTypeStatus.getDeviceStatus());
				break;

			case MSG_GET_DEVICE_INFO: // 8
				int deviceInfo_deviceIndex = msg.arg1;
				// Looks the index up in the cache. A device that is found has its name and info
				// parsed before delivery; otherwise null is passed to devRec_deviceInfo.
				Device device = allDevice.get(deviceInfo_deviceIndex);
				if (device != null) {
					device.parseDeviceName();
					device.parseDeviceInfo();
				}
				Log.e(TAG, "正在获取设备详细，deviceIndex" + deviceInfo_deviceIndex + ", device == null?"
						+ (device == null));
				alkInterface.devRec_deviceInfo(device);
				break;

			case MSG_GET_GROUP_LIST: // 9
				ArrayList<Integer> groupList = (ArrayList<Integer>) msg.obj;
				alkInterface.zoneRec_zoneList(groupList);
				break;

			case MSG_GET_GROUP_INFO: // 10
				Room groupInfo = (Room) msg.obj;
				alkInterface.zoneRec_zoneInfo(groupInfo);
				break;

			case MSG_GET_SCENE_LIST: // 11
				ArrayList<Integer> sceneList = (ArrayList<Integer>) msg.obj;
				alkInterface.sceneRec_sceneList(sceneList);
				break;

			case MSG_GET_SCENE_INFO: // 12
				Scene sceneInfo = (Scene) msg.obj;
				alkInterface.sceneRec_sceneInfo(sceneInfo);
				break;

			case MSG_GET_ALL_SENSOR_DEFENCE_STATUS: // 13 获取所有传感器设置状态
				HashMap sensorStatusMap = (HashMap) msg.obj;
				alkInterface.devRec_allSensorDefenceStatus(sensorStatusMap);
				break;

			case MSG_GET_SENSOR_DEFENCE_CHANGE_NOTICE: // 14 监听到某一传感器防区设置被修改
				byte[] sensorDefenceChange = (byte[]) msg.obj;
				// Payloads longer than 2 bytes, or exactly 2 bytes starting with 0x80, go to the
				// all-sensors callback. Any other 2-byte payload is split into its two bytes for
				// the single-sensor callback, and shorter payloads are ignored. For example,
				// {0x05, 0x01} calls devRec_sensorDefenceChange(5, 1).
				if (sensorDefenceChange.length > 2) {
					alkInterface.devRec_allSensorDefenceChange(sensorDefenceChange);
				} else if (sensorDefenceChange.length == 2) {
					if (sensorDefenceChange[0] == (byte) 0x80) {
						alkInterface.devRec_allSensorDefenceChange(sensorDefenceChange);
					} else {
						alkInterface.devRec_sensorDefenceChange(sensorDefenceChange[0], sensorDefenceChange[1]);
					}
				}
				break;

			case MSG_GET_SENSOR_ALARM_NOTICE: // 15 有入侵者
				byte[] sensorAlarm = (byte[]) msg.obj;
				// Expects at least two bytes; the first two are passed on as they are.
				alkInterface.devRec_sensorAlarm(sensorAlarm[0], sensorAlarm[1]);
				break;

			case MSG_GET_ENV_STATUS_CHANGE_NOTICE: // 16 空气环境传感器警报
				int[] envStatusChange = (int[]) msg.obj;
				// Arrays with fewer than six values are ignored; extra values past the sixth are
				// not passed on.
				if (envStatusChange.length >= 6) {
					alkInterface.devRec_envSensorStatusChangeInfo(envStatusChange[0], envStatusChange[1],
							envStatusChange[2], envStatusChange[3], envStatusChange[4], envStatusChange[5]);
				}
				break;

			case MSG_GET_ZONE_INDEX: // 17 新建Zone并返回index
				// obj must be an Integer here, since it is unboxed directly.
				int zoneIndex = (Integer) msg.obj;
				alkInterface.zoneRec_newZone(zoneIndex);
				break;

			case MSG_GET_SCENE_INDEX: // 18 新建场景并返回index
				int sceneIndex = (Integer) msg.obj;
				alkInterface.sceneRec_newScene(sceneIndex);
				break;

			case MSG_GET_NEW_DEVICE_NOTICE: // 19 获取网关配对到的新设备
				Device new_device = (Device) msg.obj;
				alkInterface.devRec_newDeviceJoin(new_device);
				break;

			case MSG_GET_DEVICE_STATUS_CHANGE_NOTICE: // 20
														// 有设备状态响应，例如情景模式中开关开或者灯亮度改变
				byte[] deviceStatusChange = (byte[]) msg.obj;
				alkInterface.devRec_deviceStatusChange(deviceStatusChange[0], deviceStatusChange[1]);
				break;

			case MSG_GET_FINGER_LOCK_OPEN_NOTICE: // 21
													// 返回的格式：deviceIndex
													// + 指纹或遥控encodedID
				byte[] fingerLockData = (byte[]) msg.obj;
				// Byte 0 is the device index, and the rest are copied into an int array with sign
				// extension, so 0xFF becomes -1. For example, {4, 1, 2} gives index 4 and {1, 2}.
				int[] encodeIDs = new int[fingerLockData.length - 1];
				for (int i = 1; i < fingerLockData.length; i++) {
					encodeIDs[i - 1] = fingerLockData[i];
				}
				alkInterface.devRec_fingerLockOpen(fingerLockData[0], encodeIDs);
				break;

			case MSG_GET_CIPHER_LOCK_OPEN_NOTICE: // 22
													// 返回的格式：deviceIndex(1)+
													// openResult(1)+ 其余数据
				byte[] cipherLockData = (byte[]) msg.obj;
				boolean opResult = false;
				opResult = cipherLockData[1] == (byte) 0 ? false : true;
				// After both assignments, opResult is true only when byte 1 equals 0x01.
				opResult = cipherLockData[1] == 0x01 ? true : false;
				String opWay = "";
				// Every byte from index 2 on except 0xFF is appended as a signed decimal number.
				// For example, trailing bytes {2, 0xFF, 7} give "27".
				for (int i = 2; i < cipherLockData.length; i++) {
					if (cipherLockData[i] != (byte) 0xFF) { // 0xFF表示无效位
						opWay += (int) cipherLockData[i];
					}
				}
				alkInterface.devRec_cipherLockOpen(cipherLockData[0], opResult, opWay);
				break;

			case MSG_GET_GATEWAY_UPDATE_NOTICE: // 23 网关升级信息
				int updateResult = Integer.valueOf(msg.arg1);
				alkInterface.gwRec_gateway_updateResult(updateResult);
				break;

			case MSG_GET_DEVICE_ID: // 24 设备ID
				byte[] deviceID = (byte[]) msg.obj;
				// Byte 0 is skipped, byte 1 is the device index and bytes from 2 on form the ID.
				// For example, {x, 3, a, b} yields index 3 and id {a, b}.
				byte[] id = new byte[deviceID.length - 2];
				for (int i = 0; i < id.length; i++) {
					id[i] = deviceID[i + 2];
				}
				// Devices missing from the cache get no callback. Type 0x20 goes to
				// devRec_k16SwitchInfo and every other type to devRec_deviceID.
				Device dev = allDevice.get(deviceID[1]);
				if (dev != null) {
					if (dev.getDeviceType() == (byte) 0x20) { // k16
						alkInterface.devRec_k16SwitchInfo(deviceID[1], id);
					} else {
						alkInterface.devRec_deviceID(deviceID[1], id);
					}
				}
				break;

			case MSG_GET_LINKAGE_INFO: // 25 联动
				// Codes 25 to 29 read their fields from the message's data Bundle rather than obj;
				// a missing index defaults to -1.
				Bundle linkageInfo = msg.getData();
				boolean linkageResult = linkageInfo.getBoolean("result", false);
				int linkageIndex = linkageInfo.getInt("deviceIndex", -1);
				int linkageNum = linkageInfo.getInt("number", -1);
				alkInterface.miscRec_linkageInfo(linkageIndex, linkageResult, linkageNum);
				break;

			case MSG_GET_BGMUSIC_INFO: // 26 背景音乐
				Bundle bgmusicInfo = msg.getData();
				byte[] bgmusic = bgmusicInfo.getByteArray("musicInfo");
				int bgmusic_index = bgmusicInfo.getInt("deviceIndex", -1);
				alkInterface.devRec_bgMusicInfo(bgmusic_index, bgmusic);
				break;

			case MSG_GET_CENTRALAIR_INFO: // 27 中央空调
				Bundle centralAirInfo = msg.getData();
				byte[] centralAir = centralAirInfo.getByteArray("centralInfo");
				int centralAir_index = centralAirInfo.getInt("deviceIndex", -1);
				alkInterface.devRec_centralAirInfo(centralAir_index, centralAir);
				break;

			case MSG_GET_INFRARED_INFO: // 28 红外线
				Bundle infraredInfo = msg.getData();
				byte[] infrared = infraredInfo.getByteArray("infraredInfo");
				int infrared_index = infraredInfo.getInt("deviceIndex", -1);
				alkInterface.devRec_infraredInfo(infrared_index, infrared);
				break;

			case MSG_GET_LOCK_CONTROL_INFO: // 29 密码锁控制
				Bundle lockControlInfo = msg.getData();
				// Without a default, a missing deviceIndex reads as 0, not -1 as in the cases
				// above.
				int lockControl_index = lockControlInfo.getInt("deviceIndex");
				boolean lockControl_result = lockControlInfo.getBoolean("openResult", false);
				alkInterface.devRec_lockControlResult(lockControl_index, lockControl_result);
				break;

			case MSG_GET_DEVICE_TOSCENE_RESULT: // 30 设备关联到某一场景的结果
				int deviceIndex30 = msg.arg1;
				// obj must be a Boolean, since it is unboxed directly.
				boolean sceneSuccess = (Boolean) msg.obj;
				alkInterface.miscRec_deviceToSceneResult(deviceIndex30, sceneSuccess);
				break;

			case MSG_GET_MODIFY_GATEWAY_PWD_RESULT: // 31 修改网关PWD的结果
				boolean modifyGatewayResult = (Boolean) msg.obj;
				alkInterface.gwRec_getModifyGatewayPwdResult(modifyGatewayResult);
				break;

			case MSG_GET_SHORT_CUT_DEVICE_INFO: // 32 快捷设备信息
				byte[] shortCutDeviceInfo = (byte[]) msg.obj;
				alkInterface.devRec_shorCutDeviceInfo(shortCutDeviceInfo);
				break;

			case MSG_GET_ENV_SENSORS_INFO: // 33 环境传感器信息
				HashMap envSensors = (HashMap) msg.obj;
				alkInterface.devRec_envSensorsInfo(envSensors);
				break;

			case MSG_GET_SCENE_TIMING_INFO: // 34 场景定时信息
				int index = msg.arg1;
				byte[] sceneTimingInfo = (byte[]) msg.obj;
				alkInterface.sceneRec_sceneTimingInfo(index, sceneTimingInfo);
				break;

			case MSG_GET_CEPHER_LOCK_RECORD: // 35 密码锁开锁记录
				ArrayList record = (ArrayList) msg.obj;
				alkInterface.devRec_cipherLockRecord(record);
				break;

			case MSG_GET_DEVICE_UPDATE_INFO: // 36 设备升级
				int device_index = msg.arg1;
				int device_updateResult = msg.arg2;
				alkInterface.devRec_devieUpdateInfo(device_index, device_updateResult);
				break;

			case MSG_GET_GATEWAY_VERIFIED_INFO: // 37  验证网关返回的结果
				int info_result = msg.arg1;
				alkInterface.gwRec_verifiedGatewayResult(info_result);
				break;

			// Same value as MSG_GET_DEVICE_TIMING_INFO, written as a number.
			case 38: // 设备定时
				boolean info_deviceTimingResult = (Boolean) msg.obj;
				alkInterface.devRec_deviceTimingInfo(info_deviceTimingResult);
				break;

			case 39: // 锁设置（管理员）
				Bundle adminiControlInfo = msg.getData();
				int adminiControlResultDeviceIndex = 0;
				boolean adminiControl_result = adminiControlInfo.getBoolean("openResult", false);
				byte[] adminiControlResult = adminiControlInfo.getByteArray("adminiControlResult");
				// The device index is taken from byte 1 of adminiControlResult, so that array must
				// hold at least two bytes.
				adminiControlResultDeviceIndex = adminiControlResult[1];
				alkInterface.devRec_adminiLockControlResult(adminiControlResultDeviceIndex, adminiControl_result, adminiControlResult);
				break;
				
			case MSG_GET_GATEWAY_DEBUG_INFO: // 网关debug信息
				byte[] debugInfo = (byte[]) msg.obj;
				alkInterface.gwRec_gatewayDebugInfo(debugInfo);
				break;

			case MSG_GET_BRACELET_STATUS_INFO:
				byte[] braceletStatusInfo = (byte[]) msg.obj;
				alkInterface.devRec_braceletStatusInfo(braceletStatusInfo);
				break;
				
			case MSG_GET_DEVICE_MAC_ADDRESS:
				byte[] macInfo = (byte[]) msg.obj;
				alkInterface.devRec_deviceMacAddress(macInfo);
				break;
				
			case MSG_GET_CATCHER_CTRL_INFO:
				byte[] recInfo = (byte[]) msg.obj;
				alkInterface.gwRec_catcherCtrlInfo(recInfo);
				break;
			
			case MSG_GET_SCENE_PROTECT_INDEXS:
				byte[] recProtectIndexs = (byte[]) msg.obj;
				alkInterface.sceneRec_protectIndexs(recProtectIndexs);
				break;
			
			case MSG_GET_SCENE_PROTECT_INFO:
				byte[] recProtectInfo = (byte[]) msg.obj;
				alkInterface.sceneRec_protectInfo(recProtectInfo);
				break;
				
			// Code 100 carries no payload and only triggers gwRec_nullData.
			case MSG_GET_NULL_DATA:
				alkInterface.gwRec_nullData();
				break;
			
			// Codes with no case, such as 42, are ignored.
			default:
				break;
			}
		};
	};

	/**
	 * 判定发送心跳后是否收到回复
	 */
	@SuppressWarnings("static-access")
	private void StartTimer() {
		// Keeps at most one pending timer. If no heartbeat reply cancels it within 5000 ms, the
		// task reports a failed heartbeat.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Clears the timer first so that the next sendXinTiao can arm a fresh one;
					// cancelling a Timer from inside its own task is allowed.
					StopTimer();
					// alkInterface is not checked here; exit and onDestroy cancel this task before
					// clearing it.
					alkInterface.gwRec_gateway_heartbeat(false);
				}
			}, 5000);
		}
	}

	/**
	 * Static so the static handler can call it. cancel drops the scheduled task, and nulling the
	 * field lets StartTimer create a new timer.
	 */
	private static void StopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 让连接停止
	 */
	public void closeSocket() {
		// Sets the flag before closing. Unlike exitBgmusic and exit, this keeps the device cache
		// and the worker threads.
		isCloseSocket = true;
		try {
			if (sSocket != null) {
				sSocket.close();
				sSocket = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "exit()方法，Exception:" + e.toString());
		}
	}

	/**
	 * Same close steps as closeSocket, and also empties the device cache so stale devices are not
	 * served after reconnecting.
	 */
	public void exitBgmusic() {
		isCloseSocket = true;
		try {
			if (sSocket != null) {
				sSocket.close();
				sSocket = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "exit()方法，Exception:" + e.toString());
		}
		allDevice.clear();
	}

	/**
	 * 供其他类调用的退出方法，用来结束子线程，关闭socket等资源，回收资源，断开服务
	 */
	public void exit() {
		// Flags go first, so code that checks isExit or isCloseSocket sees the shutdown while the
		// worker threads are being interrupted.
		isExit = true;
		isCloseSocket = true;
		if (receiveThread != null) {
			// Threads are interrupted but not joined, and their fields are nulled, so sendMsg and
			// connectGateway have no send thread after this.
			receiveThread.interrupt();
			receiveThread = null;
		}

		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
		StopTimer();
		alkInterfaceToEmpty();
		try {
			if (sSocket != null) {
				sSocket.close();
				sSocket = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "exit()方法，Exception:" + e.toString());
		}
		allDevice.clear();
		
		// Unregisters only when registered, because unregisterReceiver throws for a receiver that
		// is not registered, so a second exit stays harmless.
		if (isRegist) {
			unregisterReceiver(receiver);
			isRegist = false;
		}
		// Asks the system to stop the service, which leads to onDestroy.
		stopSelf();
	}
	
	/**
	 * Clears the shared listener; called both when a new listener is set and on shutdown.
	 */
	private void alkInterfaceToEmpty() {
		if (alkInterface != null) {
			alkInterface = null;
		}
	}

	/**
	 * Cancels the heartbeat timer and clears the listener, so messages that reach the static
	 * handler later are dropped.
	 */
	public void onDestroy() {
		StopTimer();
		alkInterfaceToEmpty();
		super.onDestroy();
		Log.e(TAG, "exit()方法，正在退出-----");
	};


}
