/**
 * One .bin animation as MainCanvas.loadSprite reads it.
 */
public final class SpriteData {
	/**
	 * Five shorts per part: image slot, source x, source y, width, height.
	 */
	public short[] parts;
	/**
	 * Per frame, four shorts per command: part index, transform, x offset, y offset.
	 */
	public short[][] partCommands;
	public byte[][] boxes;
	public byte[][] mirroredBoxes;
	public byte[][] altBoxes;
	public byte[][] mirroredAltBoxes;
	public byte[] frameCounts;
	/**
	 * Per sequence, pairs of frame index and ticks shown.
	 */
	public short[][] frames;
}
