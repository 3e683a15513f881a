/*
 * Builds the outgoing goZero and goTab command frames and turns a reply frame from the scale into
 * a small JSON string. An outgoing frame is "504D", then a fixed four-byte payload, then the CRC
 * that ProtocolNative computes over that payload. A reply is checked in three steps: its "4D50"
 * header, its length byte and its CRC. Only then does its type byte choose which JSON is built.
 * Errors come back as the sentinel strings "packageCmdError" and "parseCmdError" rather than as
 * exceptions.
 */
package com.zh.bt.scale.common.utils;

import com.android.bt.scale.protocol.ProtocolNative;

public class ScaleCmdUtil {

    /**
     * Returns "packageCmdError" whenever the native CRC is null, empty or the text "null", as
     * judged by ScaleUtil.isStringEmpty.
     */
    public static String packageGoZeroCmd(){
        String cmdData = "03020000";
        String crcStr = ProtocolNative.getDataCrc(cmdData);
        if(!ScaleUtil.isStringEmpty(crcStr)) {
            return "504D" + cmdData + crcStr;
        }
        return "packageCmdError";
    }

    public static String packageGoTabCmd(){
        String cmdData = "02020000";
        String crcStr = ProtocolNative.getDataCrc(cmdData);
        if(!ScaleUtil.isStringEmpty(crcStr)) {
            return "504D" + cmdData + crcStr;
        }
        return "packageCmdError";
    }

    //解析蓝牙返回指令
    public static String parseScaleCmd(String cmd){
        String parseValueStr = "parseCmdError";
        // Anything up to 8 hex characters is rejected, since characters 4-7 must still hold the
        // type and length bytes; a null cmd throws here.
        if(!cmd.startsWith("4D50") || cmd.length() <= 8){
            return parseValueStr;
        }
        int dataType = Integer.parseInt(cmd.substring(4,6),16);
        int dataLength = Integer.parseInt(cmd.substring(6,8),16);
        // A frame carries 6 bytes besides its data: 2 header, 1 type, 1 length and 2 CRC. For
        // example, length byte 0x02 needs (6 + 2) * 2 = 16 hex characters.
        if(cmd.length() !=  (6 + dataLength) * 2){
            return parseValueStr;
        }
        // The CRC covers the type byte through the end of the data. The header and the trailing 4
        // CRC characters are left out, and the comparison ignores case.
        String crcStr = cmd.substring(4,cmd.length() - 4);
        String tmpCrc = ProtocolNative.getDataCrc(crcStr);
        if(!tmpCrc.equalsIgnoreCase(cmd.substring(cmd.length() - 4))){
            LogUtils.e("ScaleCmdUtil","crc不匹配 预计的crc = " + tmpCrc);
            return parseValueStr;
        }
        // After conversion, arr[0] is the type, arr[1] is the length and arr[2] is the first data
        // byte.
        byte[] arr = ScaleUtil.hexStringToBytes(crcStr);
        switch (dataType){
            case 1:
                // Status byte layout: bit 7 sign, bit 6 stab, bit 5 tab, bit 4 zero, bit 3
                // overWeight, bits 0-2 unit. For example, 0xC2 gives sign 1, stab 1, tab 0, zero
                // 0, overWeight 0 and unit 2.
                int sign = (arr[2] & 0x80) >> 7;
                int stab = (arr[2] & 0x40) >> 6;
                int tab = (arr[2] & 0x20) >> 5;
                int zero = (arr[2] & 0x10) >> 4;
                int unit = (arr[2] & 0x07);
                int overWeight = (arr[2] & 0x08) >> 3;
                // Hex characters 10-23 are the 7 bytes after the status byte, and only digits and
                // '.' are kept from them. This needs at least 24 hex characters, or substring
                // throws.
                String value = ScaleUtil.asciiToString(ScaleUtil.hexStringToBytes(cmd.substring(10,24)));
                parseValueStr = "{\"CMD\":\"weightData\",\"sign\":" + sign + ",\"stab\":"
                        + stab +",\"tab\":" + tab + ",\"zero\":" + zero + ",\"unit\":" + unit
                        + ",\"overWeight\":" + overWeight + ",\"value\":\"" + value + "\"}";
                break;
            case 2:
                // RESULT is 1 only when the first data byte equals 0x3A, and 0 for any other
                // value.
                parseValueStr = "{\"CMD\":\"goTab\",\"RESULT\":" + ((arr[2] & 0xff) == 0x3a ? 1 : 0) + "}";
                break;
            case 3:
                parseValueStr = "{\"CMD\":\"goZero\",\"RESULT\":" + ((arr[2] & 0xff) == 0x3a ? 1 : 0) + "}";
                break;
        }
        // A type other than 1-3 still returns "parseCmdError", even when the CRC matched.
        return parseValueStr;
    }

}
