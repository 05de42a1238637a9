package main.klinikaxp;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import jcifs.smb.SmbFile;

/**
 * Kolejka plików z udziału SMB. smbManager.DownloadImages dodaje pliki przez QueueDownload, który
 * zwiększa QueueTop; konstruktor uruchamia wątek, który kopiuje je do PathImg pod ich nazwami i
 * zmniejsza QueueTop po każdym pliku, także nieudanym. Wołający czekają, aż QueueTop spadnie do 0.
 */
public class DownloadService implements Runnable {
	public static String PathImg = "";
	public static volatile int QueueTop = 0;
	public static volatile boolean serviceCancel = false;
	public static Activity mOwner = null;
	private static final LinkedList<String> Queue = new LinkedList<String>();

	public DownloadService() {
		new Thread(this).start();
	}

	public static synchronized void QueueDownload(Activity owner, String smbPath) {
		Queue.add(smbPath);
		QueueTop++;
	}

	private static synchronized String Next() {
		return Queue.poll();
	}

	public void run() {
		SmbFile dir = null;
		String path;
		while (!serviceCancel && (path = Next()) != null) {
			try {
				// Katalog udziału z ustawień smbManager niesie dane logowania dla pełnej ścieżki pliku
				if (dir == null)
					dir = new smbManager(mOwner).getSmbFile();
				SmbFile file = new SmbFile(dir, path);
				try (InputStream in = file.getInputStream(); OutputStream out = new FileOutputStream(PathImg + file.getName())) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (DownloadService.class) {
				QueueTop--;
			}
		}
	}
}
