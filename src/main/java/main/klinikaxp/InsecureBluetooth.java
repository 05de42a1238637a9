package main.klinikaxp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class InsecureBluetooth {

	/**
	 * Niepołączone gniazdo RFCOMM bez uwierzytelniania (drukarki bez PIN-u). Android sam szyfruje
	 * łącze, gdy urządzenie to obsługuje, więc encrypt nic nie zmienia.
	 */
	static BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid, boolean encrypt) throws IOException {
		return device.createInsecureRfcommSocketToServiceRecord(uuid);
	}
}
