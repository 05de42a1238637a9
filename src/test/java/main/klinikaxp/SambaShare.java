package main.klinikaxp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * Debian's smbd serving stubs/samba/Media as the share "Media" on a free loopback port, with
 * stubs/samba/smb.conf filled in and all its state in a temp dir. Guests may read it; the user
 * running it is also a Samba user with the password PASS.
 */
public class SambaShare {
	public static final String PASS = "sekret";
	public static final String USER = System.getProperty("user.name");
	public final int port;
	private final Path dir;
	private final Process smbd;

	public SambaShare() throws Exception {
		dir = Files.createTempDirectory("smbd");
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String conf = Files.readString(Path.of("stubs/samba/smb.conf")).replace("@DIR@", dir.toString())
				.replace("@PORT@", "" + port).replace("@USER@", USER)
				.replace("@SHARE@", Path.of("stubs/samba/Media").toAbsolutePath().toString());
		String c = Files.writeString(dir.resolve("smb.conf"), conf).toString();
		File out = dir.resolve("out").toFile();
		Process p = new ProcessBuilder("smbpasswd", "-c", c, "-a", "-s", USER).redirectErrorStream(true).redirectOutput(out).start();
		p.getOutputStream().write((PASS + "\n" + PASS + "\n").getBytes());
		p.getOutputStream().close();
		p.waitFor();
		// Without --no-process-group: smbd signals its whole process group as it stops, which would be the JVM's
		smbd = new ProcessBuilder("smbd", "--foreground", "-s", c, "-l", dir.toString())
				.redirectErrorStream(true).redirectOutput(out).start();
		for (long end = System.currentTimeMillis() + 15000;; Thread.sleep(50))
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				break;
			} catch (IOException e) {
				if (!smbd.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("smbd did not start: " + Files.readString(out.toPath()));
			}
	}

	/** The host as the app's SMB settings take it. */
	public String host() {
		return "127.0.0.1:" + port;
	}

	public static byte[] image(String name) throws IOException {
		return Files.readAllBytes(Path.of("stubs/samba/Media", name));
	}

	public void stop() throws Exception {
		smbd.destroy();
		smbd.waitFor();
		try (var files = Files.walk(dir)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}
}
