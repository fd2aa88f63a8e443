package com.velsanix.ecup.ble;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.fragment.TabToastFragment;

import java.util.Date;

/**
 * Handle Bluetooth LE Cup response callback.
 *
 */
public class CupCallbackImpl implements CupCallback {
    /**
     * Every status callback below sends the same action, "com.velsanix.ecup.cupbind", and
     * receivers tell the events apart only by the int extra "flag": 0 connected, 1 connect failed,
     * 2 disconnected, 3 battery low, 5 not found.
     */
    private static final String TAG = CupCallbackImpl.class.getSimpleName();
    private Context mContext;
    public CupCallbackImpl(Context context) {
    	mContext=context;
    }
    
    /**
     * With this constructor mContext stays null, so every callback that broadcasts or records an
     * event will throw a NullPointerException.
     */
    public CupCallbackImpl() {
    
    }
    
    /**
     * Callback indicating no Bluetooth.
     */
    public void onBleDisabled() {
        Log.i(TAG, "Bluetooth disabled.");
    }
    
    /**
     * Callback indicating a cup has been connected.
     * 
     * @param macAddress
     */
    public void onCupConnectSuccess(String macAddress) {
        Log.i(TAG, "Cup " + macAddress + " success connected.");
        
        // Flag 0 tells receivers of the bind action that the connection succeeded.
        Intent intent=new Intent();
        intent.putExtra("flag",0);
        intent.setAction("com.velsanix.ecup.cupbind");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Callback indicating a cup has been connection failed.
     * 
     * @param macAddress
     */
    public void onCupConnectFailed(String macAddress) {
    	System.out.println("连接失败了吗="+macAddress);
        Log.i(TAG, "Cup " + macAddress + " connection failed.");
        // Flag 1 marks a failed connection, sent after the service's retry timer gives up or when
        // the cup lacks the expected GATT service.
        Intent intent=new Intent();
        intent.putExtra("flag",1);
        intent.setAction("com.velsanix.ecup.cupbind");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Callback indicating a cup has been disconnected.
     * 
     * @param macAddress
     */
    public void onCupDisconnected(String macAddress) {
    	   System.out.println("mac address disconect");
        Log.i(TAG, "Cup " + macAddress + " disconnected.");
        // Flag 2 marks a disconnect of the cup at this address.
        Intent intent=new Intent();
        intent.putExtra("flag",2);
        intent.setAction("com.velsanix.ecup.cupbind");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Callback indicating a cup has low battery.
     * 
     * @param macAddress
     */
    public void onCupBatteryLow(String macAddress) {
        Log.i(TAG, "Cup " + macAddress + " battery low.");
        // Flag 3 marks a low-battery report from the cup.
        Intent intent=new Intent();
        intent.putExtra("flag",3);
        intent.setAction("com.velsanix.ecup.cupbind");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Callback indicating two cups have been clinked.
     * 
     * @param clinkedTime
     */
    public void onCupClinked(String selfID, String otherID, Date clinkedTime) {
        Log.i(TAG, selfID + " " + otherID + " clinked.");
        
        // 友盟统计
        MobclickAgent.onEvent(mContext, "CupClink");

        // The clink is forwarded through the application's bound client service. That binder must
        // already be connected when a clink arrives, or this call fails.
        XCupApplication.getInstance().mClientBinder.getService().doubleClinkRequest("/cup/toast/",
                selfID, otherID, TabToastFragment.position);
    }

    /**
     * Callback indicating a cup has been discovered.
     * 
     * @param macAddress
     * @param rssi
     */
    public void onCupDiscovered(String macAddress, int rssi) {
        Log.i(TAG, "Cup " + macAddress + " discovered with signal strength " + rssi);
    }


    /**
     * Callback indicating a cup has not been found.
     * 
     * @param macAddress
     */
    public void onCupNotFounded(String macAddress) {
        Log.i(TAG, "Cup " + macAddress + " not founded.");
        // Flag 5 marks a cup that could not be found. Flag 4 is not sent by this class.
        Intent intent=new Intent();
        intent.putExtra("flag",5);
        intent.setAction("com.velsanix.ecup.cupbind");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
