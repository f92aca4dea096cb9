package com.lanveto.download.dialog;

public final class DeviceInfo {


    /**
     * 获取设备描述，类似Android4.2.2-Xiaomi(MI-ONE Plus)
     *
     * @return 设备类型描述
     */
    public static String getDeviceDescription() {
        // Builds Android + release + "-" + manufacturer-product + "(" model ")". With release
        // 4.2.2, manufacturer X, product P and model M the result is Android4.2.2-X-P(M).
        return (new StringBuilder()).append("Android").append(getOsVersion()).append("-").append(getManufacturerProduct()).append("(").append(getModel()).append(")").toString();
    }

    /**
     * 获取OS的版本号，例如:4.2.2
     *
     * @return OS的版本号
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机生产厂商和产品，MI-ONE Plus
     *
     * @return 产品类型描述
     */
    public static String getManufacturerProduct() {
        return (new StringBuilder()).append(android.os.Build.MANUFACTURER).append("-").append(android.os.Build.PRODUCT).toString();
    }

    /**
     * 获取手机机型
     *
     * @return 型号
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }
}
