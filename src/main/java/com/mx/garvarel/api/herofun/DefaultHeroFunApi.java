/*
 * Joins a fingerprint sensor and a template algorithm behind one facade. openDevice optionally
 * powers the module on through a system broadcast and waits three seconds, then, when a license
 * path is set, checks four Android permissions and initialises the algorithm, and only then opens
 * the sensor; closeDevice runs the reverse order. The two capture methods poll the sensor until a
 * frame's usable area reaches the caller's threshold or a deadline passes, and record that area in
 * the image tag. Other image and template calls go straight to the algorithm, and area calculation
 * goes to the sensor.
 */
package com.mx.garvarel.api.herofun;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.MxSourceImage;
import com.mx.garvarel.common.Result;

public class DefaultHeroFunApi implements HeroFunApi {

    private final HeroFunSensor heroFunSensor;
    private final HeroFunAlg fingerAlg;
    private final Context context;
    private final String algLicenseFilePath;
    /**
     * When true, no power broadcasts are sent and openDevice skips its three-second wait.
     */
    private boolean noPowerControl;

    public DefaultHeroFunApi(Context context, HeroFunSensor heroFunSensor, HeroFunAlg fingerAlg, String algLicenseFilePath, boolean noPowerControl) {
        this.context = context;
        this.heroFunSensor = heroFunSensor;
        this.fingerAlg = fingerAlg;
        this.algLicenseFilePath = algLicenseFilePath;
        this.noPowerControl = noPowerControl;
    }

    /**
     * 获取算法license路径 <br/>
     */
    @Override
    public String getLicenseFilePath() {
        return algLicenseFilePath;
    }

    /**
     * 打开设备，算法，上电 <br/>
     */
    @Override
    public long openDevice() {
        if (!noPowerControl) {
            powerOnorOff(context, true);
            // Blocks the calling thread for 3 s after the power-on broadcast, before any
            // permission check or sensor open.
            SystemClock.sleep(3 * 1000);
        }
        // Without a license path the algorithm is not initialised here, and free is likewise
        // skipped in closeDevice.
        if (!TextUtils.isEmpty(algLicenseFilePath)) {
            int p1 = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int p2 = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int p3 = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int p5 = context.checkSelfPermission(Manifest.permission.INTERNET);
            // If any of the four is missing, -13 is returned and the sensor is not opened, while
            // power stays on if it was switched on above.
            if (p1 != PackageManager.PERMISSION_GRANTED || p2 != PackageManager.PERMISSION_GRANTED || p3 != PackageManager.PERMISSION_GRANTED || p5 != PackageManager.PERMISSION_GRANTED) {
                return ERR_ANDROID_PERMISSION;
            } else {
                int algOpen = fingerAlg.init(context, algLicenseFilePath);
                // Both 0 and CODE_PASS_1 count as success; any other init result is returned as is
                // and the sensor is not opened.
                if (algOpen != 0 && algOpen != DefaultHeroFunAlg.CODE_PASS_1) {
                    return algOpen;
                }
            }
        }
        return heroFunSensor.openDevice();
    }

    /**
     * 关闭设备，算法，下电 <br/>
     */
    @Override
    public int closeDevice() {
        // The sensor and algorithm results are ignored, so closeDevice always returns 0.
        heroFunSensor.closeDevice();
        if (!TextUtils.isEmpty(algLicenseFilePath)) {
            fingerAlg.free();
        }
        if (!noPowerControl) {
            powerOnorOff(context, false);
        }
        return 0;
    }

    @Override
    public boolean isDeviceOpened() {
        return heroFunSensor.isDeviceOpened();
    }

    /**
     * 获取当前指纹设备信息 <br/>
     */
    @Override
    public Result<String> deviceInfo() {
        return heroFunSensor.deviceInfo();
    }

    /**
     * 检测手指 <br/>
     */
    @Override
    public Result<Boolean> detectFinger() {
        return heroFunSensor.detectFinger();
    }

    /**
     * 从传感器采集图像 <br/>
     *
     * @param minAvailableArea 最小接受可用面积 0-100
     * @param timeoutMs        -1为一直尝试直到满足 minAvailableArea; 0 为只尝试一次; > 0 为超过超时时间，则停止采集 ;
     * @return 原始图像; 超时仍未满足 minAvailableArea 则返回超时错误
     */
    @Override
    public Result<MxImage> getImage(int minAvailableArea, long timeoutMs) {
        // -1 never expires; 0 gives one attempt because the do-while checks the deadline only
        // after the first pass; a positive value becomes an absolute time, e.g. 5000 means now +
        // 5000 ms; any other negative value is already past, so it also gives one attempt.
        long timeoutAt;
        if (timeoutMs == -1L) {
            timeoutAt = Long.MAX_VALUE;
        } else if (timeoutMs == 0L) {
            timeoutAt = 0L;
        } else {
            timeoutAt = System.currentTimeMillis() + timeoutMs;
        }
        Result<MxImage> rawResult;
        do {
            // Each attempt asks the sensor for a single frame with a zero timeout; the waiting is
            // done by this loop.
            rawResult = heroFunSensor.getImage(0L);
            if (!rawResult.isSuccess()) {
                return Result.error(rawResult.code);
            }
            if (rawResult.data == null) {
                throw new AssertionError();
            }
            int imageArea = heroFunSensor.calcImageArea(rawResult.data);
            // The first frame whose area meets the threshold is returned, with the area stored in
            // its tag.
            if (imageArea >= minAvailableArea) {
                rawResult.data.tag = imageArea;
                return rawResult;
            }
        } while (System.currentTimeMillis() <= timeoutAt);
        // The deadline passed and no image reached minAvailableArea.
        return Result.error(HeroFunSensor.ERR_TIMEOUT);
    }

