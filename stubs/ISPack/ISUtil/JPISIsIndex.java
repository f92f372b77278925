// Stand-in for the image-server client's image address (ISPack.ISUtil): volume and image index.
package ISPack.ISUtil;

public class JPISIsIndex
{
	public short m_sVolumeId;
	public int m_nDocIndex;
}
