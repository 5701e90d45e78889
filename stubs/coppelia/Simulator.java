package coppelia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the robot simulator running the small robotic cell: the server that the remoteApi
 * replacement talks to, on this machine's ports 19997 (the continuous service) and 20000. It holds
 * string signals by name for all clients, and answers each of the cell's command signals by
 * setting its reply signal to "Done". Runs until stopped.
 */
public class Simulator
{
	private static final int[] PORTS = {19997, 20000};
	private static final Map<String, String> signals = new HashMap<>();
	private static boolean started;

	public static void main(String[] args) throws IOException
	{
		for (int port : PORTS)
		{
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			new Thread(() -> accept(server, port)).start();
		}
		System.out.println("Simulator listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ", ports 19997 and 20000");
	}

	private static void accept(ServerSocket server, int port)
	{
		try
		{
			while (true)
			{
				Socket client = server.accept();
				System.out.println("Client connected on port " + port);
				new Thread(() -> serve(client)).start();
			}
		}
		catch (IOException e)
		{
			System.err.println("Stopped listening on port " + port + ": " + e.getMessage());
		}
	}

	/** Answers one client's requests until it closes its connection. */
	private static void serve(Socket client)
	{
		try (client)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			while (true)
			{
				String reply = handle(in.readUTF(), in.readUTF(), in.readUTF());
				out.writeInt(reply == null ? 1 : 0);
				out.writeUTF(reply == null ? "" : reply);
				out.flush();
			}
		}
		catch (IOException e)
		{
			// the client has gone
		}
	}

	/** Does one request; returns the value to send back, or null when it could not be done. */
	private static synchronized String handle(String operation, String signalName, String value)
	{
		switch (operation)
		{
		case remoteApi.START:
			if (!started)
				System.out.println("Simulation started");
			started = true;
			return "";
		case remoteApi.SET:
			signals.put(signalName, value);
			runCell(signalName, value);
			return "";
		case remoteApi.GET:
			return signals.get(signalName);
		case remoteApi.CLEAR:
			return signals.remove(signalName);
		default:
			return null;
		}
	}

	/** The cell does a command signal's work and sets its reply signal to "Done"; other signals are only stored. */
	private static void runCell(String signalName, String value)
	{
		String reply;
		if (signalName.equals("newProduct") || signalName.equals("removeProduct"))
			reply = signalName + "Reply";
		else if (signalName.equals("Command") && value.matches("MoveFrom(AToB|BToC|CToD|DToE|EToF|FToA)")
				|| signalName.equals("Robot") && value.matches("Brush(Up|Down)"))
			reply = signalName + value + "Reply";
		else
			return;
		System.out.println("Cell: " + signalName + " " + value + " done, " + reply + " set to Done");
		signals.put(reply, "Done");
	}
}