    /**
     * 从传感器采集图像 <br/>
     *
     * @param minAvailableArea 最小接受可用面积 0-100
     * @param timeoutMs        -1为一直尝试直到满足 minAvailableArea; 0 为只尝试一次; > 0 为超过超时时间，则停止采集 ;
     * @return 原始图像; 超时仍未满足 minAvailableArea 则返回超时错误
     */
    @Override
    public Result<MxSourceImage> getSourceImage(int minAvailableArea, long timeoutMs) {
        // Only sensors implementing SourceImageAble can supply source images; others cause a
        // RuntimeException.
        if (!(heroFunSensor instanceof SourceImageAble)) {
            throw new RuntimeException(heroFunSensor.getClass().getSimpleName() + " not support capture source image !");
        }
        long timeoutAt;
        if (timeoutMs == -1L) {
            timeoutAt = Long.MAX_VALUE;
        } else if (timeoutMs == 0L) {
            timeoutAt = 0L;
        } else {
            timeoutAt = System.currentTimeMillis() + timeoutMs;
        }
        Result<MxSourceImage> rawResult;
        do {
            rawResult = ((SourceImageAble)heroFunSensor).getSourceImage(0L);
            if (!rawResult.isSuccess()) {
                return Result.error(rawResult.code);
            }
            if (rawResult.data == null) {
                throw new AssertionError();
            }
            // Area is measured on the target image inside the source result.
            int imageArea = heroFunSensor.calcImageArea(rawResult.data.target);
            if (imageArea >= minAvailableArea) {
                rawResult.data.target.tag = imageArea;
                return rawResult;
            }
        } while (System.currentTimeMillis() <= timeoutAt);
        return Result.error(HeroFunSensor.ERR_TIMEOUT);
    }

    @Override
    public int getImageArea(byte[] rawImage) {
        // Wraps the bytes with the same 256x360 geometry the default algorithm assumes.
        return heroFunSensor.calcImageArea(new MxImage(rawImage, 256, 360));
    }

    @Override
    public int getImageQuality(byte[] rawImage) {
        // This and the following image and template methods forward unchanged to fingerAlg, so its
        // results and exceptions reach the caller.
        return fingerAlg.getImageQuality(rawImage);
    }

    @Override
    public int drawMinutiaePoint(byte[] rawImage) {
        return fingerAlg.drawMinutiaePoint(rawImage);
    }

    @Override
    public int getMinutiaeCount(byte[] rawImage) {
        return fingerAlg.getMinutiaeCount(rawImage);
    }

    @Override
    public int getNFIQuality(byte[] rawImage) {
        return fingerAlg.getNFIQuality(rawImage);
    }

    @Override
    public long compressToWSQ(byte[] rawImage, byte[] out) {
        return fingerAlg.compressToWSQ(rawImage, out);
    }

    @Override
    public long unCompressFromWSQ(byte[] wsqs, long wsqSize, byte[] out) {
        return fingerAlg.unCompressFromWSQ(wsqs, wsqSize, out);
    }

    @Override
    public int createTemplateANSI(byte[] rawImage, byte[] templateBuffer) {
        return fingerAlg.createTemplateANSI(rawImage, templateBuffer);
    }

    @Override
    public int createTemplateISO(byte[] rawImage, byte[] templateBuffer) {
        return fingerAlg.createTemplateISO(rawImage, templateBuffer);
    }

    @Override
    public int compareTemplatesANSI(byte[] templateToMatch, byte[] templateToMatched) {
        return fingerAlg.compareTemplatesANSI(templateToMatch, templateToMatched);
    }

    @Override
    public int compareTemplatesISO(byte[] templateToMatch, byte[] templateToMatched) {
        return fingerAlg.compareTemplatesISO(templateToMatch, templateToMatched);
    }

    @Override
    public int searchTemplatesANSI(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold) {
        return fingerAlg.searchTemplatesANSI(templateToSearch, numberOfDbTemplates, arrayOfDbTemplates, scoreThreshold);
    }

    @Override
    public int searchTemplatesISO(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold) {
        return fingerAlg.searchTemplatesISO(templateToSearch, numberOfDbTemplates, arrayOfDbTemplates, scoreThreshold);
    }

    @Override
    public void ctrlLedClose() {
        heroFunSensor.ctrlLedClose();
    }

    // 通过系统广播控制指纹模块上电/下电
    public void powerOnorOff(Context context, boolean on) {
        // The enable extra carries the requested state; a type extra of 1 is added only for a
        // UartHeroFunSensor.
        Intent intent = new Intent();
        intent.setAction("mtk.intent.ACTION_FINGER_CONFIG");
        intent.putExtra("enable", on);
        if (heroFunSensor instanceof UartHeroFunSensor) {
            intent.putExtra("type", 1);
        }
        context.sendBroadcast(intent);
    }
}
