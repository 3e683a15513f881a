/*
 * Builds a scale weight frame as a hex string and checks that ScaleCmdUtil.parseScaleCmd turns it
 * into JSON carrying each status bit and the weight text. It then checks that the same frame with
 * its last four hex digits changed is answered with "parseCmdError". All frames come from
 * weightFrame, so its layout must match what the parser reads.
 */
package com.zh.bt.scale.common.utils;

import static org.junit.Assert.assertEquals;

import com.android.bt.scale.protocol.ProtocolNative;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleCmdUtilTest {

    /** A weight frame: type 1, 11 data bytes (status, 7 ASCII weight bytes, 3 more), CRC. */
    static String weightFrame(int status, String weight) {
        // The status is written as two hex digits, and the weight is right-aligned to seven
        // characters before it is hex-encoded, so "12.50" becomes two spaces and five characters,
        // seven bytes in all.
        String body = "010B" + String.format("%02X", status)
                + ScaleUtil.bytesToHexString(String.format("%7s", weight).getBytes()) + "000000";
        // The CRC is computed over the body alone; the leading header is not part of it.
        return "4D50" + body + ProtocolNative.getDataCrc(body);
    }

    @Test
    public void weightFrameParsesToItsJsonAndAWrongCrcIsRefused() throws Exception {
        // sign, stable and zero bits set, overweight clear, unit 2
        String frame = weightFrame(0x80 | 0x40 | 0x10 | 0x02, "12.50");
        JSONObject json = new JSONObject(ScaleCmdUtil.parseScaleCmd(frame));
        assertEquals("weightData", json.getString("CMD"));
        assertEquals(1, json.getInt("sign"));
        assertEquals(1, json.getInt("stab"));
        assertEquals(0, json.getInt("tab"));
        assertEquals(1, json.getInt("zero"));
        assertEquals(0, json.getInt("overWeight"));
        assertEquals(2, json.getInt("unit"));
        assertEquals("12.50", json.getString("value"));

        // Replacing the last four hex digits replaces the CRC; choosing "0001" when the frame
        // already ends in "0000" makes sure the new value always differs from the old one.
        String wrongCrc = frame.substring(0, frame.length() - 4)
                + (frame.endsWith("0000") ? "0001" : "0000");
        assertEquals("parseCmdError", ScaleCmdUtil.parseScaleCmd(wrongCrc));
    }
}
