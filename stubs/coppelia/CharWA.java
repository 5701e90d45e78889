package coppelia;

/**
 * Replaces the string holder of the robot simulator's legacy remote API binding: a string
 * value that remoteApi fills when it reads a signal.
 */
public class CharWA
{
	private String value;

	public CharWA(String value)
	{
		this.value = value;
	}

	public String getString()
	{
		return value;
	}

	void setValue(String value)
	{
		this.value = value;
	}
}
