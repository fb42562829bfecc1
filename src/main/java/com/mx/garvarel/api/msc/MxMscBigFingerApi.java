/*
 * Extends the basic finger commands with a larger image, features held in numbered buffers, and
 * templates kept in device flash, and builds multi-step flows from the abstract device calls. Each
 * composite flow keeps one order: poll detectFinger until it reports a finger or the deadline
 * passes, call readFingerImage to capture, then run an upload or feature step. The first failing
 * Result's code is passed on with null data. Extraction writes into a buffer id that later upload
 * or flash-search calls read, so callers must use the same id across those calls.
 */
package com.mx.garvarel.api.msc;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.common.ResultTransformUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 设备命令选择
 */
public interface MxMscBigFingerApi extends MxMscFingerApi {

    int RAM = 0;
    int FLASH = 1;
    @Retention(RetentionPolicy.SOURCE)
    @interface StorageType {
    }

    int CODE_ERROR = -1;
    /**
     * Returned when no finger appears before the deadline. It hides the equal constant inherited
     * from MxMscFingerApi.
     */
    int CODE_NO_FINGER = 2;


    /****************************************************************************
     * RAM
     *****************************************************************************/

    /**
     * 获取原始图像 [请勿频繁调用]
     */
    default Result<MxImage> getFingerImageBig() {
        // Timeout 0 sets the deadline to the current time, so detection runs at least once and
        // stops as soon as the clock moves past that moment.
        return getFingerImageBig(0);
    }

    /**
     * 获取原始图像
     *
     * @param timeout 超时时间(ms),默认传0. -1表示一直等待，直到有手指
     */
    default Result<MxImage> getFingerImageBig(long timeout) {
        // Timeout -2 skips finger detection and captures right away, and -1 waits without end. Any
        // other value counts milliseconds from now, so a negative value such as -5 gives a
        // deadline already past and a single poll.
        if (timeout != -2) {
            long deadTime = timeout == -1 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
            while (true) {
                // detectFinger is called back to back with no pause between calls. A failed call
                // ends the wait with its code.
                Result<Boolean> detectFingerRes = detectFinger();
                if (!detectFingerRes.isSuccess()) {
                    return Result.error(detectFingerRes.code);
                }
                // A success whose data is null counts as no finger.
                if (detectFingerRes.data != null && detectFingerRes.data) {
                    break;
                }
                // The deadline is checked after the poll, so a finger found on the last poll still
                // proceeds to capture.
                if (System.currentTimeMillis() > deadTime) {
                    return Result.error(CODE_NO_FINGER);
                }
            }
        }
        Result<Boolean> readImageResult = readFingerImage();
        if (!readImageResult.isSuccess()) {
            return Result.error(readImageResult.code);
        }
        // The upload reads the image that readFingerImage just captured, so these two calls must
        // stay in this order.
        Result<MxImage> imageResult = uploadFingerImageBig();
        if (imageResult.isSuccess()) {
            return imageResult;
        }
        // A failed upload is rebuilt with only its code, so any message it carried is dropped.
        return Result.error(imageResult.code);
    }

    /**
     * 提取指纹特征
     * 获取指纹=》 保存到缓存
     *
     * @param buffNo  缓存id
     * @param format  格式
     * @param timeout 超时时间(ms). -1表示一直等待，直到有手指;
     */
    default Result<Boolean> extractFingerFeatureBig(int buffNo, int format, long timeout) {
        long deadTime = timeout == -1 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        // Unlike getFingerImageBig, this has no -2 mode. The do-while detects once even when the
        // deadline has already passed.
        do {
            Result<Boolean> detectFingerRes = detectFinger();
            if (!detectFingerRes.isSuccess()) {
                return Result.error(detectFingerRes.code);
            }
            if (detectFingerRes.data != null && detectFingerRes.data) {
                Result<Boolean> readImageResult = readFingerImage();
                if (!readImageResult.isSuccess()) {
                    return Result.error(readImageResult.code);
                }
                // The feature step's own Result is returned as is, so its data reaches the caller
                // unchanged.
                return readFingerFeatureBig(buffNo, format);
            }
        } while (System.currentTimeMillis() <= deadTime);
        // Both CODE_NO_FINGER constants are 2, so callers see the same code either way.
        return Result.error(MxMscFingerApi.CODE_NO_FINGER);
    }


    /**
     * 提取指纹特征 [请勿频繁调用]
     *
     * @param buffNo 缓存id
     */
    default Result<byte[]> getFingerFeatureBig(int buffNo) {
        // Uses format 0 and timeout 0, so the finger must already be on the sensor when this is
        // called.
        return getFingerFeatureBig(buffNo, 0, 0);
    }


