/*
 * Carries one satisfaction answer in public mutable fields; chatId defaults to empty and is left
 * out of toString.
 */
package com.garvalor.icc.model.vo;

public class SatisData {
    public String schemaPk;
    public String satisPk;
    public String inputText = "";
    public String isSatis = "0";
    public String chatId = "";

    @Override
    public String toString() {
        return "SatisData [schemaPk=" + schemaPk + ", satisPk=" + satisPk
                + ", inputText=" + inputText + ", isSatis=" + isSatis + "]";
    }
}
