/*
 * Defines SDK error codes grouped in hundreds. Each group header passes its base code, and every
 * following constant takes the next number, with or without a description. toString prints the
 * code in brackets before the description. Numbering follows declaration order, so inserting a
 * constant shifts every later code in its group.
 */
package com.dorrarex.SDK;

enum ErrorCode {
    SDK_ERROR_CODE(100),

    SDK_ERROR_CODE_INVAILD_APPID ("current no have Preload Item,if you request only, please wait download finished."),
    SDK_ERROR_CODE_NO_PRELOAD_ITEM("current no have Preload Item,if you request only, please wait download finished."),

    API_ERROR_CODE(200),
    API_ERROR_CODE_ACTIVE ("active request fail"),
    API_ERROR_CODE_UPDATECONFIG("updateconfig request fail"),
    API_ERROR_CODE_PRELOAD("preload request fail"),
    API_ERROR_CODE_PLAYAD("playad request fail"),
    API_ERROR_CODE_ACTION("action request fail"),
    API_ERROR_CODE_REPORT("report request fail"),

    NETWORK_ERROR_CODE(300),
    NETWORK_ERROR_CODE_DNS,
    NETWORK_ERROR_CODE_STATIC("the static server domain dns failed"),
    NETWORK_ERROR_CODE_API("the api server domain dns failed"),

    DOWNLOAD_ERROR_CODE(400),
    DOWNLOAD_ERROR_CODE_INVAILDURL("donwload url is invaild ,please check url"),
    DOWNLOAD_ERROR_CODE_CANCEL,

    FILE_ERROR_CODE(500),
    FILE_ERROR_CODE_INVAILD_ZIP("zip file can't unzip ,please check zipfile"),
    FILE_ERROR_CODE_NOT_EXIST("file not  exist ,please check is downloaded"),

    LOCATION_ERROR_CODE(600),
    LOCATION_ERROR_CODE_INVAILD_CCI("Invaild cell info ,please check sim card"),

    ADITEM_ERROR_CODE(700),

    ACTION_ERROR_CODE_INVAILD_ACTIONURL("Invaild action URL ,please check dashboard setting"),

    SERVER_ERROR_CODE(800),

    // IEC error
    IEC_ERROR_CODE(900),
    IEC_ERROR_CODE_INVAILD_IEC_ZIP("Invaild iec file,please check zip file"),
    IEC_ERROR_CODE_UNKNOWFUNCTION("please Check IEC is Right .UnKnow IEC JS Function: ");

    private final int code;

    private String description;

    /**
     * Used for constants with neither a code nor text; for example, NETWORK_ERROR_CODE_DNS gets
     * 301 after NETWORK_ERROR_CODE(300).
     */
    ErrorCode() {
        this(CodeCounter.nextCode);
        this.description="";
    }

    /**
     * Every constructor ends here, so this is the only place the counter advances:
     * SDK_ERROR_CODE(100) sets it to 101.
     */
    ErrorCode(int code) {
        this.code = code;
        this.description="";
        CodeCounter.nextCode = code + 1;
    }

    /**
     * The counter is read as the argument before the delegated constructor bumps it, so
     * SDK_ERROR_CODE_INVAILD_APPID gets 101 and SDK_ERROR_CODE_NO_PRELOAD_ITEM gets 102.
     */
    ErrorCode(String description) {
        this(CodeCounter.nextCode);
        this.description=description;
    }

    /**
     * Example: API_ERROR_CODE_ACTIVE prints [201]active request fail, and a code without text
     * prints only its bracketed number.
     */
    @Override
    public String toString() {
        return "[" + this.code + "]" + this.description;
    }

    // Holds the code given to the next constant without an explicit one
    private static class CodeCounter {
        /**
         * The counter lives in a nested class because an enum constructor may not read the enum's
         * own non-constant static fields; this holder is initialized on first access from the
         * first constructor.
         */
        private static int nextCode = 0;
    }

}
