/*
 * Wraps the platform's default Bluetooth adapter. getBondedDevices takes the adapter's paired
 * devices and wraps each one in a read-only DeviceInfo view. isBluetoothEnabled reports whether an
 * adapter exists and is switched on. DeviceInfo keeps the device and forwards each getter to it on
 * every call.
 */
package com.cynovio.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BluetoothUtils {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private BluetoothUtils() {
    }

    public static class DeviceInfo {

        private final BluetoothDevice device;

        /**
         * Private, so DeviceInfo instances come only from getBondedDevices.
         */
        private DeviceInfo(@NonNull BluetoothDevice device) {
            this.device = device;
        }

        public String getAddress() {
            return device.getAddress();
        }

        public int getBondState() {
            return device.getBondState();
        }

        public int getDeviceClass() {
            return device.getBluetoothClass().getDeviceClass();
        }

        public int getMajorDeviceClass() {
            return device.getBluetoothClass().getMajorDeviceClass();
        }

        public String getName() {
            return device.getName();
        }

        public ParcelUuid[] getUuids() {
            return device.getUuids();
        }

        public int getType() {
            return device.getType();
        }
    }

    /**
     * Returns null, not an empty set, when the device has no Bluetooth adapter or no bonded
     * devices. Otherwise it returns an unmodifiable set with one DeviceInfo per bonded device.
     */
    public static Set<DeviceInfo> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }

        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (devices == null || devices.isEmpty()) {
            return null;
        }

        Set<DeviceInfo> deviceInfoSet = new HashSet<>();
        for (BluetoothDevice device : devices) {
            deviceInfoSet.add(new DeviceInfo(device));
        }

        return Collections.unmodifiableSet(deviceInfoSet);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
