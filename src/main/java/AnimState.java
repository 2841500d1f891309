/**
 * The state of one animated sprite. MainCanvas plays it (values, loopFrame, atEnd) and each game
 * keeps its own positions and speeds in the fields below.
 */
public final class AnimState {
	/**
	 * Cache slots in MainCanvas.resourceNames: the part images, then last the .bin animation.
	 */
	public int[] resourceIds;
	/**
	 * The frame drawn, the sequence, the position within the sequence and the ticks spent there.
	 */
	public int[] values = new int[4];
	/**
	 * The sequence last set through MainCanvas.setAnimState.
	 */
	public int state;
	/**
	 * True for the one draw on which the sequence wrapped past its end.
	 */
	public boolean atEnd;
	public int loopFrame = -1;
	/**
	 * Finishing place 1-4; -1 until it is given.
	 */
	public int rank = -1;

	public int x;
	public int y;
	public int speed;
	public int pos;
	public int wait;
	public int threshold;
	public int travel;

	public int drawX;
	public int screenY;
	public int offsetX;
	public int trackX;
	public int startDelay;
	public int speedChance;
	public int viewX;
	public int lane;
}