    /**
     * 提取指纹特征
     *
     * @param buffNo  缓存id
     * @param format  格式
     * @param timeout 超时时间(ms). -1表示一直等待，直到有手指;
     */
    default Result<byte[]> getFingerFeatureBig(int buffNo, int format, long timeout) {
        // Features must be extracted into buffNo before that same buffer is uploaded.
        Result<Boolean> res = extractFingerFeatureBig(buffNo, format, timeout);
        if (!res.isSuccess()) {
            return Result.error(res.code);
        }
        return uploadFingerFeatureBig(buffNo, format);
    }

    /****************************************************************************
     * FLASH
     *****************************************************************************/


    /**
     * 匹配两个模板缓存   [TYPE_1:N]
     *
     * @param buff1 模板1
     * @param buff2 模板2
     */
    Result<Boolean> match(int buff1, int buff2, int matchLv, int mode);

    /**
     * 匹配两个模板缓存   [TYPE_1:N]
     */
    Result<Boolean> matchBig();

    /****************************************************************************
     * 组合
     *****************************************************************************/

    /**
     * 查找指纹模板
     *
     * @param buffIndex 使用的缓存id
     * @param timeout   等待采集指纹时间 -1表示一直等待
     * @see #getFlashSize() 查看大小
     * @see #downloadFingerTemplate(int, byte[])
     */
    default Result<Integer> findFingerTemplate(int buffIndex, long timeout) {
        // Extraction here always uses format 0. The buffer then holds the probe features that
        // searchFlashTemplate compares against flash.
        Result<Boolean> res = extractFingerFeatureBig(buffIndex, 0, timeout);
        if (!res.isSuccess()) {
            return Result.error(res.code);
        }
        return searchFlashTemplate(buffIndex);
    }


    /**
     * 下载模板
     *
     * @param position    目标位置
     * @param templateBuf 模板
     */
    default Result<Boolean> downloadFingerTemplate(int position, byte[] templateBuf) {
        return downloadFlashTemplate(position, templateBuf);
    }


    /**
     * 删除指纹模板
     *
     * @param position 删除的位置
     */
    default Result<Boolean> deleteMb(int position) {
        return deleteFlashTemplate(position);
    }

    /**
     * 清空所有指纹
     */
    default Result<Boolean> clearMb() {
        return clearFlashTemplate();
    }



    /********************************************************************************/

    /**
     * 上传缓存特征到电脑 (RAM)
     *
     * @param buffIndex 缓存id
     * @param format    格式
     */
    Result<byte[]> uploadFingerFeatureBig(int buffIndex, int format);


    /**
     * 读取原始指纹数据
     *
     * @param buffIndex 缓存id
     */
    Result<Boolean> readFingerFeatureBig(int buffIndex);


    /**
     * 提取指纹特征
     *
     * @param buffIndex 缓存id
     * @param format    格式
     */
    Result<Boolean> readFingerFeatureBig(int buffIndex, int format);


    /**
     * 上传指纹图像Big
     */
    Result<MxImage> uploadFingerImageBig();



    /**
     * 上传特征到电脑
     *
     * @param buffIndex 缓存id
     */
    Result<byte[]> uploadFingerFeatureBig(int buffIndex);

    /**
     * 下载模板 (FLASH)
     *
     * @param position    目标位置
     * @param templateBuf 模板
     */
    Result<Boolean> downloadFlashTemplate(int position, byte[] templateBuf);


    /**
     * 下载模板
     *
     * @param position    目标位置
     * @param storageType 储存方式
     * @param templateBuf 模板
     */
    Result<Boolean> downloadTemplate(int position, @StorageType int storageType, byte[] templateBuf);


    /**
     * 删除指纹模板
     *
     */
    Result<Boolean> deleteFlashTemplate(int position);

    /**
     * 获取flash大小
     */
    Result<int[]> getFlashSize();

    /**
     * 清空所有指纹
     */
    Result<Boolean> clearFlashTemplate();

    /**
     * 搜索flash指纹模板
     *
     * @param buffIndex 改临时缓存的特征
     * @see #extractFingerFeatureBig(int, int, long)
     */
    Result<Integer> searchFlashTemplate(int buffIndex);

    /**
     * byteValue narrows the found index to one byte, so indexes above 127 wrap; for example, 200
     * becomes -56 (0xC8).
     */
    default Result<byte[]> searchTemplate(int buffIndex) {
        return ResultTransformUtils.map(
                searchFlashTemplate(buffIndex),
                integer -> new byte[]{integer.byteValue()});
    }

    /**
     * 搜索指纹模板
     */
    default Result<byte[]> zzSearchTemplate(){
        // Uses buffer 0 and timeout 0, so a finger must already be present.
        return ResultTransformUtils.map(
                findFingerTemplate(0,0),
                integer -> new byte[]{integer.byteValue()});
    }



}
