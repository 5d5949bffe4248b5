package cn.jiguang.api;

/**
 * 上报数据所属的 SDK
 */
public enum SdkType {
    JANALYTICS
}
