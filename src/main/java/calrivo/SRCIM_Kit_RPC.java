package calrivo;

import coppelia.remoteApi;

/**
 * Holds its own private connection fields, separate from CalriVo's public ones.
 */
public class SRCIM_Kit_RPC 
{
	/**A link object to the coppelia remote API*/
	private static remoteApi vrep;
	/**The connectivity ID of the connection to the remote API.*/
	private static int clientID;
}
