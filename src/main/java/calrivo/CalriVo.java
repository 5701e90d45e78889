package calrivo;

import coppelia.CharWA;
import coppelia.remoteApi;

/**
 * A basic API structure used to interact with the Small Robotic Cell Integration.
 */
public class CalriVo
{
	
	/** Command sent to the s-robotic cell to add a new product into the process.*/
	public static final String COMMAND_PRODUCT_ENTRY = "newProduct";
	/** Command sent to the s-robotic cell to remove a product from the process. **/
	public static final String COMMAND_PRODUCT_EXIT = "removeProduct";
	/** Reply signal received from the s-robotic cell when adding a new product using the command signal.*/
	public static final String REPLY_PRODUCT_ENTRY = COMMAND_PRODUCT_ENTRY+"Reply";
	/**Reply signal received from the s-robotic cell when removing a product from the process. */
	public static final String REPLY_PRODUCT_EXIT = COMMAND_PRODUCT_EXIT+"Reply";
	
	/**Command sent to the s-robotic cell for a product transportation between areas.*/
	public static final String COMMAND_TRANSPORT = "Command";
	/**Command sent to transport from area A to B.*/
	public static final String COMMAND_TRANSPORT_AB = "MoveFromAToB";
	/**Command sent to transport from area B to C.*/
	public static final String COMMAND_TRANSPORT_BC = "MoveFromBToC";
	/**Command sent to transport from area C to D.*/
	public static final String COMMAND_TRANSPORT_CD = "MoveFromCToD";
	/**Command sent to transport from area D to E.*/
	public static final String COMMAND_TRANSPORT_DE = "MoveFromDToE";
	/**Command sent to transport from area E to F.*/
	public static final String COMMAND_TRANSPORT_EF = "MoveFromEToF";
	/**Command sent to transport from area F to A.*/
	public static final String COMMAND_TRANSPORT_FA = "MoveFromFToA";
	
	/**Command sent to the robot.*/
	public static final String COMMAND_ROBOT = "Robot";
	/**Command sent to the robot to raise the brush. */
	public static final String COMMAND_ROBOT_BRUSHUP = "BrushUp";
	/**Command sent to the robot to lower the brush. */
	public static final String COMMAND_ROBOT_BRUSHDOWN = "BrushDown";
	
	/**Reply signals received after a command has finished execution or has succeeded.*/
	public static final String REPLY_TRANSPORT_AB = COMMAND_TRANSPORT+COMMAND_TRANSPORT_AB+"Reply";
	/**
	 * Reply names join the signal name, the value and "Reply", so this one is
	 * "CommandMoveFromBToCReply".
	 */
	public static final String REPLY_TRANSPORT_BC = COMMAND_TRANSPORT+COMMAND_TRANSPORT_BC+"Reply";
	public static final String REPLY_TRANSPORT_CD = COMMAND_TRANSPORT+COMMAND_TRANSPORT_CD+"Reply";
	public static final String REPLY_TRANSPORT_DE = COMMAND_TRANSPORT+COMMAND_TRANSPORT_DE+"Reply";
	public static final String REPLY_TRANSPORT_EF = COMMAND_TRANSPORT+COMMAND_TRANSPORT_EF+"Reply";
	public static final String REPLY_TRANSPORT_FA = COMMAND_TRANSPORT+COMMAND_TRANSPORT_FA+"Reply";
	/**
	 * The robot reply follows the same pattern, giving "RobotBrushUpReply".
	 */
	public static final String REPLY_ROBOT_BRUSHUP = COMMAND_ROBOT+COMMAND_ROBOT_BRUSHUP+"Reply";
	public static final String REPLY_ROBOT_BRUSHDOWN = COMMAND_ROBOT+COMMAND_ROBOT_BRUSHDOWN+"Reply";
	
	/**A link object to the coppelia remote API*/
	public static remoteApi vrep = null;
	/**The connectivity ID of the connection to the remote API. If equal to -1, then the remote API is not connected to the remote API server.*/
	public static int clientID = -1;
	
	
	/**
	 * Runs the whole sample sequence against a local simulator.
	 */
	public static void main(String[] args)
	{
		//main function to test out the functions from this interface
		testRun();
	}
	
