import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas implements Runnable {

	private final int canvasWidth = ((Canvas) this).getWidth();

	private final int canvasHeight = ((Canvas) this).getHeight();

	/**
	 * Centres a 176-pixel play area: on a 240-wide canvas left is 32. offsetY does the same
	 * vertically.
	 */
	private final int left = (canvasWidth / 2) - 88;

	private final int offsetY = (canvasHeight / 2) - 88;

	private Image[] images;

	private static TOY_BOX screen;

	private Sound sound;

	private long lastFrameTime;

	private int baseScore;

	private int keyFlags = 0;

	private int fireDelay;

	private final byte[] header = new byte[32];

	private int bonusFlag;

	private int countdown;

	private int bestScore;

	private int enemyIndex;


	private int anchorY;

	private int loadProgress;

	private boolean canvasShown;

	private int[] headerWords = new int[2];

	private boolean gameRunning;

	private int frame = 0;

	private int mode;

	private boolean initialized = false;

	private boolean paused;

	private int[] cellValues = new int[400 / 20];

	private int spawnCount2;

	private int[] imageWidths = new int[200 - 43];

	private int[] imageHeights = new int[200 - 43];

	private byte[] entityType = new byte[400 - 220];

	private boolean soundOn;

	public int inputState = 0;

	// Traces the outline p0-p1-p3-p2 into per-row spans, then fills the spans two rows at a time.
	private final void fillQuad(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int r, int gr, int b) {
		int i;
		int dr;
		int dg;
		int sr;
		int er;
		int cr;
		int cg;
		int sg;
		int eg;
		int sxr;
		int syg;
		int rr;
		// leftmost and rightmost x of the outline for each row
		int[][] ra = new int[canvasWidth][2];
		for (i = 0; i < canvasWidth; i++) {
			ra[i][0] = 65535;
			ra[i][1] = -65535;
		}
		// edge p0 -> p1
		if (x0 != x1 || y0 != y1) {
			sr = x0;
			sg = y0;
			er = x1;
			eg = y1;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			// rr is the error term: each step moves along the longer axis, and the shorter one
			// advances when rr reaches the longer delta. From (0,0) to (4,2) this plots (0,0),
			// (1,0), (2,1), (3,1), (4,2).
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// edge p3 -> p1
		if (x1 != x3 || y1 != y3) {
			sr = x3;
			sg = y3;
			er = x1;
			eg = y1;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// edge p2 -> p3
		if (x3 != x2 || y3 != y2) {
			sr = x2;
			sg = y2;
			er = x3;
			eg = y3;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// edge p0 -> p2
		if (x2 != x0 || y2 != y0) {
			sr = x0;
			sg = y0;
			er = x2;
			eg = y2;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// Packs the components as 0xRRGGBB. Each must be 0..255 or it spills into the next one.
		g.setColor(r * (256 * 256) + gr * 256 + b);
		// Only even rows are read, and each is filled 2 pixels tall, so spans on odd rows are
		// ignored. Zero-width spans are skipped.
		for (i = 0; i < canvasWidth; i += 2) {
			if (ra[i][0] < ra[i][1] && ra[i][0] != 65535 && ra[i][1] != -65535) {
				g.fillRect(left + ra[i][0], offsetY + i, ra[i][1] - ra[i][0], 2);
			}
		}
	}

	public final void playSound(int type) {
		// An anchorY of 2 suppresses playback, and the type argument is not used. A failing play
		// leaves soundOn unchanged.
		if (anchorY == 2)
			return;
		try {
			if (sound != null) {
				sound.play(0);
				soundOn = true;
			}
		} catch (Exception e) {
			return;
		}
	}

	public final void stopSound() {
		try {
			// soundOn is cleared only when stop succeeds.
			if ((sound != null) && soundOn) {
				sound.stop();
				soundOn = false;
			}
		} catch (Exception e) {
			System.out.println("e= " + e);
		}
	}

	// Each image in r.dat is preceded by its length as a big-endian 16-bit value.
	public final void loadImages() {
		try {
			byte rb[] = new byte[69632];
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("r.dat"));
			in.read(rb);
			in.close();
			int ofs = 0;
			images = new Image[200 - 43];
			int index = 0;
			// Loading waits while the canvas is hidden and resumes once showNotify sets
			// canvasShown. Clearing gameRunning ends it early.
			while (gameRunning) {
				if (canvasShown) {
					try {
						// Big-endian length. Masking the low byte stops its sign bit from
						// spreading into the high byte.
						int length = rb[ofs + 1] & 0xff | rb[ofs] << 8 & 0xff00;
						ofs += 2;
						images[index] = Image.createImage(rb, ofs, length);
						ofs += length;
						// Half the image size, rounded up: a width of 15 gives 8.
						imageWidths[index] = (images[index].getWidth() + 1) / 2;
						imageHeights[index] = (images[index].getHeight() + 1) / 2;
						// Width of the progress bar. On a 176-wide canvas it reaches 157*156/157 =
						// 156 after the last image.
						loadProgress = (index + 1) * (canvasWidth - 20) / (200 - 43);
						((Canvas) this).repaint();
						((Canvas) this).serviceRepaints();
						if (++index == 200 - 43) {
							return;
						}
					} catch (Exception e) {
						System.out.println("e= " + e);
					}
				}
			}
		} catch (IOException e) {
			System.out.println("all e=" + e);
			return;
		}
	}

	// Integer square root by Newton's method.
	private final int isqrt(int n) {
		if (n <= 0)
			return 0;
		// Doubling bit while halving x gives a starting guess near the root. Newton steps then run
		// until one no longer decreases. For 100 the guesses are 16, 11, 10.
		int bit = 1;
		int x = n;
		while (bit < x) {
			bit <<= 1;
			x >>= 1;
		}
		int result;
		do {
			result = bit;
			bit = (n / bit + bit) >> 1;
		} while (bit < result);
		return result;
	}

	public final int saveRecordStore() {
		RecordStore rs = null;
		// Deleting first leaves the new header as the only record, which loadRecordStore reads
		// back as record 1.
		deleteSaveStore();
		fireDelay = 0;
		try {
			rs = RecordStore.openRecordStore("TBOXdata", true);
			rs.addRecord(header, 0, 32);
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			fireDelay = 1;
		} catch (RecordStoreException e) {
			fireDelay = 2;
		}
		return fireDelay;
	}

	private final void deleteSaveStore() {
		try {
			RecordStore.deleteRecordStore("TBOXdata");
		} catch (RecordStoreNotFoundException e) {
			return;
		} catch (RecordStoreException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final int loadRecordStore() {
		RecordStore rs = null;
		fireDelay = 0;
		try {
			// A missing store raises RecordStoreNotFoundException and returns 2.
			rs = RecordStore.openRecordStore("TBOXdata", false);
			rs.getRecord(1, header, 0);
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			fireDelay = 1;
		} catch (RecordStoreException e) {
			fireDelay = 2;
		}
		return fireDelay;
	}

	private final void packSave() {
		// Bytes 0-7 hold headerWords[0] and headerWords[1], big-endian.
		header[0] = (byte) ((headerWords[0] >> 24) & 0xFF);
		header[1] = (byte) ((headerWords[0] >> 16) & 0xFF);
		header[2] = (byte) ((headerWords[0] >> 8) & 0xFF);
		header[3] = (byte) (headerWords[0] & 0xFF);
		header[4] = (byte) ((headerWords[1] >> 24) & 0xFF);
		header[5] = (byte) ((headerWords[1] >> 16) & 0xFF);
		header[6] = (byte) ((headerWords[1] >> 8) & 0xFF);
		header[7] = (byte) (headerWords[1] & 0xFF);
		header[19] = (byte) (anchorY & 0xFF);
		// Only the low 8 bits are kept, so a bestScore of 300 is stored as 44.
		header[23] = (byte) (bestScore & 0xFF);
		saveRecordStore();
	}

	@Override
	public final void keyPressed(int keyCode) {
		// getGameAction rejects an invalid key code with IllegalArgumentException, so 0 is dropped
		// first.
		if (0 == keyCode) {
			return;
		}
		// This switch only breaks, so the keyCode switch below still runs and one key can set both
		// bits. In inputState, the digits, '*' and '#' use 0x1-0x800, soft keys -6/-7 use
		// 0x1000/0x2000, and game actions start at 0x10000. keyFlags uses up 1, down 2, left 4,
		// right 8, '0' 0x10, fire 0x20, and soft keys 0x40/0x80.
		switch (((Canvas) this).getGameAction(keyCode)) {
			case UP:
				inputState |= 0x20000;
				keyFlags |= 1;
				break;
			case LEFT:
				inputState |= 0x10000;
				keyFlags |= 4;
				break;
			case RIGHT:
				inputState |= 0x40000;
				keyFlags |= 8;
				break;
			case DOWN:
				inputState |= 0x80000;
				keyFlags |= 2;
				break;
			case FIRE:
				keyFlags |= 0x20;
				inputState |= 0x100000;
				break;
		}
		switch (keyCode) {
			case -6:
				inputState |= 0x1000;
				keyFlags |= 0x40;
				return;
			case -7:
				inputState |= 0x2000;
				keyFlags |= 0x80;
				return;
			case 48:
				inputState |= 0x0001;
				keyFlags |= 0x10;
				return;
			case 49:
				inputState |= 0x0002;
				return;
			case 50:
				inputState |= 0x0004;
				keyFlags |= 0x01;
				return;
			case 51:
				inputState |= 0x0008;
				return;
			case 52:
				inputState |= 0x0010;
				keyFlags |= 0x04;
				return;
			case 53:
				inputState |= 0x0020;
				return;
			case 54:
				inputState |= 0x0040;
				keyFlags |= 0x08;
				return;
			case 55:
				inputState |= 0x0080;
				return;
			case 56:
				inputState |= 0x0100;
				keyFlags |= 0x02;
				return;
			case 57:
				inputState |= 0x0200;
				return;

			case 42:
				inputState |= 0x0400;
				keyFlags |= 0x20;
				// '*' also sets the bits of '#'
			case 35:
				inputState |= 0x0800;
				keyFlags |= 0x20;
				return;
		}
	}

	@Override
	public final void keyReleased(int keyCode) {
		if (0 == keyCode) {
			return;
		}
		switch (((Canvas) this).getGameAction(keyCode)) {
			case UP:
				inputState &= ~0x20000;
				keyFlags &= 0xfe;
				break;
			case LEFT:
				inputState &= ~0x10000;
				keyFlags &= 0xfb;
				break;
			case RIGHT:
				inputState &= ~0x40000;
				keyFlags &= 0xf7;
				break;
			case DOWN:
				inputState &= ~0x80000;
				keyFlags &= 0xfd;
				break;
			case FIRE:
				inputState &= ~0x100000;
				keyFlags &= 0xdf;
				break;
		}
		switch (keyCode) {
			case -6:
				inputState &= ~0x1000;
				keyFlags &= 0xbf;
				return;
			case -7:
				inputState &= ~0x2000;
				keyFlags &= 0x7f;
				return;
			case 48:
				inputState &= ~0x0001;
				keyFlags &= 0xef;
				return;
			case 49:
				inputState &= ~0x0002;
				return;
			case 50:
				inputState &= ~0x0004;
				keyFlags &= 0xfe;
				return;
			case 51:
				inputState &= ~0x0008;
				return;
			case 52:
				inputState &= ~0x0010;
				keyFlags &= 0xfb;
				return;
			case 53:
				inputState &= ~0x0020;
				return;
			case 54:
				inputState &= ~0x0040;
				keyFlags &= 0xf7;
				return;
			case 55:
				inputState &= ~0x0080;
				return;
			case 56:
				inputState &= ~0x0100;
				keyFlags &= 0xfd;
				return;
			case 57:
				inputState &= ~0x0200;
				return;

			case 42:
				inputState &= ~0x0400;
				keyFlags &= 0xdf;
				// '*' also clears the bits of '#'
			case 35:
				inputState &= ~0x0800;
				keyFlags &= 0xdf;
				return;
		}
	}

	private final void drawBanner(Graphics graphics, String text, int side) {
		graphics.setColor(0);
		// Blanks the bands above and below the centred play area.
		graphics.fillRect(0, 0, canvasWidth, offsetY);
		graphics.fillRect(0, canvasHeight - offsetY, canvasWidth, offsetY);
		// System face, plain style, small size.
		Font f = Font.getFont(0, 0, 8);
		graphics.setFont(f);
		graphics.setColor(0xffffff);
		// Side 0 places the text 2 pixels from the left edge. Side 1 gives x = canvasWidth -
		// width, which right-aligns it.
		graphics.drawString(text, 2 + (canvasWidth - f.stringWidth(text) - 2) * side, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
	}

	@Override
	public final void hideNotify() {
		canvasShown = false;
		if (soundOn) {
			stopSound();
			// stopSound clears soundOn. Setting it back lets showNotify resume sound.
			soundOn = true;
		}
		// Only keyFlags is cleared; inputState keeps its bits.
		keyFlags = 0;
		return;
	}

	@Override
	public final void showNotify() {
		// In mode 1 with no countdown, one frame is painted synchronously with countdown 0 before
		// it is set to 15.
		if ((mode == 1) && (countdown == 0)) {
			countdown = 0;
			((Canvas) this).repaint();
			((Canvas) this).serviceRepaints();
			countdown = 15;
		} else if (soundOn)
			playSound(0);
		if (paused) {
			// Pushes the next frame time forward by baseScore*1100 ms: a baseScore of 3 gives 3300
			// ms.
			lastFrameTime = System.currentTimeMillis();
			if (baseScore >= 0)
				lastFrameTime += baseScore * 1100;
		}
		canvasShown = true;
		initialized = true;
		if (countdown == 15) {
			countdown = 0;
			((Canvas) this).repaint();
			((Canvas) this).serviceRepaints();
			countdown = 15;
		}
	}
}
