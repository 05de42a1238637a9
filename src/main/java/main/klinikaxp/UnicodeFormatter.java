package main.klinikaxp;

public class UnicodeFormatter {

	// Dwie cyfry szesnastkowe, np. 0x2C daje "2C", -1 daje "FF".
	static String byteToHex(byte b) {
		return String.format("%02X", b & 0xff);
	}
}
