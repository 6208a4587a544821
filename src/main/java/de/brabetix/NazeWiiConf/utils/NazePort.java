/*
 * Opens a serial port through jSerialComm at 115200 baud and gives line-wise text reads and raw
 * byte writes. Every failure to name or open the port surfaces as an IOException carrying the
 * name. getPortNames lists the ports present at the moment of the call.
 */
package de.brabetix.NazeWiiConf.utils;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The board's serial port, opened by name at 115200 baud.
 */
public class NazePort {

	private SerialPort port;
	private BufferedReader reader;

	public NazePort(String name) throws IOException {
		try {
			port = SerialPort.getCommPort(name);
		} catch (SerialPortInvalidPortException e) {
			// Wrapped so callers handle one exception type; the tests show that both an empty name
			// and a path that does not exist end in an IOException.
			throw new IOException(name, e);
		}
		port.setBaudRate(115200);
		// a read waits for the first byte, however long that takes
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
		if (!port.openPort()) {
			throw new IOException(name);
		}
		// InputStreamReader without a charset decodes with the platform default.
		reader = new BufferedReader(new InputStreamReader(port.getInputStream()));
	}

	public static Vector<String> getPortNames() {
		Vector<String> names = new Vector<String>();
		for (SerialPort port : SerialPort.getCommPorts()) {
			// The system path, for example /dev/ttyUSB0 on Linux, which the constructor accepts
			// back.
			names.add(port.getSystemPortPath());
		}
		return names;
	}

	public String readLine() throws IOException {
		return reader.readLine();
	}

	public void write(byte[] data) throws IOException {
		port.getOutputStream().write(data);
	}

}
