/*
 * Opens an RFCOMM socket to one Bluetooth device using Main.SPP_UUID, then reports whether connect
 * succeeded to a handler on the activity's main looper. The device and socket are stored in fields
 * of the Main activity, which the handler then reads. On success the handler starts a
 * BluetoothReaderThread over that socket. On failure it closes the activity's connections and
 * calls startPrinterConnection again, so each failed attempt leads to a new one.
 */
package app.workshop;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

public class BluetoothConnectTask implements Runnable {
  public final Main activity;
  public final String deviceAddress;

  public BluetoothConnectTask(Main activity, String deviceAddress) {
    this.activity = activity;
    this.deviceAddress = deviceAddress;
  }

  @Override
  public void run() {
    Handler handler = new Handler(activity.mainLooper) {
      @Override
      public void handleMessage(Message message) {
        BluetoothAdapter adapter = activity.bluetoothAdapter;

        if (adapter != null && adapter.isEnabled() &&
          activity.bluetoothSocket != null && message.getData().getBoolean("x0leQ", false) &&
          message.getData().getBoolean("x0leQ", false)) {

          activity.connectionThread = new BluetoothReaderThread(activity.context, activity.prefs, activity.dateFormatter,
            activity.idGenerator, activity.currencyFormatter, activity.messageSender, activity.database,
            activity.recordCountModel, activity.bluetoothSocket, activity.printRecord, activity.autoPrint);

          BluetoothReaderThread thread = activity.connectionThread;

          if (!thread.isAlive()) {
            thread.running = true;
            thread.start();
          }
        } else {
          activity.closeConnections();
          activity.startPrinterConnection(activity.printRecord, activity.previewDialog, activity.autoPrint);
        }
      }
    };

    boolean bluetoothSocketConnected = false;

    if (activity.bluetoothAdapter != null) {
      activity.bluetoothDevice = activity.bluetoothAdapter.getRemoteDevice(deviceAddress);

      // Discovery is cancelled first because an ongoing device scan slows down or disrupts a
      // connection attempt.
      if (activity.bluetoothAdapter.isDiscovering()) {
        activity.bluetoothAdapter.cancelDiscovery();
      }

      try {
        activity.bluetoothSocket = activity.bluetoothDevice.createRfcommSocketToServiceRecord(Main.SPP_UUID);
        // connect blocks until it succeeds or throws; any exception leaves the flag false, so the
        // handler takes the failure path.
        activity.bluetoothSocket.connect();
        bluetoothSocketConnected = true;
      } catch (Exception ignore) {
      }
    }

    Message message = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putBoolean("x0leQ", bluetoothSocketConnected);
    message.setData(bundle);
    handler.sendMessage(message);
  }
}
