package com.velsanix.ecup.ble;

import java.util.Date;

/**
 * Handle Bluetooth LE Cup response callback.
 *
 */
public interface CupCallback {
    /**
     * Callback indicating no Bluetooth.
     */
    public void onBleDisabled();
    
    /**
     * Callback indicating a cup has been discovered.
     * 
     * @param macAddress
     * @param rssi
     */
    public void onCupDiscovered(String macAddress, int rssi);

    /**
     * Callback indicating a cup has been not found.
     * 
     * @param macAddress
     */
    public void onCupNotFounded(String macAddress);
    
    /**
     * Callback indicating a cup has been connected.
     * 
     * @param macAddress
     */
    public void onCupConnectSuccess(String macAddress);
    
    /**
     * Callback indicating a cup has been connection failed.
     * 
     * @param macAddress
     */
    public void onCupConnectFailed(String macAddress);
    
    /**
     * Callback indicating a cup has been disconnected.
     * 
     * @param macAddress
     */
    public void onCupDisconnected(String macAddress);
    
    /**
     * Callback indicating a cup has low battery.
     * 
     * @param macAddress
     */
    public void onCupBatteryLow(String macAddress);

    /**
     * Callback indicating two cups have been clinked.
     * 
     * @param clinkedTime
     */
    public void onCupClinked(String selfID, String otherID, Date clinkedTime);
}
