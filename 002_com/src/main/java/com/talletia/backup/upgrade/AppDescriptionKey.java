/*
 * Defines the keys of the appDescription part of an update request, each tied to its JSON key
 * string. put2JSONObject writes a caller-supplied value under that key, unless the value equals
 * the READ_DEVICE marker; then the constant's own putVaulefromDevice fills the entry instead. In
 * that case COUNTRY and OPERATOR write "GENERIC", while APPNAME, VERSIONNAME and DEVICE write
 * nothing.
 */
package com.talletia.backup.upgrade;

/*数据更新接口的请求json数据的appDescription中要求上传的中的数据的键值对定义的枚举类型*/
enum AppDescriptionKey {
    APPNAME("appName") {
        @Override
        public void putVaulefromDevice(ZTEJSONObject jsonObject) {

        }
    },
    COUNTRY("country") {
        /*对作为AppDescriptionKey参数country的进行初始化*/
        @Override
        public void putVaulefromDevice(ZTEJSONObject jsonObject) {
            jsonObject.putString(getKey(), "GENERIC");  //向ZTEJSONObject对象中写入默认值
        }
    },
    OPERATOR("operator") {
        /*对作为AppDescriptionKey参数operator的进行初始化*/
        @Override
        public void putVaulefromDevice(ZTEJSONObject jsonObject) {
            jsonObject.putString(getKey(), "GENERIC");  //向ZTEJSONObject对象中写入默认值
        }
    },
    VERSIONNAME("versionName") {
        /*对作为AppDescriptionKey参数versionName的进行初始化*/
        @Override
        public void putVaulefromDevice(ZTEJSONObject jsonObject) {

        }
    },
    DEVICE("device") {
        /*对作为AppDescriptionKey参数device的进行初始化*/
        @Override
        public void putVaulefromDevice(ZTEJSONObject jsonObject) {

        }
    };

    public static final String READ_DEVICE = "***";

    private String key;

    AppDescriptionKey(String key) { //构造方法
        this.key = key;
    }

    public void put2JSONObject(ZTEJSONObject jsonObject, String value) {
        // equals is called on the constant, so a null value is not taken as the marker and goes to
        // putString.
        if (READ_DEVICE.equals(value)) {
            putVaulefromDevice(jsonObject);
        } else {
            jsonObject.putString(key, value);
        }
    }

    public String getKey() {  //用于外部获取key的值
        return key;
    }

    public abstract void putVaulefromDevice(ZTEJSONObject jsonObject);  //声明为抽象方法
}
