/*
 * Builds the byte packets sent to the cup and classifies the packets it sends back. Each outgoing
 * packet is the head bytes 0xEF 0x01, a length byte, a command byte, any payload, and a final
 * check byte. The check byte must be written last because it sums the bytes already set. Incoming
 * packets are typed by their head and command byte, and a 13-byte clink packet also yields two hex
 * IDs.
 */
package com.velsanix.ecup.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parse Bluetooth LE Cup response.
 * 
 */
public final class CupDataParser {
    final static private char[] hexArray = "0123456789ABCDEF".toCharArray();
    
    public enum CupDataType {
        CommandUnknown,
        CommandClink,
        CommandLightResp,
        CommandPowerOnResp,
        CommandPowerOffResp,
        CommandEnergyLow
    }
    
    private static final byte PACKET_HEAD_1 = (byte) 0xEF;
    private static final byte PACKET_HEAD_2 = (byte) 0x01;
    private static final int RESP_LENGTH = 5;
    private static final int LIGHT_LENGTH = 11;


    /**
     * Arrays of three bytes or fewer are left untouched. The length byte is the total minus 2, so
     * an 11-byte light packet gets 9 and a 5-byte command packet gets 3.
     */
    private static void setHead(byte[] data, int dataLen) {
        if (data.length > 3) {
            data[0] = PACKET_HEAD_1;
            data[1] = PACKET_HEAD_2;
            data[2] = (byte) (dataLen - 2);
        }
    }

    /**
     * The sum runs from the length byte up to the byte before the last one, and it wraps modulo
     * 256 in the byte. For the power-on packet this is 0x03 + 0x06 = 0x09.
     */
    private static void addCheckByte(byte[] data) {
        int len = data.length;
        byte sum = 0;
        if (len > 3) {
            for (int i = 2; i < len - 1; i++) {
                sum += data[i];
            }
            data[len - 1] = sum;
        }
    }

    /**
     * Masking with 0xFF keeps negative bytes in the range 0..255, so (byte) 0xEF becomes "EF" and
     * not a sign-extended value.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    /**
     * Up to six color characters are read as hex pairs into bytes 7 to 9, so "FF8000" gives 0xFF,
     * 0x80, 0x00. A shorter string leaves the remaining color bytes at zero.
     */
    public static byte[] generateLightData(String color, byte light, byte brightness, byte speed) {
        byte[] data = new byte[LIGHT_LENGTH];
        setHead(data, LIGHT_LENGTH);
        data[3] = 0x01;
        data[4] = light;
        data[5] = brightness;
        data[6] = speed;
        
        int colorLength = color.length();
        if (colorLength > 6) {
            colorLength = 6;
        }
        for (int i = 0; i < colorLength; i = i + 2) {
            data[7 + i / 2] = (byte) ((Character.digit(color.charAt(i), 16) << 4) + Character
                    .digit(color.charAt(i + 1), 16));
        }
        addCheckByte(data);
        return data;
    }
    
    private static byte[] generateCommandData(byte type) {
        byte[] data = new byte[RESP_LENGTH];
        setHead(data, RESP_LENGTH);
        data[3] = type;
        addCheckByte(data);
        return data;
    }

    public static byte[] generateClinkedResponseData() {
        return generateCommandData((byte) 0x13);
    }

    public static byte[] generatePowerOnData() {
        return generateCommandData((byte) 0x06);
    }

    public static byte[] generatePowerOffData() {
        return generateCommandData((byte) 0x08);
    }

    /**
     * Only the length, the two head bytes and byte 3 are checked. Reply codes are 0x10 above the
     * requests they answer: 0x06 is answered by 0x16, and 0x08 by 0x18.
     */
    public static CupDataType parseCommandType(byte[] data) {
        CupDataType type = CupDataType.CommandUnknown;

        if (data.length < RESP_LENGTH) {
            return type;
        }
        if (data[0] != PACKET_HEAD_1 || data[1] != PACKET_HEAD_2) {
            return type;
        }
        switch (data[3]) {
        case 0x03:
            type = CupDataType.CommandClink;
            break;
        case 0x11:
            type = CupDataType.CommandLightResp;
            break;
        case 0x16:
            type = CupDataType.CommandPowerOnResp;
            break;
        case 0x18:
            type = CupDataType.CommandPowerOffResp;
            break;
        case 0x04:
            type = CupDataType.CommandEnergyLow;
            break;
        default:
            break;
        }
        return type;
    }
    
    /**
     * Any length other than 13 gives an empty list. Otherwise bytes 4 to 7 and bytes 8 to 11 each
     * become an 8-character hex ID.
     */
    public static List<String> parseIDList(byte[] data) {
        List<String> list = new ArrayList<String>();
        
        if (data.length != 13) {
            return list;
        }
        
        String selfID = bytesToHex(Arrays.copyOfRange(data, 4, 8));
        String remoteID = bytesToHex(Arrays.copyOfRange(data, 8, 12));
        
        list.add(selfID);
        list.add(remoteID);
        
        return list;
    }
}
