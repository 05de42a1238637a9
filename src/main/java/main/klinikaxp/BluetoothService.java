/*
 * Buffers byte chunks and sends them to a paired Bluetooth device over an RFCOMM socket. scan
 * either requests Bluetooth or opens DeviceListActivity. The owning activity must forward its
 * onActivityResult here, and a device choice starts connect2BT, which resolves the address, runs
 * PrintBluetooth on another thread and waits for it. PrintBluetooth shows a progress dialog,
 * connects, writes printlist through the Print runnable and, on failure, asks whether to retry.
 * Afterwards connect2BT either finishes the activities and opens KlinikaXPTab or calls
 * QueryFaktura on the owner.
 */
package main.klinikaxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import common.AskAlert;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothService<mHandler> implements Runnable
{
  private ProgressDialog mBluetoothConnectProgressDialog;
  private BluetoothSocket mBluetoothSocket;
  BluetoothAdapter mBluetoothAdapter;
  BluetoothDevice mBluetoothDevice;
  private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private static final int REQUEST_CONNECT_DEVICE = 1;
  private static final int REQUEST_ENABLE_BT = 2;

  private Activity mOwner = null;
  protected static final String TAG = "TAG";
  /**
   * Chunks are written in insertion order, each exactly as added; the list survives a print and is
   * emptied only by Clear or the constructor.
   */
  private ArrayList<byte[]> printlist = new ArrayList<byte[]>();
  private Intent mIntent = null;
  /**
   * Set by scan and read by connect2BT after printing to choose between leaving the screen and
   * calling QueryFaktura.
   */
  private boolean mExitOnEnd = true;
  /**
   * Written by the Print thread and read by the PrintBluetooth thread after join, so a write
   * failure can be turned into a retry.
   */
  private volatile boolean mPrintFailed = false;

  /**
   * When true, the whole list is written a second time over the same connection.
   */
  public boolean TwoCopies = false;

  public BluetoothService(Activity mOwner)
  {
    this.mOwner = mOwner;

    printlist.clear();
  }

  /**
   * Does nothing when there is no adapter. When Bluetooth is off, only the enable request is
   * started; onActivityResult opens the device list after the user agrees.
   */
  public void scan(boolean exitOnEnd)
  {
    mExitOnEnd = exitOnEnd;

    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter != null)
    {
      if (!mBluetoothAdapter.isEnabled())
      {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mOwner.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      }
      else
      {
        ListPairedDevices();
        Intent connectIntent = new Intent(mOwner, DeviceListActivity.class);
        mOwner.startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
      }
    }
  }

  public void addPrintLine(byte[] b)
  {
    printlist.add(b);
  }

  public void addLn()
  {
    printlist.add("\n".getBytes());
  }

  public void Clear()
  {
    printlist.clear();
  }

  /**
   * Runs Print on a separate thread but joins it at once, so the caller blocks until every chunk
   * is written. mPrintFailed is reset first so that an earlier failure is not reported again.
   */
  private void PrintText()
  {
    mPrintFailed = false;
    Thread t = new Thread(Print);
    t.start();

    try
    {
      t.join();
    }
    catch (InterruptedException e)
    {
      Log.e("PrintTextThread", e.getMessage());
    }
  }

  /**
   * Turns off the whole Bluetooth adapter, not just this connection.
   */
  public void DisconnectAdapter()
  {
    if (mBluetoothAdapter != null)
      mBluetoothAdapter.disable();
  }

  public void Close()
  {
    try
    {
      if (mBluetoothSocket != null)
      {
        mBluetoothSocket.close();
      }
    }
    catch (Exception e)
    {
      Log.e("Tag", "Exe ", e);
    }
  }

  /**
   * The owning activity has to pass its own results in here; request codes other than the two
   * handled are ignored.
   */
  public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent)
  {
    switch (mRequestCode)
    {
      case REQUEST_CONNECT_DEVICE:
      {
        if (mResultCode == Activity.RESULT_OK)
        {
          // Kept in a field because connect2BT reads the DeviceAddress extra from it on a worker
          // thread.
          mIntent = mDataIntent;
          Thread t = new Thread(connect2BT);
          t.start();
        }
      }
        break;

      case REQUEST_ENABLE_BT:
      {
        if (mResultCode == Activity.RESULT_OK)
        {
          ListPairedDevices();
          Intent connectIntent = new Intent(mOwner, DeviceListActivity.class);
          mOwner.startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
        }
        else
        {
          Toast.makeText(mOwner, "Message", 2000).show();
        }
      }
        break;
    }
  }

  /**
   * Any exception, including a write failure partway through, sets mPrintFailed; bytes already
   * sent stay sent, so a retry resends the whole list from the start.
   */
  private Runnable Print = new Runnable()
  {
    public void run()
    {
      try
      {
        OutputStream os = mBluetoothSocket.getOutputStream();
        int i = 0;
        for (i = 0; i < printlist.size(); i++)
          os.write(printlist.get(i));

        if(TwoCopies)
        {
          for (i = 0; i < printlist.size(); i++)
            os.write(printlist.get(i));
        }
      }
      catch (Exception e)
      {
        mPrintFailed = true;
        Log.e("Main", "Exe ", e);
      }
    }
  };

  private void ListPairedDevices()
  {
    Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
    if (mPairedDevices.size() > 0)
    {
      for (BluetoothDevice mDevice : mPairedDevices)
      {
        Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
      }
    }
  }

  /**
   * Returns true when connecting and printing succeed. On an IOException it closes the socket,
   * dismisses the dialog and asks a yes/no question through AskAlert; yes calls this method again
   * with a new socket, no returns false. Retries repeat for as long as the user answers yes.
   */
  private boolean PrintBluetooth()
  {
    boolean result = true;

    try
    {
      mOwner.runOnUiThread(new Runnable()
      {
        public void run()
        {
          // The dialog field is set later on the UI thread; the dismissals that follow are posted
          // to the UI thread after this one, so they see it once it is set.
          mBluetoothConnectProgressDialog = ProgressDialog.show(mOwner, "Connecting...",
              mBluetoothDevice.getName() + " : " + mBluetoothDevice.getAddress(), true,
              false);
        }
      });

      mBluetoothSocket = InsecureBluetooth.createRfcommSocketToServiceRecord(mBluetoothDevice,
          applicationUUID, true);
      mBluetoothSocket.connect();
      // arg1 0 makes mHandler dismiss the progress dialog once the socket is connected, before any
      // data is written.
      Message msg = new Message();
      msg.arg1 = 0;
      mHandler.sendMessage(msg);

      PrintText();
      // Turns a failure reported by the print thread into an IOException, so connect and write
      // failures share the same retry path.
      if (mPrintFailed)
        throw new IOException("Printing did not complete");
    }
    catch (IOException eConnectException)
    {
      Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
      closeSocket(mBluetoothSocket);
      mOwner.runOnUiThread(new Runnable()
      {
        public void run()
        {
          mBluetoothConnectProgressDialog.dismiss();
        }
      });

      result = new AskAlert(mOwner)
          .showYesNoDialog("Wystąpił błąd w połączeniu z urządzeniem, czy ponowić próbę?") ? PrintBluetooth()
          : false;
    }

    return result;
  }

  /**
   * Runnable entry point that prints once and discards both the result and any exception.
   */
  public void run()
  {
    try
    {
      PrintBluetooth();
    }
    catch (Exception e)
    {
    }
  }

  private void closeSocket(BluetoothSocket nOpenSocket)
  {
    try
    {
      nOpenSocket.close();
      Log.d(TAG, "SocketClosed");
    }
    catch (IOException ex)
    {
      Log.d(TAG, "CouldNotCloseSocket");
    }
  }

  private void showError(String message)
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mOwner);

    dialogBuilder.setMessage("Nie można się połączyć:\n\n" + message);
    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        dialog.dismiss();
      }
    });

    dialogBuilder.show();
  }

  /**
   * arg1 0 dismisses the progress dialog; 1 also shows msg.obj as an error; other values are
   * ignored. Messages run on the looper of the thread that created this service.
   */
  Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.arg1)
      {
        case 0:
          mBluetoothConnectProgressDialog.dismiss();
          break;
        case 1:
          mBluetoothConnectProgressDialog.dismiss();
          showError(msg.obj.toString());
          break;
      }
    }
  };

  /**
   * Runs on its own thread and blocks in join until PrintBluetooth, including every retry, has
   * returned. Its result is not checked, so the next step runs whether printing worked or the user
   * declined to retry.
   */
  private Runnable connect2BT = new Runnable()
  {
    public void run()
    {
      String mDeviceAddress = mIntent.getExtras().getString("DeviceAddress");
      Log.v(TAG, "Coming incoming address " + mDeviceAddress);

      mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);

      Thread mBlutoothConnectThread = new Thread(new Runnable()
      {
        public void run()
        {
          PrintBluetooth();
        }
      });

      mBlutoothConnectThread.start();
      try
      {
        mBlutoothConnectThread.join();
        // The else branch casts mOwner, so without exitOnEnd the owner must be a
        // KlinikaXPSaveNewVisit.
        if (mExitOnEnd)
        {
          // Opens KlinikaXPTab by explicit class name, then finishes both the static new-visit
          // activity and the owner.
          Intent intent2 = new Intent(Intent.ACTION_VIEW);
          intent2.setClassName("main.klinikaxp", KlinikaXPTab.class.getName());
          mOwner.startActivity(intent2);
          
          KlinikaXPSaveNewVisit.mNewVisit.finish();
          mOwner.finish();
        }
        else
        {
          ((KlinikaXPSaveNewVisit) mOwner).QueryFaktura();
        }
      }
      catch (InterruptedException e)
      {
        Log.e("PrintTextOnActivityResult", e.getMessage());
      }
    }
  };

  /**
   * Writes value big-endian into four bytes, prints each byte as hex to standard output and
   * returns the last, least significant one; for example 300 is 00 00 01 2C and gives 0x2C.
   */
  public static byte intToByteArray(int value)
  {
    byte[] b = ByteBuffer.allocate(4).putInt(value).array();

    for (int k = 0; k < b.length; k++)
    {
      System.out.println("Tester  [" + k + "] = " + "0x" + UnicodeFormatter.byteToHex(b[k]));
    }
    return b[3];
  }

  /**
   * Packs the low 16 bits of val big-endian into two bytes; 258 gives {0x01, 0x02} and 65536 gives
   * {0x00, 0x00}. array returns the whole backing array, so flip does not change the result.
   */
  public byte[] sel(int val)
  {
    ByteBuffer buffer = ByteBuffer.allocate(2);
    buffer.putShort((short) val);
    ((Buffer) buffer).flip();
    return buffer.array();
  }
}
