/*
 * Declares the calls a fingerprint module on SPI must provide (version, finger detection and image
 * capture), each returning a Result. It also holds the negative error codes those results carry:
 * -1 to -8, plus -99 for an unknown response status.
 */
package com.mx.garvarel.protocol.spi;

import com.mx.garvarel.common.MxImage;
import com.mx.garvarel.common.Result;
import com.mx.garvarel.protocol.MxFingerProtocol;

/**
 * 指纹模块的协议实现接口
 *
 * @see com.mx.garvarel.protocol.spi.MxSpiProtocolImpl
 */
public interface MxSpiProtocol extends MxFingerProtocol {


    /**
     * 操作超时,无应答
     */
    int ERR_NO_ANSWER = -8;
    /**
     * 操作超时
     */
    int ERR_TIMEOUT = -7;
    /**
     * 操作被取消
     */
    int ERR_CANCEL = -6;
    /**
     * 校验错误
     */
    int ERR_CHECK = -5;
    /**
     * 忙(其他操作进行中)
     */
    int ERR_BUSY = -4;
    /**
     * IO异常
     */
    int ERR_IO = -3;
    /**
     * 关闭失败
     */
    int ERR_CLOSE = -2;
    /**
     * 打开失败
     */
    int ERR_OPEN = -1;
    /**
     * 异常(未知的应答状态)
     */
    int ERR_EXCEPTION = -99;



    /**
     * 获取指纹的版本信息
     */
    Result<String> getVersion();

    /**
     * 检测指纹是否按下
     */
    Result<Boolean> detectFinger();

    /**
     * 获取图像
     */
    Result<MxImage> getImage();

    /**
     * Implementations that do not override this return a fixed string; it is not read from the
     * module.
     */
    @Override
    default String description(){
        return "SM-206-NG指纹采集模块 V1.0.3 2015-12-01";
    }
}
