package com.velsanix.ecup.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.velsanix.ecup.ble.CupDataParser.CupDataType;
import com.velsanix.ecup.log.LogTrace;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * XCup设备的蓝牙服务
 *
 */
public class CupService extends Service {
    private final static String TAG = CupService.class.getSimpleName();
    
    public enum ConnectionState {
        STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED,
    }

    /**
     * Created on the thread that builds the service, so delayed GATT writes and teardown run on
     * that thread's looper.
     */
    private Handler mHandler=new Handler();
    
    private BluetoothAdapter mBluetoothAdapter;
    
    private String mBluetoothDeviceAddress;
    private ConnectionState mConnectionState;
    
    private final IBinder mBinder = new LocalBinder();
    
    private BluetoothGatt mBluetoothGatt = null;

    private BluetoothGattCharacteristic mCharacteristic;

    private Timer myTimer;

    /**
     * Only set in onCreate, so it is null until the service has been created.
     */
    private CupCallbackImpl cupCallback;

    /**
     * Counts failed connection checks for the retry timer. It is reset only when it reaches 5.
     */
    private int count;
    
    public CupCallbackImpl getCupCallBack()
    {
    	return cupCallback;
    }
    
    private final static UUID UUID_SERVICE = UUID
            .fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_GATT_RX_TX = UUID
            .fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_CLIENT_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public CupService getService() {
            return CupService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogTrace.i(TAG, "onBind", "+++++++++++++++++");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTrace.i(TAG, "onUnbind", "+++++++++++++++++");
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. Here close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        LogTrace.i(TAG, "onCreate", "+++++++++++++++++");

        initialize();
        
        // 配置蓝牙回调函数实例化
        cupCallback=new CupCallbackImpl(this);
    }

    @Override
    public void onDestroy() {
        LogTrace.i(TAG, "onDestroy", "+++++++++++++++++");
        disconnect();
        super.onDestroy();
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     * 
     * @return Return true if the initialization is successful.
     */
    private boolean initialize() {
        Log.i(TAG, "BlueTooth Service create");
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // This only launches the system enable prompt and does not wait for it. initialize still
        // returns true while Bluetooth is off.
        if (!mBluetoothAdapter.isEnabled()) {
        	Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);  
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }

        return true;
    }
    
