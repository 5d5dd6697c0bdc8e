/*
 * Holds background-music state keyed by the OFFSET_BGMUSIC_ constants: parseDeviceInfo takes a
 * two-byte ID from data just after the name, and every other field is set and read only through
 * setDeviceInfo and getDeviceInfo. A value of -1 in the counts and the volume means not yet set,
 * and off and mute both start as true. getDeviceInfo hands out the internal arrays and lists
 * themselves, so a caller that changes them changes the device state.
 */
package com.elrorio.smarthome.device;

import com.elrorio.smarthome.entity.MusicInfo;

import java.util.ArrayList;

public class DeviceBgMusic extends Device {

	private byte[] bgMusicID = new byte[2];
	private int totalMusicNumber =-1;
	private int sdMusicNumber =-1;
	private int memoryMusicNumber= -1;
	private int ucardMusicNumber= -1;
	private int voicesNumber =-1;
	private int bgMusicVolume = -1;
	private boolean isBgMusicMute = true;
	private boolean isBgMusicOff = true;
	private ArrayList<MusicInfo> musicInfo = new ArrayList<MusicInfo>();
	private ArrayList<MusicInfo> voiceInfo = new ArrayList<MusicInfo>();
	/**
	 * Starts as four -1 bytes; setDeviceInfo overwrites only as many positions as the given array
	 * has.
	 */
	private byte[] bgMusicPartitionInfo = new byte[]{(byte) -1,(byte) -1,(byte) -1,(byte) -1};
	private boolean isQueryMusic = false;


	@Override
	public void parseDeviceInfo() {
		Byte msb = data.get(startOffSet);
		Byte lsb = data.get(startOffSet+1);
		// 0xFF表示无效ID
		if(msb != (byte) 0xFF && lsb != (byte) 0xFF){
			bgMusicID[0] = msb;
			bgMusicID[1] = lsb;
		}
	}

	@Override
	public void setDeviceInfo(int keyOffset, Object value) {
		switch (keyOffset) {
			case OFFSET_BGMUSIC_ID:{
				// Copies at most two bytes: a shorter array leaves the remaining positions
				// unchanged, and a longer one has its extra bytes ignored.
				byte[] temp = (byte[]) value;
				for (int i = 0; i < bgMusicID.length; i++) {
					if(temp.length > i) {
						bgMusicID[i] = temp[i];
					}
				}
				break;
			}
			case OFFSET_BGMUSIC_OFF_INFO:{
				// Each cast needs a boxed Boolean or Integer that matches the field; another type
				// throws ClassCastException, and null throws NullPointerException on unboxing.
				isBgMusicOff = (boolean) value;
				break;
			}
			case OFFSET_BGMUSIC_MUSIC_TOTAL_NUMBER:{
				totalMusicNumber = (int) value;
				break;
			}
			case OFFSET_BGMUSIC_MUSIC_SD_NUMBER:{
				sdMusicNumber = (int) value;
				break;
			}
			case OFFSET_BGMUSIC_MUSIC_MEMORY_NUMBER:{
				memoryMusicNumber = (int) value;
				break;
			}
			case OFFSET_BGMUSIC_MUSIC_UCARD_NUMBER:{
				ucardMusicNumber = (int) value;
				break;
			}
			case OFFSET_BGMUSIC_MUSIC_INFO:{
				// The entries are copied, so later changes to the caller's list do not reach
				// musicInfo, but the MusicInfo objects themselves are shared.
				ArrayList<MusicInfo> tempInfo = (ArrayList<MusicInfo>) value;
				musicInfo.clear();
				musicInfo.addAll(tempInfo);
				break;
			}
			case OFFSET_BGMUSIC_VOICE_NUMBER:{
				voicesNumber = (int) value;
				break;
			}
			case OFFSET_BGMUSIC_VOICE_INFO:{
				ArrayList<MusicInfo> voiceTemp = (ArrayList<MusicInfo>) value;
				voiceInfo.clear();
				// The list is copied entry by entry, as for the music list, so the two lists stay
				// separate while their MusicInfo objects are shared.
				for (int i = 0; i< voiceTemp.size(); i++) {
					MusicInfo temp = voiceTemp.get(i);
					voiceInfo.add(temp);
				}
				break;
			}
			case OFFSET_BGMUSIC_MUTE_INFO:{
				isBgMusicMute = (boolean) value;
				break;
			}
			case OFFSET_BGMUSIC_VOLUME:{
				bgMusicVolume = (int) value;
				break;
			}
			case OFFSET_BGMUSIC_PARTITION_INFO:{
				byte[] temp = (byte[]) value;
				for (int i = 0; i < bgMusicPartitionInfo.length; i++) {
					if(temp.length > i) {
						bgMusicPartitionInfo[i] = temp[i];
					}
				}
				break;
			}
			case OFFSET_BGMUSIC_ISQUERY:{
				isQueryMusic = (boolean) value;
				break;
			}
		}
	}


	@Override
	public Object getDeviceInfo(int keyOffset) {
		// A key not listed below returns null.
		Object objRet = null;
		switch (keyOffset) {
			case OFFSET_BGMUSIC_ID:
				objRet = bgMusicID;
				break;
            case OFFSET_BGMUSIC_OFF_INFO:
                objRet = isBgMusicOff;
                break;
			case OFFSET_BGMUSIC_MUSIC_TOTAL_NUMBER:
				objRet = totalMusicNumber;
				break;
			case OFFSET_BGMUSIC_MUSIC_SD_NUMBER:
				objRet = sdMusicNumber;
				break;
			case OFFSET_BGMUSIC_MUSIC_MEMORY_NUMBER:
				objRet = memoryMusicNumber;
				break;
			case OFFSET_BGMUSIC_MUSIC_UCARD_NUMBER:
				objRet = ucardMusicNumber;
				break;
			case OFFSET_BGMUSIC_MUSIC_INFO:
				objRet = musicInfo;
				break;
			case OFFSET_BGMUSIC_VOICE_NUMBER:
				objRet = voicesNumber;
				break;
			case OFFSET_BGMUSIC_VOICE_INFO:
				objRet = voiceInfo;
				break;
			case OFFSET_BGMUSIC_MUTE_INFO:
				objRet = isBgMusicMute;
				break;
			case OFFSET_BGMUSIC_VOLUME:
				objRet = bgMusicVolume;
				break;
			case OFFSET_BGMUSIC_PARTITION_INFO:
				objRet = bgMusicPartitionInfo;
				break;
			case OFFSET_BGMUSIC_ISQUERY:
				objRet = isQueryMusic;
				break;
		}
		return objRet;
	}



}
