/*
 * Shared constants: the log tag, status message strings, mode codes, request and return codes, and
 * a Language enum that gives each locale a lowercase label. Labels are looked up by ordinal, so
 * the declaration order of the enum constants is part of how callers pick a language.
 */
package com.dh.framework.constant;

public abstract class DHConst {
    /**
     * DEBUG日志的TAG
     **/
    public final static String LOG_TAG = "DHUnion";
    /**
     * 初始化参数失败提示消息
     **/
    public final static String MSG_FAIL_INIT_PARAMS = "init params fail";
    /**操作失败**/
    public final static String MSG_FAIL = "operation fail";
    /**
     * 操作成功提示消息
     **/
    public final static String MSG_OK = "operation ok";
    /**
     * 无可用网络提示消息
     **/
    public final static String MSG_NET_FAIL = "device has no active network";
    /**无context引用**/
    public final static String MSG_FAIL_CONTEXT_NULL = "no context referenced";

    /**海外模式**/
    public final static int MODE_OVERSEA = 0;
    /**国内模式**/
    public final static int MODE_DOMESTIC = 1;

    /**初始化 请求码**/
    public final static int REQ_INIT = 0;
    /**退出 请求码**/
    public final static int REQ_EXIT = 3;

    /**正确操作返回码**/
    public final static int RET_OK = 0;
    /**失败操作返回码**/
    public final static int RET_FAIL = 1;

    /**语言环境定义**/
    public enum Language {
        /**
         * getName(int) indexes these by ordinal, so inserting a constant shifts every later index;
         * today index 1 yields "en-us" and index 12 yields "th-th".
         */
        DEFAULT("default"), EN_US("en-us"), ZH_CH("zh-cn"),
        ZH_TW("zh-tw"), KO_KR("ko-kr"), IN_ID("in-id"),
        DE_DE("de-de"), ES_ES("es-es"), FR_FR("fr-fr"),
        JA_JP("ja-jp"), PT_PT("pt-pt"), RU_RU("ru-ru"),
        TH_TH("th-th");

        private String label;

        /**
         * 功能 : 构造函数
         */
        private Language(String label) {
            this.label = label;
        }

        /**
         * 功能 : 根据序号获取名称
         */
        public static String getName(int index) {
            // Linear scan over values(); an index outside 0 to 12 matches nothing and yields the
            // empty string.
            for (final Language language : Language.values()) {
                if (language.ordinal() == index) {
                    return language.getName();
                }
            }

            return "";
        }

        /**
         * 功能 : 获取名称
         */
        public String getName() {
            return this.label;
        }

        /**
         * 功能 : 设置名称
         */
        public void setName(String label) {
            // Enum constants are single shared objects, so a new label is seen by every later
            // getName call in the process, including the static lookup by index.
            this.label = label;
        }
    }
}