    /**
     * Connect to a cup hosted on the GATT server.
     * 
     * @param address
     *            The MAC address of the device to connect to.
     * @return Return true if an existing connection was resumed. The
     *         connection result is reported asynchronously through the
     *         {@code CupCallback}.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null) {
            initialize();
        }
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Accepts a bare 12-hex-digit address and adds colons, because getRemoteDevice requires
        // the colon form.
        final String macAddress = convertMacAddress(address);

        Log.i(TAG, "connecting to " + address);

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && macAddress.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // Reuses the cached GATT for the same address. If the reconnect request fails, a new
            // autoConnect GATT is opened, but false is returned and no timeout timer is started.
            if (mBluetoothGatt.connect()) {
                mConnectionState = ConnectionState.STATE_CONNECTING;
                return true;
            } else {
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
                mBluetoothGatt = device.connectGatt(this, true, mGattCallback);
                mBluetoothDeviceAddress = macAddress;
                return false;
            }
        }

        // When switching cups, the old cup is powered off first, then its link is dropped and
        // released after 100 ms; the GATT opened below for the new cup is kept.
        if (mBluetoothDeviceAddress != null && !macAddress.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            // Disconnect the cup before new connection.
            byte[] data = CupDataParser.generatePowerOffData();
            if (mCharacteristic != null) {
                mCharacteristic.setValue(data);
                mBluetoothGatt.writeCharacteristic(mCharacteristic);
            }
            final BluetoothGatt oldGatt = mBluetoothGatt;
            mCharacteristic = null;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    oldGatt.disconnect();
                    oldGatt.close();
                }
            }, 100);
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            cupCallback.onCupNotFounded(macAddress);
            return false;
        }
        // With autoConnect set to true, Android keeps trying in the background, so the timer below
        // supplies the give-up point.
        mBluetoothGatt = device.connectGatt(this, true, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = macAddress;
        mConnectionState = ConnectionState.STATE_CONNECTING;

        // Give up after five unsuccessful checks and report the failure.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isConnected()) {
                    count++;
                    if(count==5) {
                        count=0;
                        close();
                        // cancel() here stops this TimerTask only. The Timer's thread is not
                        // cancelled.
                        cancel();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myTimer=null;
                                System.out.println("myTimer的值为"+String.valueOf(myTimer));
                                cupCallback.onCupConnectFailed(macAddress);
                            }
                        }, 100);
                    }
                } else {
                    cancel();
                    myTimer = null;
                }

            }
        }, 4000, 8000);

        return false;
    }

    public boolean changeLight(String color, byte light, byte brightness, byte speed) {
        if (mBluetoothGatt == null || mBluetoothGatt == null) {
            return false;
        }
        byte[] data = CupDataParser.generateLightData(color, light, brightness, speed);
        if (mCharacteristic != null) {
            mCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
        }
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code CupCallback}.
     */
    public void disconnect() {
        // This returns early while a connection is still pending, because mCharacteristic is set
        // only after service discovery.
        if (mBluetoothAdapter == null || mBluetoothGatt == null || mCharacteristic == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Disconnect the cup.
        byte[] data = CupDataParser.generatePowerOffData();
        if (mCharacteristic != null) {
            mCharacteristic.setValue(data);
            // The power-off write is issued three times in a row. Android allows one outstanding
            // GATT write, so the later calls may be rejected while the first is in flight.
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
        }
        // The delay gives the power-off command 500 ms to reach the cup before the link drops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
                mBluetoothAdapter = null;
                mBluetoothGatt = null;
                mCharacteristic = null;
            }
        }, 500);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    private void close() {
        // After close(), no onConnectionStateChange callback arrives, so mConnectionState keeps
        // its last value.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt.disconnect();
            mBluetoothGatt = null;
        }
    }
    
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The link of a cup left for another one (see connect) is only released: it is not the
            // cup in use, and its disconnection is not that cup's.
            if (!gatt.getDevice().getAddress().equals(mBluetoothDeviceAddress)) {
                gatt.close();
                return;
            }
            // The characteristic is cleared on every state change, so writes stop until service
            // discovery finds it again. STATE_CONNECTED here still means "connecting"; the state
            // becomes connected only in onServicesDiscovered. A link that drops releases its GATT.
            mCharacteristic = null;
            System.out.println("新的状态 new state=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = ConnectionState.STATE_CONNECTING;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = ConnectionState.STATE_DISCONNECTED;
                mBluetoothGatt = null;
                mCharacteristic = null;
                gatt.close();
                cupCallback.onCupDisconnected(mBluetoothDeviceAddress);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            final BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (service != null) {
                final BluetoothGattCharacteristic characteristic = service
                        .getCharacteristic(UUID_GATT_RX_TX);
                if (characteristic != null) {
                    // Connection counts as established only once the fff0 service and its fff1
                    // characteristic exist. Notifications are enabled here and in the cup, through
                    // its client configuration descriptor.
                    mConnectionState = ConnectionState.STATE_CONNECTED;
                    mBluetoothGatt = gatt;
                    mCharacteristic = characteristic;
                    gatt.setCharacteristicNotification(characteristic, true);
                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    final byte[] data = CupDataParser.generatePowerOnData();
                    characteristic.setValue(data);
                    gatt.writeCharacteristic(characteristic);

                    // 提交更新连接状态
                    cupCallback.onCupConnectSuccess(mBluetoothDeviceAddress);
                    // 延迟发送控制命令确保控制成功
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCharacteristic != null) {
                                mCharacteristic.setValue(data);
                                mBluetoothGatt.writeCharacteristic(mCharacteristic);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCharacteristic != null) {
                                            mCharacteristic.setValue(data);
                                            mBluetoothGatt.writeCharacteristic(mCharacteristic);
                                        }
                                    }
                                }, 100);
                            }
                        }
                    }, 50);
                }
            }
            // A missing service or characteristic, or a failed discovery, is reported as a connect
            // failure.
            if (mConnectionState != ConnectionState.STATE_CONNECTED) {
                cupCallback.onCupConnectFailed(mBluetoothDeviceAddress);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            String dataString = CupDataParser.bytesToHex(data);
            Log.i(TAG, "Write " + dataString + " result " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            String dataString = CupDataParser.bytesToHex(data);
            Log.i(TAG, "Received " + dataString);

            CupDataType type = CupDataParser.parseCommandType(data);
            switch (type) {
            case CommandClink: {
                // Each clink is acknowledged with command 0x13 before the IDs are parsed, so
                // malformed clinks are acknowledged too.
                byte[] responseData = CupDataParser.generateClinkedResponseData();
                characteristic.setValue(responseData);
                gatt.writeCharacteristic(characteristic);
                List<String> idList = CupDataParser.parseIDList(data);
                if (idList.size() == 2) {
                    cupCallback.onCupClinked(idList.get(0), idList.get(1),
                            Calendar.getInstance().getTime());
                }
                break;
            }
            case CommandEnergyLow:
                cupCallback.onCupBatteryLow(mBluetoothDeviceAddress);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Check whether the Cup is connected.
     * 
     * @return True if connected.
     */
    public boolean isConnected() {
        return (mConnectionState == ConnectionState.STATE_CONNECTED);
    }

    /**
     * Convert mac address without ":" to with ":" seperated format.
     */
    private String convertMacAddress(String macAddress) {

        // A null address becomes "". A colon-free odd-length string throws
        // StringIndexOutOfBoundsException on its last pair.
        if (macAddress == null) {
            macAddress = "";
        } else if (macAddress.contains(":")) {
            // return with original format.
        } else {
            // convert the format.
            macAddress = macAddress.toUpperCase();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < macAddress.length(); i = i + 2) {
                sb.append(macAddress.charAt(i));
                sb.append(macAddress.charAt(i + 1));
                if (i + 2 < macAddress.length()) {
                    sb.append(":");
                }
            }
            macAddress = sb.toString();
        }
        return macAddress;
    }
}
