package coppelia;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replaces the robot simulator's legacy remote API binding (which ships with the simulator, over a
 * native library) with the members this project calls. Each call is a round trip over TCP to the
 * server, the stand-in Simulator beside this file: a request of three UTF strings (operation,
 * signal name, value) and a reply of an int (0 when the server did it) and a UTF string (the value).
 */
public class remoteApi
{
	public static final int simx_opmode_oneshot = 0;

	static final String START = "start", SET = "set", GET = "get", CLEAR = "clear";

	/** Every client that this process opened, through any remoteApi object, by its id. */
	private static final Map<Integer, Socket> clients = new ConcurrentHashMap<>();
	private static final AtomicInteger nextClientID = new AtomicInteger();

	/** Connects to address:port within the timeout; returns the client id, or -1 when nothing answers. */
	public int simxStart(String address, int port, boolean waitUntilConnected, boolean doNotReconnectOnceDisconnected, int timeOutInMs, int commThreadCycleInMs)
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(address, port), timeOutInMs);
		}
		catch (IOException e)
		{
			return -1;
		}
		int clientID = nextClientID.getAndIncrement();
		clients.put(clientID, socket);
		return clientID;
	}

	/** Closes that client, or every client of this process when clientID is -1. */
	public void simxFinish(int clientID)
	{
		if (clientID == -1)
		{
			clients.keySet().forEach(this::simxFinish);
			return;
		}
		Socket socket = clients.remove(clientID);
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
			// closed already
		}
	}

	public int simxStartSimulation(int clientID, int operationMode)
	{
		return call(clientID, START, "", null);
	}

	public int simxSetStringSignal(int clientID, String signalName, CharWA signalValue, int operationMode)
	{
		return call(clientID, SET, signalName, signalValue);
	}

	/** Fills signalValue when the server holds that signal, and leaves it as it was otherwise. */
	public int simxGetStringSignal(int clientID, String signalName, CharWA signalValue, int operationMode)
	{
		return call(clientID, GET, signalName, signalValue);
	}

	public int simxClearStringSignal(int clientID, String signalName, int operationMode)
	{
		return call(clientID, CLEAR, signalName, null);
	}

	/** Sends one request and reads its reply; non-zero when the client is unknown, closed or refused. */
	private static int call(int clientID, String operation, String signalName, CharWA signalValue)
	{
		Socket socket = clients.get(clientID);
		if (socket == null)
			return 1;
		synchronized (socket)
		{
			try
			{
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				out.writeUTF(operation);
				out.writeUTF(signalName);
				out.writeUTF(signalValue == null ? "" : signalValue.getString());
				out.flush();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				int result = in.readInt();
				String value = in.readUTF();
				if (result == 0 && operation.equals(GET))
					signalValue.setValue(value);
				return result;
			}
			catch (IOException e)
			{
				return 1;
			}
		}
	}
}
