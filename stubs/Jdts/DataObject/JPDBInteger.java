// Stand-in for the document-server client's integer holder (Jdts.DataObject.JPDBInteger): a
// mutable int that a call fills in for its caller.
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

	public static JPDBInteger parseInt(String text)
	{
		return new JPDBInteger(Integer.parseInt(text.trim()));
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
