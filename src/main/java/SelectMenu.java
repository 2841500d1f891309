import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A cursor over count entries laid out in rows by cols. MainCanvas draws the menus of images
 * itself; a menu of text lines is a dialog that renders them and scrolls when scrollable.
 */
public final class SelectMenu {
	public static MainCanvas canvas;

	public Image[] images;
	public String[] lines;
	public int count;
	public int x;
	public int y;
	public int rows;
	public int cols;
	public int width;
	public int selected;
	/**
	 * The first dialog line shown; update moves it a line a frame towards selected.
	 */
	public int top;
	/**
	 * A menu that MainCanvas closes itself (keepOpen false) stays on entry level.
	 */
	public int level;
	public boolean keepOpen = true;
	/**
	 * Left and right run on across row ends; otherwise they wrap within the row.
	 */
	public boolean compact;
	public boolean scrollable;

	public SelectMenu(Image[] images, int x, int y, int rows, int cols) {
		this(images, null, x, y, rows, cols, 0);
	}

	public SelectMenu(Image[] images, String[] lines, int x, int y, int rows, int cols, int width) {
		this.images = images;
		this.lines = lines;
		this.x = x;
		this.y = y;
		this.rows = rows;
		this.cols = cols;
		this.width = width;
		count = lines != null ? lines.length : images.length;
	}

	/**
	 * In the championship the ground menu is given the rounds played as level, so round N plays
	 * on ground N.
	 */
	public int getSelected() {
		return keepOpen ? selected : level;
	}

	public void onKey(int keyCode) {
		if(lines != null) {
			// A dialog scrolls by a line until its last line is in the bottom row.
			if(scrollable && (keyCode == -1 || keyCode == 50) && selected > 0) {
				--selected;
			} else if(scrollable && (keyCode == -2 || keyCode == 56) && selected < count - rows) {
				++selected;
			}
			return;
		}

		switch(keyCode) {
		case -1:
		case 50:
			if(rows > 1) {
				selected = (selected - cols + count) % count;
			}
			break;
		case -2:
		case 56:
			if(rows > 1) {
				selected = (selected + cols) % count;
			}
			break;
		case -3:
		case 52:
			if(cols > 1) {
				selected = compact ? (selected - 1 + count) % count : selected - selected % cols + (selected + cols - 1) % cols;
			}
			break;
		case -4:
		case 54:
			if(cols > 1) {
				selected = compact ? (selected + 1) % count : selected - selected % cols + (selected + 1) % cols;
			}
			break;
		default:
			if(keepOpen && MainCanvas.isSelectKey(keyCode)) {
				canvas.onMenuSelect(this, getSelected());
			}
		}
	}

	public void update() {
		if(top < selected) {
			++top;
		} else if(top > selected) {
			--top;
		}
	}

	/**
	 * Draws the dialog's lines from top, one font height apart, centred in width.
	 */
	public void render(Graphics g) {
		if(lines == null) {
			return;
		}

		int lineHeight = MainCanvas.font.getHeight();
		g.setColor(0xFFFFFF);
		for(int row = 0; row < rows && top + row < count; ++row) {
			g.drawString(lines[top + row], x + width / 2, y + row * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void release() {
		images = null;
		lines = null;
	}
}
