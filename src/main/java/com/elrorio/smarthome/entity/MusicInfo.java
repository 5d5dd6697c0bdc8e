package com.elrorio.smarthome.entity;

import java.io.Serializable;

//音乐信息
public class MusicInfo implements Serializable
{
	/**
	 * Progress values are in the same units as allProgress.
	 */
	public int musicNumber;//当前音乐编号/母编号
	public int curProgress;//当前播放进度
	public int allProgress;//该音乐递增最大值
	public String musicName;//音乐名称
}
