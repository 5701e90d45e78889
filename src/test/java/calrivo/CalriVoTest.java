/*
 * Tests CalriVo's connection, signal and main routines against a separate simulator process
 * started from target/classes. Results are checked through CalriVo's return values and fields, and
 * through lines the simulator prints. Each test starts its own simulator and the @After method
 * ends it, so every test begins with an empty signal store.
 */
package calrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Test;

import coppelia.CharWA;

/**
 * Runs CalriVo against the stand-in simulator, started as a user would start it.
 */
public class CalriVoTest
{
	private Process simulator;
	private BufferedReader simulatorOutput;

	private void startSimulator() throws IOException
	{
		// Runs the same Java installation as the tests, on the compiled classes.
		simulator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "coppelia.Simulator").start();
		simulatorOutput = new BufferedReader(new InputStreamReader(simulator.getInputStream()));
		// The simulator prints this line only after both ports are bound, so reading it makes sure
		// connections can succeed.
		assertTrue(simulatorOutput.readLine().startsWith("Simulator listening"));
	}

	/** Reads the simulator's output up to the line that holds the text. */
	private void simulatorPrints(String text) throws IOException
	{
		String line;
		// readLine blocks, so if the text never appears, the loop ends only when the simulator's
		// output closes or the test timeout fires.
		while ((line = simulatorOutput.readLine()) != null)
			if (line.contains(text))
				return;
		throw new AssertionError("the simulator never printed " + text);
	}

	@After
	public void stopSimulator() throws InterruptedException
	{
		if (simulator != null)
		{
			simulator.destroy();
			// Waiting for the process to exit lets the next test's simulator bind the same ports.
			simulator.waitFor();
		}
	}

	@Test(timeout = 30000)
	public void mainRunsTheWholeTrip() throws IOException
	{
		startSimulator();
		CalriVo.main(new String[0]);
		assertNotEquals(-1, CalriVo.clientID);
		simulatorPrints("removeProductReply set to Done");
	}

	@Test(timeout = 30000)
	public void connectsOnEitherPortAndFailsWithNoServer() throws IOException
	{
		// No simulator is running yet, so the connection fails and clientID is left at -1.
		assertFalse(CalriVo.initializeConnection(true));
		assertEquals(-1, CalriVo.clientID);

		startSimulator();
		assertTrue(CalriVo.initializeConnection(true));
		simulatorPrints("port 19997");
		simulatorPrints("Simulation started");
		assertTrue(CalriVo.initializeConnection(false));
		simulatorPrints("port 20000");
		CalriVo.closeAllConnections();
	}

	@Test(timeout = 30000)
	public void waitsForTheReplyAndClearsIt() throws IOException
	{
		startSimulator();
		CalriVo.initializeConnection(false);
		CalriVo.sendSignal(CalriVo.vrep, CalriVo.clientID, CalriVo.COMMAND_TRANSPORT, CalriVo.COMMAND_TRANSPORT_BC);
		assertEquals("Done", CalriVo.waitForSignal(CalriVo.vrep, CalriVo.clientID, CalriVo.REPLY_TRANSPORT_BC));
		// Once waitForSignal has returned, the reply is no longer held, so reading it again gives
		// a non-zero result.
		assertNotEquals(0, CalriVo.vrep.simxGetStringSignal(CalriVo.clientID, CalriVo.REPLY_TRANSPORT_BC, new CharWA(""), CalriVo.vrep.simx_opmode_oneshot));

		CalriVo.sendSignal(CalriVo.vrep, CalriVo.clientID, "status", "DONE");
		assertEquals("DONE", CalriVo.waitForSignal(CalriVo.vrep, CalriVo.clientID, "status"));
		CalriVo.closeAllConnections();
	}

	@Test(timeout = 30000)
	public void sendFailsOnAClosedClient() throws IOException
	{
		startSimulator();
		CalriVo.initializeConnection(false);
		int closedClientID = CalriVo.clientID;
		CalriVo.closeAllConnections();
		// The closed id no longer reaches the simulator, so sending a command through it fails.
		assertNotEquals(0, CalriVo.sendSignal(CalriVo.vrep, closedClientID, CalriVo.COMMAND_ROBOT, CalriVo.COMMAND_ROBOT_BRUSHUP));
	}
}
