/*
 * Declares the command set of the USB mass-storage fingerprint protocol: device info and serial
 * number, lamp control, finger detection, image and feature upload, template merging, matching,
 * search, download and deletion. Every command returns a Result wrapper instead of throwing.
 * description reports a fixed protocol label.
 */
package com.mx.garvarel.protocol.msc;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.protocol.MxFingerProtocol;

public interface MxMscProtocol extends MxFingerProtocol {
    /**
     * Error code for a device answer that the protocol does not recognise, as in the 70H
     * finger-detect status check.
     */
    int CODE_FAIL = 1;

    @Override
    default String description() {
        return "USB 大容量采集仪 通讯协议(V1.03) 20190715";
    }

    Result<Boolean> reset();

    Result<String> getDeviceInfo();

    Result<Boolean> lamp(int type, int value);

    Result<Boolean> checkDeviceInfo(String info);

    Result<Boolean> status();

    Result<String> getDeviceSerialNumber();

    /**
     * 设置设备序列号
     */
    Result<Boolean> setDeviceSerialNumber(String sn);

    Result<Boolean> detectFinger();

    Result<Boolean> readFingerImage();

    Result<MxImage> uploadFingerImage();

    Result<MxImage> uploadFingerImageBig();

    Result<Boolean> readFingerFeature(int slot);

    Result<byte[]> uploadFingerFeature(int slot);

    Result<byte[]> uploadFingerFeatureBig(int part, int slot);

    Result<Boolean> readFingerFeatureBig(int part, int slot);

    Result<Boolean> match(int slot1, int slot2, int security, int featureType);

    Result<Boolean> matchBig();

    Result<Integer> searchTemplate(int slot, int start, int end);

    Result<Boolean> mergeFingerTemplate();

    Result<byte[]> uploadFingerTemplate();

    Result<Boolean> downloadTemplate(int data, int template, byte[] temp);

    Result<Boolean> deleteTemplate(int template);

    Result<Boolean> clearTemplate();

    Result<int[]> getTemplateInfo();
}
