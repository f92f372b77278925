// Stand-in for the image-server client's number holder (Jdts.DataObject): a mutable number that the
// client's calls fill in, like an out parameter.
package Jdts.DataObject;

public class JPDBInteger
{
	public int value;

	public JPDBInteger()
	{
	}

	public JPDBInteger(int value)
	{
		this.value = value;
	}
}