	/**
	 * Initializes the connection to the remote API server. Currently uses the default IP address 127.0.0.1. 
	 * Will play the V-REP simulation if continuous mode is set to true. 
	 * Set clientID to -1 means the remote API is not connected to the Coppelia remote API server.
	 * @param continuousRemoteAPI Whether to use continuous mode of the remote API. 
	 * @return False if failed. 
	 */
	public static boolean initializeConnection(boolean continuousRemoteAPI)
	{
		vrep = new remoteApi();
		// Every step in testRun reconnects, and this keeps those repeated calls from piling up
		// open clients.
		vrep.simxFinish(-1); // just in case, close all opened connections
		
		if(continuousRemoteAPI)
		{
			// Port 19997 is used in continuous mode and 20000 otherwise. The call waits to
			// connect, does not reconnect, times out after 5000 ms and cycles every 5 ms.
			clientID=vrep.simxStart("127.0.0.1",19997,true,true,5000,5);
		}
		else
		{
			clientID=vrep.simxStart("127.0.0.1",20000,true,true,5000,5);
		}
		
		// A result of -1 means no connection, and clientID keeps that value for the later calls.
		if(clientID!=-1)
		{
			System.out.println("Connected to remote API server");
			
			if (continuousRemoteAPI)
			{
				// The simulation is started only in continuous mode, without waiting for the
				// server to reply.
				vrep.simxStartSimulation(clientID, vrep.simx_opmode_oneshot);
	        }
			return true;
		}else
        {
            System.out.println("Failed to connect to the remote API server");
            return false;
        }
	}

	
	/**
	 * Closes all active remote API connections.
	 */
	public static void closeAllConnections()
	{
		// initializeConnection must run first, since vrep is null until then.
		vrep.simxFinish(-1);//close all opened connections
	}
	/**
	 * Waits for a signal from the remote API server. The signal is cleared after it has been read.
	 * @param vrep The remote API object used to communicate with the remote API server.
	 * @param clientID The remote API ID of the current client being used.
	 * @param signalName The name of the signal we're waiting for.
	 * @return The signals value.
	 */
	public static String waitForSignal(remoteApi vrep, int clientID, String signalName)
	{
		// The starting value is not "Done", so the loop polls at least once.
		CharWA signalValue=new CharWA("");
		
		// poll until the signal reports "Done"
		while(!signalValue.getString().equalsIgnoreCase("Done"))
		{
			// The loop only exits on a case-insensitive "Done", so this blocks with no timeout
			// until the server sets it.
			vrep.simxGetStringSignal(clientID, signalName,signalValue, vrep.simx_opmode_oneshot);
		}
		// Clearing the signal stops the next wait on the same name from seeing the old "Done"
		// straight away.
		vrep.simxClearStringSignal(clientID, signalName, vrep.simx_opmode_oneshot);
		System.out.println(signalValue.getString());
		
		// This is always some casing of "Done".
		return signalValue.getString();
	}
	
	/**
	 * Sends a signal to the remote API server.
	 * @param vrep The remote API object used to communicate with the remote API server.
	 * @param clientID The remote API ID of the current client being used.
	 * @param signalName The name of the signal we're creating.
	 * @param signalValue The signals value.
	 * @return The result of the signal sent - not used for anything.
	 */
	public static int sendSignal(remoteApi vrep, int clientID, String signalName, String signalValue)
	{
		
		// One-shot mode queues the signal without waiting, so the result reflects only the local
		// send.
		int result=vrep.simxSetStringSignal(clientID, signalName, new CharWA(signalValue), vrep.simx_opmode_oneshot);
		System.out.println("Sending signal: "+signalName+" "+signalValue);
		return result;
	}

	/**
	 * An example on how to use the rest of the functions from this interface.
	 */
	public static void testRun()
	{
		// Each later step reconnects because the step before it closed all connections.
		if(initializeConnection(true))
		{
		//=====================================================
		initializeConnection(true);//send a new product request
		// The product name goes as the signal value, and the same name is used again at exit.
		sendSignal(vrep, clientID, COMMAND_PRODUCT_ENTRY, "TestProduct");
		waitForSignal(vrep, clientID, REPLY_PRODUCT_ENTRY);
		closeAllConnections();
		
		//======================================================
		//from A to B
		initializeConnection(true);
		// All moves share the "Command" signal name with the move as its value, but each move has
		// its own reply signal.
		sendSignal(vrep, clientID, COMMAND_TRANSPORT, COMMAND_TRANSPORT_AB);
		waitForSignal(vrep, clientID, REPLY_TRANSPORT_AB);
		
		//from B to C
		initializeConnection(true);
		sendSignal(vrep, clientID, COMMAND_TRANSPORT, COMMAND_TRANSPORT_BC);
		waitForSignal(vrep, clientID, REPLY_TRANSPORT_BC);
		closeAllConnections();
		
		//from C to D 
		initializeConnection(true);
		sendSignal(vrep, clientID, COMMAND_TRANSPORT, COMMAND_TRANSPORT_CD);
		waitForSignal(vrep, clientID, REPLY_TRANSPORT_CD);
		closeAllConnections();
		//=====================================================
		
		//=====================================================
		//initialize the brush process
		initializeConnection(true);
		sendSignal(vrep, clientID, COMMAND_ROBOT, COMMAND_ROBOT_BRUSHUP);
		waitForSignal(vrep, clientID, REPLY_ROBOT_BRUSHUP);
		closeAllConnections();
		
		initializeConnection(true);
		sendSignal(vrep, clientID, COMMAND_ROBOT, COMMAND_ROBOT_BRUSHDOWN);
		waitForSignal(vrep, clientID, REPLY_ROBOT_BRUSHDOWN);
		closeAllConnections();
		//=====================================================
		
		//from D to E
		initializeConnection(true);
		sendSignal(vrep, clientID, COMMAND_TRANSPORT, COMMAND_TRANSPORT_DE);
		waitForSignal(vrep, clientID, REPLY_TRANSPORT_DE);
		closeAllConnections();

		//=====================================================
		//from E to F
		initializeConnection(true);
		sendSignal(vrep, clientID, COMMAND_TRANSPORT, COMMAND_TRANSPORT_EF);
		waitForSignal(vrep, clientID, REPLY_TRANSPORT_EF);
		
		//from F to A
		sendSignal(vrep, clientID, COMMAND_TRANSPORT, COMMAND_TRANSPORT_FA);
		waitForSignal(vrep, clientID, REPLY_TRANSPORT_FA);
		closeAllConnections();
		
		initializeConnection(true);//remove a product request
		sendSignal(vrep, clientID, COMMAND_PRODUCT_EXIT, "TestProduct");
		waitForSignal(vrep, clientID, REPLY_PRODUCT_EXIT);
		closeAllConnections();
		
		//=============================================
		
		}
		
	}
}
