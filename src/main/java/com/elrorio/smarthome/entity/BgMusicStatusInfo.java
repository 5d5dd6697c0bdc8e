/*
 * Serializable holder for background-music state; every numeric field starts at -1 except
 * volume_max, which starts at 15.
 */
package com.elrorio.smarthome.entity;

import java.io.Serializable;

//背景音乐状态信息
public class BgMusicStatusInfo implements Serializable
{
	public boolean isOff;//开关
	public boolean isMute;//是否静音
	
	
	
	public int modem=-1;
	public int sound=-1;
	public int volume_cur=-1;
	public int volume_max=15;
	public int type = -1;
	
	public int playStatus = -1;//歌曲播放状态
	public int currentNum = -1;//当前播放歌曲编号
	public String currentName;//当前播放歌曲名称
}
