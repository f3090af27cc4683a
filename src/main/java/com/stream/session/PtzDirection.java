package com.stream.session;

/**
 * Declaration order fixes each ordinal; reordering changes any value derived from it.
 */
public enum PtzDirection {
    CLXPTZTypeDoOnce , //!< 点动
    CLXPTZTypeDoContinuos , //!< 连续动
    CLXPTZTypeStopContinuos , //!< 停止动
    CLXPTZTypeResetPosition , //!< 复位
    CLXPTZTypeSetPosition , //!< 预置点操作
    CLXPTZTypeDoStep , //!< 步进方式
}
