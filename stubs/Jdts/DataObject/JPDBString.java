// Stand-in for the image-server client's string holder (Jdts.DataObject): a mutable text that the
// client's calls fill in, like an out parameter.
package Jdts.DataObject;

public class JPDBString
{
	public String value;

	public JPDBString()
	{
		this("");
	}

	public JPDBString(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return value;
	}
}
