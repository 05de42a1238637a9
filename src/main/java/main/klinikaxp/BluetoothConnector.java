/*
 * Lets an activity pick one of the adapter's bonded Bluetooth devices, connect an RFCOMM socket to
 * it away from the UI thread, and log each text line the device sends. searchForDevices is the
 * entry point: it asks the system to enable Bluetooth, tells the user no devices are bonded, or
 * shows a picker whose click handler leads to openSocket. openSocket shows a cancellable progress
 * dialog and starts a ConnectRunnable thread. On success that thread hands the socket to an
 * InputReader thread, then dismisses the dialog through runOnUiThread. All dialogs are built on
 * mOwner, so worker threads reach the UI only through runOnUiThread.
 */
package main.klinikaxp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnector
{
  /**
   * Request code sent with the enable-Bluetooth intent, so the result comes back to the owning
   * activity under this code.
   */
  private final static int REQUEST_ENABLE_BT = 2;
  private final static String logTag = "BluetoothTest";

  /**
   * Null when the device has no Bluetooth adapter, in which case searchForDevices returns at once.
   */
  private BluetoothAdapter bluetoothAdapter;
  private Activity mOwner = null;
  private UUID applicationUUID = UUID
      .fromString("00001101-0000-1000-8000-00805F9B34FB");

  public BluetoothConnector(Activity owner)
  {
    this.mOwner = owner;

    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter != null) bluetoothAdapter.getAddress();
    if (bluetoothAdapter == null)
    {
      Log.d(logTag, "Could not get bluetooth adapter");
    }
  }

  /**
   * When Bluetooth is off, this only starts the enable request and does not continue; it must be
   * called again once the user has turned Bluetooth on.
   */
  public void searchForDevices()
  {
    if (bluetoothAdapter == null) return;
    if (bluetoothAdapter.isEnabled())
    {
      // Only already bonded devices are offered; no discovery scan is run, so an empty set leads
      // to the informational dialog instead of the picker.
      Set<BluetoothDevice> devicesAvailable = bluetoothAdapter.getBondedDevices();
      if (devicesAvailable.isEmpty())
      {
        informUserNoDevicesPaired();
      }
      else
      {
        askUserToPickDeviceToUse(devicesAvailable);
      }

    }
    else
    {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      mOwner.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
  }

  /**
   * Both the button and a cancel only dismiss the dialog; neither starts any further action.
   */
  private void informUserNoDevicesPaired()
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mOwner);
    
    dialogBuilder.setMessage("Ingen \"Paired\" enheter");
    dialogBuilder.setPositiveButton("Søk", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });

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
   * Builds a dialog, so it has to run on the UI thread; the input reader reaches it through
   * runOnUiThread.
   */
  private void showError(String message)
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mOwner);
    
    dialogBuilder.setMessage("Det oppstod en feil i programmet:\n\n" + message);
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

  private void pairToDevice(BluetoothDevice bluetoothDevice)
  {
    openSocket(bluetoothDevice);
  }

  /**
   * The runnable is created before the dialog is set up because the cancel listener captures it.
   * Cancelling closes the socket, which makes a blocking connect on the worker thread fail with an
   * IOException and take the close-and-dismiss path.
   */
  private void openSocket(BluetoothDevice bluetoothDevice)
  {
    try
    {
      ProgressDialog dialog = new ProgressDialog(mOwner);
      ConnectRunnable connector = new ConnectRunnable(bluetoothDevice, dialog);
      dialog.setTitle("Kobler til");
      dialog.setMessage("Koblier til " + bluetoothDevice.getName()
          + " : " + bluetoothDevice.getAddress());
      dialog.setIndeterminate(true);
      dialog.setCancelable(true);
      dialog.setOnCancelListener(
          new DialogInterface.OnCancelListener()
          {
            @Override
            public void onCancel(DialogInterface dialog)
            {
              connector.cancel();
            }
          });
      dialog.show();
      // Connecting happens on its own thread because socket.connect blocks until it succeeds or
      // fails.
      new Thread(connector).start();
    }
    catch (Exception e)
    {
      // Only failures while building the dialog or starting the thread reach the user here;
      // failures inside the connect thread are just logged there.
      Log.d(logTag, "Could not open bluetooth socket", e);
      showError("Kunne ikke åpne socket grunnet feil: " + e.getMessage());
    }
  }

  private void closeSocket(BluetoothSocket openSocket)
  {
    try
    {
      openSocket.close();
    }
    catch (IOException ex)
    {
      Log.d(logTag, "Could not close exisiting socket", ex);
    }
  }

  /**
   * Owns the socket for one connection attempt: the constructor creates it, run connects it and
   * hands it on, and cancel closes it from the UI thread.
   */
  private class ConnectRunnable implements Runnable
  {
    private BluetoothSocket socket;
    private ProgressDialog dialog;

    public ConnectRunnable(BluetoothDevice device, ProgressDialog dialog)
    {
      this.dialog = dialog;

      try
      {
        // The socket comes from a createRfcommSocket(int) method looked up by reflection and
        // called with channel 1. If any reflective step throws, the exception is only printed and
        // socket remains null.
        Method createMethod = device.getClass().getMethod("createRfcommSocket",
            new Class[] { int.class });

        try
        {
          socket = (BluetoothSocket) createMethod.invoke(device, 1);
        }
        catch (InvocationTargetException e)
        {
          e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
          e.printStackTrace();
        }
      }
      catch (NoSuchMethodException e)
      {
        e.printStackTrace();
      }
    }

    @TargetApi(14)
    @Override
    public void run()
    {
      try
      {
        // Discovery is cancelled before connecting because an ongoing discovery slows down a
        // connection attempt.
        bluetoothAdapter.cancelDiscovery();
        // isConnected needs API level 14, which is what the TargetApi annotation on run covers.
        if (!socket.isConnected())
        {
          socket.connect();
        }
      }
      catch (IOException connectException)
      {
        // On failure the socket is closed and the dialog dismissed; no reader is started and the
        // user sees no error message.
        Log.d(logTag, "Could not connect to socket", connectException);
        closeSocket(socket);
        dismissDialog(dialog);
        return;
      }
      // Reached only after a successful connect; the socket now belongs to the reader thread,
      // which closes it when its loop ends.
      startListeningForInput(socket);
      dismissDialog(dialog);
    }

    public void cancel()
    {
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
        Log.d(logTag, "Canceled connection", e);
      }
    }
  }

  private void startListeningForInput(BluetoothSocket socket)
  {
    Thread inputListener = new Thread(new InputReader(socket));
    inputListener.start();
  }

  /**
   * Reads UTF-8 text lines until the stream ends or a read fails. Its finally block closes the
   * socket, so the connection lasts exactly as long as this loop.
   */
  private class InputReader implements Runnable
  {
    private final BluetoothSocket socket;

    public InputReader(BluetoothSocket socket)
    {
      this.socket = socket;
    }

    @Override
    public void run()
    {
      try
      {
        InputStream input = socket.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        String line;
        // readLine returns null when the remote side closes the stream; the loop then ends
        // quietly. A read failure, such as one caused by a closed socket, goes to the catch and
        // shows a lost-connection dialog.
        while ((line = in.readLine()) != null)
        {
          lineReadFromBluetoothDevice(line);
        }
      }
      catch (IOException ex)
      {
        final String message = "Mistet forbindelsen: " + ex.getMessage();
        // showError builds a dialog, so it is posted to the UI thread rather than called from this
        // reader thread.
        mOwner.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            showError(message);
          }
        });
      }
      finally
      {
        cancel();
      }
    }

    /**
     * Close errors are ignored because the socket is being discarded anyway.
     */
    public void cancel()
    {
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Posts the dismissal to the UI thread, letting the connect thread dismiss the progress dialog
   * it does not own.
   */
  private void dismissDialog(final Dialog dialog)
  {
    mOwner.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        dialog.dismiss();
      }
    });
  }

  /**
   * Shows each bonded device in a single-choice list inside a cancellable dialog. The adapter
   * takes the devices in the set's iteration order, and getView replaces the default toString text
   * with "name : address". Because super.getView's result is cast, the layout resource must be a
   * TextView.
   */
  private void askUserToPickDeviceToUse(Set<BluetoothDevice> devicesAvailable)
  {
    ListView view = new ListView(mOwner);
    view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    ArrayAdapter<BluetoothDevice> adapter = new ArrayAdapter<BluetoothDevice>(mOwner,
        R.layout.devicesavailabletextview, devicesAvailable.toArray(new BluetoothDevice[devicesAvailable
            .size()]))
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        TextView view = (TextView) super.getView(position, convertView, parent);
        BluetoothDevice bluetoothDevice = getItem(position);
        view.setText(bluetoothDevice.getName() + " : " + bluetoothDevice.getAddress());
        return view;
      }
    };
    view.setAdapter(adapter);
    view.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // The picker dialog is not dismissed here, so it stays open while the connection is made.
        pairToDevice(((BluetoothDevice) view.getItemAtPosition(position)));
      }
    });
    Dialog dialog = new Dialog(mOwner);
    dialog.setContentView(view);
    dialog.setCancelable(true);
    dialog.show();
  }
  
  /**
   * Called on the reader thread, not the UI thread, once for every received line; it only logs the
   * line.
   */
  public void lineReadFromBluetoothDevice(String line)
  {
    Log.d(logTag, "Mottok: " + line);
  }
}
