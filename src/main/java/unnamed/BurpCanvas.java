/*
 * Turns a fixed-size touch or keypad canvas into a sound player that plays a chosen sound at once,
 * after a set countdown, or on the next touch or key once a short countdown has armed it. A
 * background thread repaints without pause, and paint draws the main menu and then the first
 * overlay whose boolean screen flag is set; the countdown and the number animation advance only
 * inside paint. The key and pointer handlers change only those flags, the list selection and the
 * timer fields, so what appears next is decided by the next paint. Bomb and shake use counters are
 * loaded from a record store when the canvas is built and saved when exit is confirmed by touch.
 * Once a counter passes three, a buy screen replaces that mode. Text comes from bitmap font
 * sheets, and the glyph order in them is set by a character map read from a resource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class BurpCanvas extends Canvas implements Runnable {

	private int canvasWidth;
	private int canvasHeight;
	private int spareCount;
	/**
	 * Raised on every press of the shake touch area, including presses that only show the buy
	 * screen; it is persisted with bombUses and compared against 3.
	 */
	private int shakeUses;
	private int bombUses;
	private static BurpCanvas instance;
	private static Burp midlet;
	/**
	 * One player per resource /0.wav to /14.wav, indexed directly by selectedIndex when a sound is
	 * played.
	 */
	private Player[] sounds;
	/**
	 * Goes up by 15 for each sound that actually starts and drops back to 0 once it is at 225 or
	 * more, e.g. 210 becomes 225, and the next play resets it to 0.
	 */
	int score;
	/**
	 * Counts every playSound call, including calls that return early because the sound is still
	 * playing; every third call schedules the delayed task.
	 */
	private int soundPlayCount;
	private Image overlayImage;
	private Image sensorImage;
	/**
	 * Twenty animation frames from /1.png to /20.png, indexed by animFrame from 0 to 19.
	 */
	private Image[] numberImages;
	private Image fontWhite;
	private Image fontColor;
	private Image fontGreen;
	private Image fontTimer;
	private Image startImage;
	private Image cancelImage;
	private Image backgroundImage;
	private Image infoImage;
	private Image exitImage;
	private static int frameCount;
	private Thread thread;
	private String notSupportedText;
	/**
	 * The two empty entries at each end pad the list, so the five rows drawn from selectedIndex
	 * can reach the first and last real names.
	 */
	private String[] fartNames;
	/**
	 * First of the five visible rows, kept within 0 to fartCount - 5, which is 0 to 14. It is also
	 * the index of the sound played, while the name on the red bar is the third row,
	 * fartNames[selectedIndex + 2].
	 */
	private int selectedIndex;
	/**
	 * Frame of the play animation; it also gates the sensor image, which is drawn only when the
	 * value is a multiple of 3.
	 */
	private int animFrame;
	private int menuOffset;
	private boolean buyScreen;
	private boolean exitScreen;
	private boolean infoScreen;
	private String aboutText;
	/**
	 * Countdown fields: the input handlers keep minutes within 0 to 5 and seconds within 0 to 59,
	 * and tenths count down from 9.
	 */
	private int timerMinutes;
	private int timerSeconds;
	private int timerTenths;
	private long currentTime;
	private long lastTickTime;
	private byte flags;
	private boolean alertScreen;
	/**
	 * Set when the alert countdown reaches zero; the next key press or touch then plays the
	 * selected sound and clears it.
	 */
	private boolean shakeReady;
	private String alertHelpText;
	private boolean bombScreen;
	private boolean timerScreen;
	private Image upArrowImage;
	private Image downArrowImage;
	private String bombHelpText;
	/**
	 * Kept as the inverse of secondsSelected; when true, the red boxes on the bomb screen frame
	 * the minute column.
	 */
	private boolean pointerOnLeft;
	private boolean secondsSelected;
	private boolean animating;
	/**
	 * Y of the press that starts a drag, compared against the current pointerY with a 5 px
	 * threshold in pointerDragged.
	 */
	private int pointerStartY;
	private int pointerY;
	/**
	 * Allows only one list or scroll step per drag gesture; pointerDragged clears it after a step
	 * and pointerReleased sets it again.
	 */
	private boolean dragEnabled;
	private int fartCount;
	/**
	 * The map always starts with a space, so glyph index 0 on the font sheets is a space and
	 * unknown characters fall back to it.
	 */
	private static char[] charMap = null;
	private int charOffset = 3;
	/**
	 * Added to every timer-font advance width below, so the first entry is 5 + 26 = 31 px.
	 */
	private int fontBase;
	/**
	 * Advance in pixels for each timer-font glyph, indexed by the glyph's position in charMap.
	 */
	private int[] charWidths;
	private int glyphWidth;
	private int glyphHeight;
	private int textWidth;
	/**
	 * Static first visible line of wrapped text. The info-screen keys and drags change it freely,
	 * and drawWrappedText clamps it to the valid range on every draw.
	 */
	private static int scrollOffset;
	/**
	 * Scratch state for drawWrappedText: the anchor, x and font colour of the line being drawn.
	 */
	private int textAnchor;
	private int centerX;
	private int lineSpacing;
	private int textColor;
	/**
	 * Starts at 240, the only width paint lays out for; paint refreshes it from the canvas on
	 * every frame.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static settings table rebuilt on each exit confirmation before it is handed to the
	 * end-of-session manager.
	 */
	static Hashtable configHashTable;

	public BurpCanvas(Burp burp) {
		this.canvasWidth = getWidth();
		this.canvasHeight = this.getHeight();
		this.spareCount = 0;
		this.shakeUses = 0;
		this.bombUses = 0;
		this.sounds = new Player[15];
		this.score = 0;
		this.soundPlayCount = 0;
		this.overlayImage = null;
		this.sensorImage = null;
		this.numberImages = null;
		this.fontWhite = null;
		this.fontColor = null;
		this.fontGreen = null;
		this.fontTimer = null;
		this.startImage = null;
		this.cancelImage = null;
		this.backgroundImage = null;
		this.infoImage = null;
		this.exitImage = null;
		this.notSupportedText = "Game does not^support this^mode. Kindly^slide back^to resume.";
		this.fartNames = new String[] {
				"",
				"",
				"Fizz Bubble",
				"Throw Up",
				"Broken Bass",
				"Lions Roar",
				"Lock n Load",
				"Choked Chord",
				"Short n Sweet",
				"Wind Pipe Flush",
				"Chainsaw Massacre",
				"Dragon Breath",
				"Mouth Fart",
				"Cows Moo",
				"Beer Burp",
				"Digestive Draw",
				"Holy Moly",
				"",
				"" };
		this.selectedIndex = 0;
		this.animFrame = 1;
		this.menuOffset = 10;
		this.buyScreen = false;
		this.exitScreen = false;
		this.infoScreen = false;
		this.aboutText = "~About ^Burp Xpress ^v 1.1.1 ^November 2009^Samplesoft Co. ^(c) Samplesoft Co.^2009. ^All Rights Reserved.^Developed by Team^Northwind.^support@samplesoft.example^www.samplesoft.example^^~CREDITS^^~CEO^Alex Morgan^~STUDIO HEAD^Jordan Lee^~PRODUCER^Sam Taylor^~PROJECT MANAGER^Chris Walker ^~LEAD DEVELOPER^Pat Rivera^~ART LEAD^Robin Hayes^~ARTISTS^Casey Brooks^Dana Fields^~GAME DESIGNER^Jamie Cole^~QA LEAD^Morgan Reed^~QUALITY ASSURANCE^Taylor Grant^~SOUND^Drew Parker^~SPECIAL THANKS^Jesse Quinn^Riley Stone";
		this.timerMinutes = 0;
		this.timerSeconds = 30;
		this.timerTenths = 9;
		this.flags = 0;
		this.alertScreen = false;
		this.shakeReady = false;
		this.alertHelpText = "Activate the sensor^and get an unsuspecting^victim to touch the^phone. Use it smartly,^it can get some one^really embarassed.";
		this.bombScreen = false;
		this.timerScreen = false;
		this.upArrowImage = null;
		this.downArrowImage = null;
		this.bombHelpText = "You see someone pop^a can of soda, set the^timer and stump people^with embarrassment.";
		this.pointerOnLeft = false;
		this.secondsSelected = true;
		this.animating = false;
		this.pointerStartY = 0;
		this.pointerY = 0;
		this.dragEnabled = true;
		this.fartCount = this.fartNames.length;
		this.fontBase = 26;
		this.charWidths = new int[] {
				5 + this.fontBase,
				3 + this.fontBase,
				5 + this.fontBase,
				9 + this.fontBase,
				7 + this.fontBase,
				8 + this.fontBase,
				7 + this.fontBase,
				3 + this.fontBase,
				4 + this.fontBase,
				4 + this.fontBase,
				7 + this.fontBase,
				7 + this.fontBase,
				4 + this.fontBase,
				5 + this.fontBase,
				3 + this.fontBase,
				7 + this.fontBase,
				8 + this.fontBase,
				0 + this.fontBase,
				8 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				8 + this.fontBase,
				8 + this.fontBase,
				6 + this.fontBase,
				8 + this.fontBase,
				8 + this.fontBase,
				3 + this.fontBase,
				3 + this.fontBase,
				6 + this.fontBase,
				5 + this.fontBase,
				6 + this.fontBase,
				6 + this.fontBase,
				9 + this.fontBase,
				7 + this.fontBase,
				6 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				6 + this.fontBase,
				5 + this.fontBase,
				8 + this.fontBase,
				7 + this.fontBase,
				0 + this.fontBase,
				5 + this.fontBase,
				6 + this.fontBase,
				6 + this.fontBase,
				9 + this.fontBase,
				7 + this.fontBase,
				9 + this.fontBase,
				6 + this.fontBase,
				9 + this.fontBase,
				6 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				7 + this.fontBase,
				7 + this.fontBase,
				7 + this.fontBase,
				7 + this.fontBase,
				7 + this.fontBase,
				6 + this.fontBase,
				5 + this.fontBase,
				7 + this.fontBase,
				5 + this.fontBase,
				7 + this.fontBase,
				4 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				9 + this.fontBase,
				7 + this.fontBase,
				6 + this.fontBase,
				4 + this.fontBase,
				7 + this.fontBase,
				9 + this.fontBase,
				7 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				9 + this.fontBase,
				7 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				3 + this.fontBase,
				6 + this.fontBase,
				7 + this.fontBase,
				4 + this.fontBase,
				6 + this.fontBase };
		this.glyphWidth = 16;
		this.glyphHeight = 16;
		this.textAnchor = 20;
		this.centerX = 20;
		this.lineSpacing = 20;
		this.textColor = 0;
		this.screenWidth = 240;
		this.screenHeight = this.getHeight();
		// Loads the persisted use counters before any input can change them.
		this.accessRecords((byte)0);
		this.setFullScreenMode(true);
		// midlet and instance must be set before loadImages, because readResourceText reaches the
		// class's resources through the static instance.
		midlet = burp;
		instance = this;
		// Images and sounds load before the thread starts, because the thread's first repaint
		// draws overlayImage and the font sheets.
		this.loadImages();
		this.loadSounds();
		this.thread = new Thread(this);
		this.thread.start();
	}

	private void loadSounds() {
		// One try wraps the whole loop, so the first failing resource stops loading and every
		// later slot stays null.
		try {
			for (int i = 0; i < 15; ++i) {
				this.sounds[i] = Manager.createPlayer(this.getClass().getResourceAsStream("/" + i + ".wav"), "audio/x-wav");
			}
			return;
		}
		catch (Exception ex) {
			System.out.println(new StringBuffer().append("Exception at Load Sound").append(ex).toString());
			return;
		}
	}

	/**
	 * Starts the sound at the given index unless it is already playing, updates score, and on
	 * every third call schedules a ProgressTask for this canvas 500 ms later.
	 */
	private void playSound(final int index) {
		System.out.println("inside this");
		++this.soundPlayCount;
		try {
			// do not restart a sound that is still playing
			if (this.sounds[index].getState() == Player.STARTED) {
				return;
			}
			this.sounds[index].start();
			if (this.score < 225) {
				this.score += 15;
			}
			else {
				this.score = 0;
			}
			// Example: on the 3rd, 6th and 9th calls soundPlayCount % 3 is 0 and the task is
			// scheduled; on other calls the method returns here.
			if (this.soundPlayCount % 3 != 0) {
				return;
			}
			try {
				new Timer().schedule(new ProgressTask(this), 500L);
			}
			catch (Exception timerEx) {
				return;
			}
		}
		catch (Exception ex) {
			System.out.println(new StringBuffer().append("Exception at Play Sound").append(ex).toString());
		}
	}

	/**
	 * Each image is created only while its field is null, so a second call reloads only what
	 * failed before; the character map is rebuilt on every call.
	 */
	private void loadImages() {
		// A single try covers all loads, so an exception on one image skips the rest, the
		// character map included.
		try {
			if (this.overlayImage == null) {
				this.overlayImage = Image.createImage("/OVERLAY.png");
			}
			if (this.sensorImage == null) {
				this.sensorImage = Image.createImage("/sensor.png");
			}
			if (this.numberImages == null) {
				this.numberImages = new Image[20];
				for (int i = 0; i < 20; ++i) {
					this.numberImages[i] = Image.createImage(new StringBuffer().append("/").append(i + 1).append(".png").toString());
				}
			}
			if (this.fontColor == null) {
				this.fontColor = Image.createImage("/colorFont.png");
			}
			if (this.fontWhite == null) {
				this.fontWhite = Image.createImage("/font.png");
			}
			if (this.fontGreen == null) {
				this.fontGreen = Image.createImage("/GreenFont.png");
			}
			if (this.fontTimer == null) {
				this.fontTimer = Image.createImage("/timerFont.png");
			}
			if (this.startImage == null) {
				this.startImage = Image.createImage("/Start.png");
			}
			if (this.cancelImage == null) {
				this.cancelImage = Image.createImage("/Cancel.png");
			}
			if (this.backgroundImage == null) {
				this.backgroundImage = Image.createImage("/BG.png");
			}
			if (this.infoImage == null) {
				this.infoImage = Image.createImage("/info.png");
			}
			if (this.exitImage == null) {
				this.exitImage = Image.createImage("/exit.png");
			}
			// Prepending a space makes index 0 the space glyph, which is also what indexOfChar
			// returns for characters not found.
			BurpCanvas.charMap = (new StringBuffer().append(" ").append(readResourceText("/codepage.txt", 1)).toString()).toCharArray();
			System.out.println(new StringBuffer().append("character mapper loaded : ").append(BurpCanvas.charMap.length).append(" bytes").toString());
			return;
		}
		catch (Exception ex) {
			System.out.println(new StringBuffer().append("Exception at Load Images").append(ex).toString());
			return;
		}
	}

	@Override
	public final void run() {
		try {
			while (true) {
				this.repaint();
				this.serviceRepaints();
			}
		}
		catch (Exception ex) {
			return;
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		if (this.getWidth() != 240) {
			this.screenWidth = this.getWidth();
			this.screenHeight = this.getHeight();
			this.canvasWidth = this.getWidth();
			this.canvasHeight = this.getHeight();
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			this.drawWrappedText(graphics, this.notSupportedText, this.getWidth() - 20, 150, 70, 17);
			return;
		}
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		graphics.drawImage(this.overlayImage, 0, 0, 20);
		this.drawString(graphics, "* INFO", 10, 75, 20, 1, 0);
		this.drawString(graphics, "\u00c4 EXIT", 205, 75, 17, 1, 0);
		if (this.animFrame % 3 == 0) {
			graphics.drawImage(this.sensorImage, 17, 88, 20);
		}
		graphics.setColor(203, 6, 37);
		graphics.fillRoundRect(40, 166, 160, 20, 10, 10);
		// Five rows 25 px apart starting at y 120, so the third row, at y 170, lands on the red
		// bar filled at y 166 to 186.
		for (int i = 0; i < 5; ++i) {
			this.drawString(graphics, new StringBuffer().append("").append(this.fartNames[this.selectedIndex + i]).toString(), 120, 110 + i * 25 + this.menuOffset, 17, 2, 0);
		}
		// The frame is advanced before it is drawn, so a play started at frame 0 first shows
		// numberImages[1]. At 19 the flag clears, and that frame is drawn once more.
		if (this.animating) {
			if (this.animFrame < 19) {
				++this.animFrame;
			}
			else {
				this.animating = false;
			}
			this.repaint();
			graphics.drawImage(this.numberImages[this.animFrame], 100, 376, 20);
		}
		if (this.bombScreen) {
			this.drawTimerScreen(graphics);
			return;
		}
		if (this.timerScreen) {
			graphics.drawImage(this.backgroundImage, 10, 20, 20);
			// Minutes stay within 0 to 5, so a fixed leading zero always gives two digits.
			this.drawString(graphics, new StringBuffer().append("0").append(this.timerMinutes).toString(), 30, 130, 20, 0, 1);
			this.drawString(graphics, ":", 78, 130, 20, 0, 1);
			if (this.timerSeconds < 10) {
				this.drawString(graphics, new StringBuffer().append("0").append(this.timerSeconds).toString(), 100, 130, 20, 0, 1);
			}
			else {
				this.drawString(graphics, new StringBuffer().append("").append(this.timerSeconds).toString(), 100, 130, 20, 0, 1);
			}
			this.drawString(graphics, ":", 148, 130, 20, 0, 1);
			if (this.timerTenths < 10) {
				this.drawString(graphics, new StringBuffer().append("0").append(this.timerTenths).toString(), 170, 130, 20, 0, 1);
			}
			else {
				this.drawString(graphics, new StringBuffer().append("").append(this.timerTenths).toString(), 170, 130, 20, 0, 1);
			}
			graphics.drawImage(this.cancelImage, 93, 220, 20);
			// The countdown advances as a side effect of painting this screen, so it runs only
			// while the repaint loop is active.
			this.updateTimer();
			return;
		}
		if (this.alertScreen) {
			graphics.drawImage(this.backgroundImage, 10, 20, 20);
			this.drawWrappedText(graphics, this.alertHelpText, this.screenWidth - 40, 10, 30, 17);
			// The alert countdown starts at 0:05, so only the seconds field is shown, padded with
			// a fixed zero.
			this.drawString(graphics, new StringBuffer().append("0").append(this.timerSeconds).toString(), 95, 175, 20, 0, 1);
			graphics.drawImage(this.cancelImage, 100, 220, 20);
			this.updateTimer();
			return;
		}
		if (this.exitScreen) {
			graphics.drawImage(this.backgroundImage, 10, 20, 20);
			this.drawString(graphics, "Do you want ", this.screenWidth / 2, 120, 17, 1, 0);
			this.drawString(graphics, "to really Exit?", this.screenWidth / 2, 140, 17, 1, 0);
			graphics.drawImage(this.cancelImage, 15, 220, 20);
			graphics.drawImage(this.startImage, 175, 220, 20);
			return;
		}
		if (this.infoScreen) {
			graphics.drawImage(this.backgroundImage, 10, 20, 20);
			this.drawString(graphics, "INFO ", this.screenWidth / 2, 40, 17, 2, 0);
			this.drawWrappedText(graphics, this.aboutText, this.screenWidth, 5, 50, 17);
			graphics.drawImage(this.startImage, 93, 200, 20);
			return;
		}
		if (this.buyScreen) {
			graphics.drawImage(this.backgroundImage, 10, 70, 20);
			this.drawString(graphics, "Buy full Version ", 170, 220, 17, 1, 0);
			graphics.drawImage(this.cancelImage, 20, 355, 20);
			graphics.drawImage(this.startImage, 245, 355, 20);
		}
	}

	// Counts the timer down in tenths; when it reaches zero the alert arms the shake trigger or the bomb plays its sound.
	private void updateTimer() {
		// The first call ticks at once, because lastTickTime starts at 0.
		this.flags = 0;
		this.currentTime = System.currentTimeMillis();
		// One tick takes a tenth off once more than 100 ms of wall time has passed since
		// lastTickTime.
		if (this.currentTime - this.lastTickTime > 100L) {
			System.out.println(new StringBuffer().append("timeAllotedInNanoSec==>").append(this.timerTenths).toString());
			--this.timerTenths;
			// When tenths reaches 0 it borrows from seconds, and seconds borrows from minutes.
			// Example: 1:00 with tenths at 1 becomes 0:59 with tenths at 9. These paths return
			// before lastTickTime is updated, so the next paint ticks again straight away.
			if (this.timerTenths <= 0) {
				if (this.timerTenths == 0) {
					if (this.timerSeconds == 0) {
						if (this.timerMinutes == 0) {
							System.out.println("TIMER GOES TO ZERO");
							// At 0:00 the alert countdown arms shakeReady without playing
							// anything, while the bomb countdown plays the selected sound and
							// closes the timer screen.
							if (this.alertScreen) {
								this.alertScreen = false;
								this.shakeReady = true;
								return;
							}
							this.playSound(this.selectedIndex);
							this.timerScreen = false;
							System.out.println("FART ON TIME SOUND PLAYING");
							return;
						}
						else {
							System.out.println("TIMER GOES TO 1 MINUTE MINUS");
							--this.timerMinutes;
							this.timerSeconds = 59;
							this.timerTenths = 9;
							return;
						}
					}
					else {
						--this.timerSeconds;
						this.timerTenths = 9;
						return;
					}
				}
			}
			else {
				this.lastTickTime = this.currentTime;
			}
		}
	}

	/**
	 * Loads the arrow images the first time they are needed, ignoring any failure, then draws the
	 * bomb setup: help text, the minute and second values, and a red box pair around the column
	 * the keys will change.
	 */
	private void drawTimerScreen(final Graphics graphics) {
		try {
			if (this.upArrowImage == null) {
				this.upArrowImage = Image.createImage("/UpArrow.png");
			}
			if (this.downArrowImage == null) {
				this.downArrowImage = Image.createImage("/DownArrow.png");
			}
		}
		catch (Exception ex) {}
		graphics.drawImage(this.backgroundImage, 10, 20, 20);
		this.drawWrappedText(graphics, this.bombHelpText, this.screenWidth - 40, 10, 30, 17);
		graphics.drawImage(this.cancelImage, 15, 200, 20);
		graphics.drawImage(this.startImage, 175, 200, 20);
		this.drawString(graphics, "MINUTE", 60, 115, 20, 1, 0);
		this.drawString(graphics, new StringBuffer().append("").append(this.timerMinutes).toString(), 70, 160, 20, 0, 1);
		this.drawString(graphics, "SECONDS", 140, 115, 20, 1, 0);
		if (this.timerSeconds < 10) {
			this.drawString(graphics, new StringBuffer().append("0").append(this.timerSeconds).toString(), 140, 160, 20, 0, 1);
		}
		else {
			this.drawString(graphics, new StringBuffer().append("").append(this.timerSeconds).toString(), 140, 160, 20, 0, 1);
		}
		// pointerOnLeft frames the minute arrows at x 70, otherwise the second arrows at x 150.
		if (this.pointerOnLeft) {
			graphics.setColor(255, 0, 0);
			graphics.drawRect(69, 129, 26, 26);
			graphics.drawRect(69, 201, 26, 26);
		}
		else {
			graphics.setColor(255, 0, 0);
			graphics.drawRect(149, 129, 26, 26);
			graphics.drawRect(149, 201, 26, 26);
		}
		graphics.drawImage(this.upArrowImage, 70, 130, 20);
		graphics.drawImage(this.downArrowImage, 70, 202, 20);
		graphics.drawImage(this.upArrowImage, 150, 130, 20);
		graphics.drawImage(this.downArrowImage, 150, 202, 20);
	}

	@Override
	protected final void keyPressed(final int keyCode) {
		if (this.bombScreen) {
			switch (keyCode) {
				case -1:
				case Canvas.KEY_NUM2: {
					// Up on seconds carries into minutes at 59, e.g. 0:59 becomes 1:00. At 5:59
					// nothing changes, and minutes stop at 5.
					if (this.secondsSelected) {
						if (this.timerSeconds != 59) {
							++this.timerSeconds;
							break;
						}
						if (this.timerMinutes != 5) {
							++this.timerMinutes;
							this.timerSeconds = 0;
							break;
						}
						break;
					}
					else {
						if (this.timerMinutes != 5) {
							++this.timerMinutes;
							break;
						}
						break;
					}
				}
				case -2:
				case Canvas.KEY_NUM8: {
					if (this.secondsSelected) {
						// Down on seconds stops at 1 unless a minute can be borrowed. Example:
						// 1:02 becomes 1:01, then 0:59; 0:01 stays.
						if (this.timerSeconds > 1) {
							--this.timerSeconds;
							break;
						}
						if (this.timerMinutes != 0) {
							--this.timerMinutes;
							this.timerSeconds = 59;
							break;
						}
						break;
					}
					else {
						if (this.timerMinutes != 0) {
							--this.timerMinutes;
							break;
						}
						break;
					}
				}
				case -3:
				// Left and right both just swap the selected column.
				case Canvas.KEY_NUM4: {
					if (this.secondsSelected) {
						this.secondsSelected = false;
						this.pointerOnLeft = true;
					}
					else {
						this.secondsSelected = true;
						this.pointerOnLeft = false;
					}
					break;
				}
				case -4:
				case Canvas.KEY_NUM6: {
					if (this.secondsSelected) {
						this.secondsSelected = false;
						this.pointerOnLeft = true;
					}
					else {
						this.secondsSelected = true;
						this.pointerOnLeft = false;
					}
					break;
				}
				// Key code -6 leaves the setup without starting a countdown.
				case -6: {
					this.bombScreen = false;
					this.timerScreen = false;
					break;
				}
				// Key code -7 starts the countdown and takes one second off first, so the default
				// 0:30 runs from 0:29 with tenths at 9.
				case -7: {
					this.bombScreen = false;
					this.timerScreen = true;
					if (this.timerSeconds > 0) {
						--this.timerSeconds;
					}
					break;
				}
			}
		}
		else if (this.shakeReady) {
			// An armed shake fires on any key, whichever key it is.
			this.playSound(this.selectedIndex);
			this.shakeReady = false;
			System.out.println("FART SHAKE SOUND PLAYING");
		}
		else if (!this.timerScreen && !this.alertScreen) {
			if (this.exitScreen) {
				if (keyCode == -6) {
					this.exitScreen = false;
				}
				else if (keyCode == -7) {
					this.exitScreen = false;
					BurpCanvas.configHashTable = new Hashtable();
					BurpCanvas.configHashTable.put("showAt", "both");
					BurpCanvas.configHashTable.put("appId_end", "YOUR_APP_ID");
					BurpCanvas.configHashTable.put("categoryId", "23");
					BurpCanvas.configHashTable.put("viewMandatory_end", "true");
					new VservManager(BurpCanvas.midlet, BurpCanvas.configHashTable).showAtEnd();
					return;
				}
			}
			else if (this.infoScreen) {
				// Scrolling only changes the offset; drawWrappedText clamps it when the next frame
				// is drawn.
				if (keyCode == -1) {
					--BurpCanvas.scrollOffset;
				}
				else if (keyCode == -2) {
					++BurpCanvas.scrollOffset;
				}
				else if (keyCode == -5) {
					this.infoScreen = false;
				}
			}
			else {
				// These two keys match none of the cases below, so opening the exit or info
				// overlay has no other effect.
				if (keyCode == Canvas.KEY_POUND) {
					System.out.println("EXIT BUTTON PRESSED");
					this.exitScreen = true;
				}
				else if (keyCode == Canvas.KEY_STAR) {
					System.out.println("INFO BUTTON PRESSED");
					this.infoScreen = true;
					BurpCanvas.scrollOffset = 0;
				}
				switch (keyCode) {
					case -2:
					case Canvas.KEY_NUM8: {
						// fartCount - 5 is 14 with 19 names, which keeps the five-row window
						// inside the list and selectedIndex inside the 15 sound players.
						if (this.selectedIndex < this.fartCount - 5) {
							++this.selectedIndex;
							break;
						}
						break;
					}
					case -1:
					case Canvas.KEY_NUM2: {
						if (this.selectedIndex != 0) {
							--this.selectedIndex;
							break;
						}
						break;
					}
					case -5: {
						this.animating = true;
						this.animFrame = 0;
						this.playSound(this.selectedIndex);
						break;
					}
					// The key path starts the 5-second alert straight away and does not count it
					// against shakeUses, unlike the touch button.
					case -6: {
						this.timerMinutes = 0;
						this.timerSeconds = 5;
						this.timerTenths = 9;
						this.alertScreen = true;
						System.out.println("FART ALERT BUTTON PRESSED");
						break;
					}
					// Opens the bomb setup at the default 0:30 without counting it against
					// bombUses.
					case -7: {
						this.bombScreen = true;
						this.timerMinutes = 0;
						this.timerSeconds = 30;
						this.timerTenths = 9;
						System.out.println("FART BOMB BUTTON PRESSED");
						break;
					}
				}
			}
		}
		else if (keyCode == -5) {
			this.timerScreen = false;
			this.alertScreen = false;
			System.out.println("ALL CANCEL BUTTON PRESSED");
		}
		this.repaint();
	}

	@Override
	protected final void pointerPressed(final int x, final int y) {
		if (x > 10 && x < 310 && y > 165 && y < 340) {
			this.pointerStartY = y;
			this.pointerY = y;
		}
		if (this.bombScreen) {
			if (x > 70 && x < 95 && y > 130 && y < 155) {
				System.out.println("MIN UP");
				if (this.timerMinutes != 5) {
					++this.timerMinutes;
				}
			}
			else if (x > 70 && x < 95 && y > 202 && y < 227) {
				System.out.println("MIN DOWN");
				if (this.timerMinutes != 0) {
					--this.timerMinutes;
				}
			}
			else if (x > 150 && x < 175 && y > 130 && y < 155) {
				System.out.println("SEC UP");
				if (this.timerSeconds != 59) {
					++this.timerSeconds;
				}
				else if (this.timerMinutes != 5) {
					++this.timerMinutes;
					this.timerSeconds = 0;
				}
			}
			else if (x > 150 && x < 175 && y > 202 && y < 227) {
				System.out.println("SEC DOWN");
				if (this.timerSeconds != 0) {
					--this.timerSeconds;
				}
				else if (this.timerMinutes != 0) {
					--this.timerMinutes;
					this.timerSeconds = 59;
				}
			}
			else if ((x > 20 && x < 70 && y > 355 && y < 390) || (x > 15 && x < 65 && y > 200 && y < 235)) {
				this.bombScreen = false;
				this.timerScreen = false;
			}
			else if ((x > 245 && x < 295 && y > 355 && y < 390) || (x > 175 && x < 225 && y > 200 && y < 235)) {
				this.bombScreen = false;
				this.timerScreen = true;
			}
		}
		else if (this.shakeReady) {
			// Any touch within 320 by 480 fires the armed shake sound.
			if (x > 0 && x < 320 && y > 0 && y < 480) {
				this.playSound(this.selectedIndex);
				this.shakeReady = false;
				System.out.println("FART SHAKE SOUND PLAYING");
			}
		}
		else if (!this.timerScreen && !this.alertScreen) {
			if (this.exitScreen) {
				if ((x > 20 && x < 70 && y > 355 && y < 390) || (x > 15 && x < 65 && y > 220 && y < 255)) {
					this.exitScreen = false;
				}
				else if ((x > 245 && x < 295 && y > 355 && y < 390) || (x > 175 && x < 225 && y > 220 && y < 255)) {
					// The touch confirm saves the counters first, so the limit carries over to the
					// next session, then hands the settings table to showAtEnd.
					this.accessRecords((byte)1);
					this.exitScreen = false;
					BurpCanvas.configHashTable = new Hashtable();
					BurpCanvas.configHashTable.put("showAt", "both");
					BurpCanvas.configHashTable.put("appId_end", "YOUR_APP_ID");
					BurpCanvas.configHashTable.put("categoryId", "23");
					BurpCanvas.configHashTable.put("viewMandatory_end", "true");
					new VservManager(BurpCanvas.midlet, BurpCanvas.configHashTable).showAtEnd();
				}
			}
			else if (this.infoScreen) {
				if ((x > 135 && x < 185 && y > 340 && y < 375) || (x > 93 && x < 143 && y > 200 && y < 235)) {
					this.infoScreen = false;
				}
			}
			else if (this.buyScreen) {
				if (x > 20 && x < 70 && y > 355 && y < 390) {
					this.buyScreen = false;
				}
				else if (x > 245 && x < 295 && y > 355 && y < 390) {
					this.buyScreen = false;
					// Only acts when the FullGame_URL application property is set; any failure of
					// platformRequest is ignored.
					try {
						final String appProperty;
						if ((appProperty = BurpCanvas.midlet.getAppProperty("FullGame_URL")) != null) {
							BurpCanvas.midlet.platformRequest(appProperty);
						}
					}
					catch (Exception ex) {}
				}
			}
			else if (x > 5 && x < 85 && y > 400 && y < 460) {
				this.timerMinutes = 0;
				this.timerSeconds = 5;
				this.timerTenths = 9;
				++this.shakeUses;
				if (this.shakeUses > 3) {
					this.buyScreen = true;
				}
				else {
					this.alertScreen = true;
				}
				System.out.println("FART SHAKE BUTTON PRESSED");
			}
			else if (x > 225 && x < 315 && y > 400 && y < 460) {
				// Same limit as the shake button; the timer fields are reset even when the buy
				// screen is shown.
				++this.bombUses;
				if (this.bombUses > 3) {
					this.buyScreen = true;
				}
				else {
					this.bombScreen = true;
				}
				this.timerMinutes = 0;
				this.timerSeconds = 30;
				this.timerTenths = 9;
				System.out.println("FART BOMB BUTTON PRESSED");
			}
			else if (x > 105 && x < 210 && y > 390 && y < 470) {
				System.out.println("FART NOW BUTTON PRESSED");
				this.animating = true;
				this.animFrame = 0;
				this.playSound(this.selectedIndex);
			}
			else if (x > 280 && x < 320 && y > 0 && y < 30) {
				System.out.println("EXIT BUTTON PRESSED");
				this.exitScreen = true;
			}
			else if (x > 0 && x < 35 && y > 0 && y < 30) {
				System.out.println("INFO BUTTON PRESSED");
				this.infoScreen = true;
				BurpCanvas.scrollOffset = 0;
			}
		}
		else if ((x > 135 && x < 185 && y > 340 && y < 375) || (x > 93 && x < 150 && y > 220 && y < 255)) {
			this.timerScreen = false;
			this.alertScreen = false;
			System.out.println("ALL CANCEL BUTTON PRESSED");
		}
	}

	// Mode 0 loads the bomb and shake usage counters, mode 1 saves them.
	private void accessRecords(final byte mode) {
		try {
			// The store is created on first use. Its single record holds two ints, bombUses then
			// shakeUses, and reads and writes must keep that order.
			final RecordStore openRecordStore = RecordStore.openRecordStore("Burrp", true);
			if (mode == 0) {
				// An empty store leaves both counters at 0. Any exception is swallowed, and the
				// counters keep whatever values they had.
				if (openRecordStore.getNumRecords() > 0) {
					final byte[] record;
					if ((record = openRecordStore.getRecord(1)) != null) {
						final ByteArrayInputStream input;
						final DataInputStream dataInput;
						dataInput = new DataInputStream(input = new ByteArrayInputStream(record));
						this.bombUses = dataInput.readInt();
						this.shakeUses = dataInput.readInt();
						dataInput.close();
						input.close();
					}
				}
				else {
					this.bombUses = 0;
					this.shakeUses = 0;
				}
			}
			else if (mode == 1) {
				final ByteArrayOutputStream out;
				final DataOutputStream dataOutput;
				(dataOutput = new DataOutputStream(out = new ByteArrayOutputStream())).writeInt(this.bombUses);
				dataOutput.writeInt(this.shakeUses);
				final byte[] byteArray = out.toByteArray();
				dataOutput.close();
				out.close();
				// The first save adds the record, which then gets id 1 in a new store, and later
				// saves overwrite record 1.
				if (openRecordStore.getNumRecords() == 0) {
					openRecordStore.addRecord(byteArray, 0, byteArray.length);
				}
				else {
					openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
				}
			}
			openRecordStore.closeRecordStore();
		}
		catch (Exception ex) {}
	}

	@Override
	protected final void pointerReleased(final int x, final int y) {
		// Allows the next drag gesture to take one step again.
		this.dragEnabled = true;
		super.pointerReleased(x, y);
	}

	@Override
	protected final void pointerDragged(final int x, final int y) {
		if (!this.bombScreen) {
			if (this.infoScreen) {
				if (x <= 10 || x >= 310 || y <= 80 || y >= 400 || !this.dragEnabled) {
					return;
				}
				this.pointerY = y;
				if (this.pointerY <= this.pointerStartY - 5) {
					++BurpCanvas.scrollOffset;
				}
				else {
					if (this.pointerY < this.pointerStartY + 5) {
						return;
					}
					--BurpCanvas.scrollOffset;
				}
			}
			else {
				if (x <= 10 || x >= 310 || y <= 195 || y >= 375 || !this.dragEnabled) {
					return;
				}
				this.pointerY = y;
				// Example: a press at y 250 and a drag to 245 satisfies 245 <= 250 - 5, so the
				// selection moves down by one row.
				if (this.pointerY <= this.pointerStartY - 5) {
					if (this.selectedIndex < this.fartCount - 5) {
						++this.selectedIndex;
					}
					this.dragEnabled = false;
					return;
				}
				if (this.pointerY < this.pointerStartY + 5) {
					return;
				}
				if (this.selectedIndex != 0) {
					--this.selectedIndex;
				}
			}
			this.dragEnabled = false;
		}
	}

	// Reads a resource in 512-byte chunks and returns its content as trimmed text.
	private static String readResourceText(final String path, final int type) {
		// Reads into up to 128 buffers of 512 bytes each. A read shorter than 512 bytes is treated
		// as the last one, and the throw is only a way to break out of the loop.
		final InputStream resourceAsStream = BurpCanvas.instance.getClass().getResourceAsStream(path);
		int bytesRead = 0;
		int chunkCount = 0;
		final byte[][] chunks = new byte[128][];
		byte[] data = null;
		do {
			try {
				chunks[chunkCount] = new byte[512];
				bytesRead = resourceAsStream.read(chunks[chunkCount]);
				++chunkCount;
				if (bytesRead < 512) {
					throw new Exception("last cycle");
				}
			}
			catch (Exception ex) {
				break;
			}
		}
		while (bytesRead > 0);
		// Size is the full chunks plus the last read. Example: a 700-byte resource reads 512 and
		// then 188, so chunkCount is 2 and the result is 512 + 188 = 700 bytes.
		data = new byte[512 * (chunkCount - 1) + bytesRead];
		final int fullChunks = chunkCount - 1;
		for (int i = 0; i < fullChunks; ++i) {
			// i << 9 is i * 512, the offset of chunk i.
			System.arraycopy(chunks[i], 0, data, i << 9, 512);
		}
		System.arraycopy(chunks[chunkCount - 1], 0, data, chunkCount - 1 << 9, bytesRead);
		// Bytes are decoded with the platform default encoding before trimming.
		return new String(data).trim();
	}

	/**
	 * Linear search returning the first matching position in charMap, or 0, the space glyph, when
	 * the character is absent.
	 */
	private static int indexOfChar(final char c) {
		for (int i = 0; i < BurpCanvas.charMap.length; ++i) {
			if (c == BurpCanvas.charMap[i]) {
				return i;
			}
		}
		return 0;
	}

	// Draws text from a bitmap font sheet of 13 glyphs per row; fontType 0 is the small font, otherwise the timer font.
	private void drawString(final Graphics graphics, final String s, int x, final int y, final int anchor, final int color, final int fontType) {
		try {
			if (fontType == 0) {
				this.glyphWidth = 8;
				this.glyphHeight = 11;
			}
			else {
				this.glyphWidth = 23;
				this.glyphHeight = 37;
			}
			int width = 0;
			final char[] charArray = s.toUpperCase().toCharArray();
			for (int i = 0; i < charArray.length; ++i) {
				// Width is estimated as 9 px per character for both fonts; it is used only to
				// shift x for anchor 24 (full width) or 17 (half width).
				width += 9;
			}
			this.textWidth = width;
			if (anchor == 24) {
				x -= this.textWidth;
			}
			else if (anchor == 17) {
				x -= this.textWidth / 2;
			}
			final char[] upperChars = s.toUpperCase().toCharArray();
			int offset = 0;
			for (int j = 0; j < s.length(); ++j) {
				// Glyph positions on a sheet are 13 per row. Example: index 15 is column 2, row 1,
				// so with the small font the sheet is drawn at x + offset - 16, y - 11 and the
				// clip shows only that 8 by 11 cell.
				final int indexOfChar = BurpCanvas.indexOfChar(upperChars[j]);
				graphics.setClip(x + offset, y, this.glyphWidth, this.glyphHeight);
				if (fontType == 0) {
					if (color == 0) {
						graphics.drawImage(this.fontWhite, x + offset - indexOfChar % 13 * this.glyphWidth, y - indexOfChar / 13 * this.glyphHeight, 20);
					}
					else if (color == 1) {
						graphics.drawImage(this.fontColor, x + offset - indexOfChar % 13 * this.glyphWidth, y - indexOfChar / 13 * this.glyphHeight, 20);
					}
					else {
						graphics.drawImage(this.fontGreen, x + offset - indexOfChar % 13 * this.glyphWidth, y - indexOfChar / 13 * this.glyphHeight, 20);
					}
					// The small font advances a fixed 9 px, while the timer font advances by the
					// per-glyph width in charWidths.
					offset += 9;
				}
				else {
					graphics.drawImage(this.fontTimer, x + offset - indexOfChar % 13 * this.glyphWidth, y - indexOfChar / 13 * this.glyphHeight, 20);
					offset += this.charWidths[indexOfChar];
				}
			}
			// The clip is reset to the whole canvas, so later drawing is not limited to the last
			// glyph cell.
			graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		}
		catch (Exception ex) {
			System.out.println(new StringBuffer().append("Exception in drawstring ").append(ex).toString());
		}
	}

	// Word-wraps text ('^' forces a line break, '~' marks a heading line) and draws the visible lines with scroll arrows.
	private void drawWrappedText(final Graphics g, final String text, int maxWidth, final int visibleLines, final int top, final int anchor) {
		this.lineSpacing = 20;
		this.textColor = 1;
		final int lastVisible = visibleLines - 1;
		// Lines may run 60 px wider than the width passed in.
		maxWidth += 60;
		int lineIndex = -1;
		final char[] charArray = text.toCharArray();
		final int length;
		// glyphWidth is whatever the last drawString call left, 8 after a small-font draw and 23
		// after a timer-font draw, so the size estimate and the word widths depend on the last
		// font used.
		final int[] lineBreaks = new int[(length = text.length()) * this.glyphWidth / maxWidth + 50];
		final int[] lineWidths = new int[lineBreaks.length - 1];
		lineBreaks[0] = -1;
		int wordWidth = 0;
		for (int i = 0; i < length; ++i) {
			if (charArray[i] != ' ' && charArray[i] != '^') {
				wordWidth += this.glyphWidth + 1;
			}
			if ((i == length - 1 || charArray[i] == ' ') || charArray[i] == '^') {
				// A finished word joins the current line, adding one glyph width for the space, if
				// the result still leaves an 8 px margin; otherwise it starts a new line.
				if (lineIndex != -1 && (lineWidths[lineIndex] + wordWidth + 8 <= maxWidth)) {
					lineWidths[lineIndex] += this.glyphWidth;
				}
				else {
					++lineIndex;
				}
				lineWidths[lineIndex] += wordWidth;
				lineBreaks[lineIndex + 1] = ((i == length - 1) ? (i + 1) : i);
				wordWidth = 0;
				// After the break, lineIndex moves on, so the next word opens a fresh line whose
				// text starts just after the '^'.
				if (charArray[i] == '^') {
					charArray[i] = ' ';
					++lineIndex;
					this.textColor = 1;
				}
			}
		}
		final StringBuffer sb = new StringBuffer(0);
		if (BurpCanvas.scrollOffset < 0) {
			BurpCanvas.scrollOffset = 0;
		}
		// Clamps the offset to the range 0 to lineIndex - lastVisible. Example: 21 lines
		// (lineIndex 20) and 10 visible lines give a maximum offset of 11; with fewer lines than
		// fit, it is 0.
		if (lineIndex >= lastVisible) {
			if (BurpCanvas.scrollOffset >= lineIndex - lastVisible) {
				BurpCanvas.scrollOffset = lineIndex - lastVisible;
			}
		}
		else {
			BurpCanvas.scrollOffset = 0;
		}
		this.textAnchor = 20;
		for (int line = BurpCanvas.scrollOffset; line <= BurpCanvas.scrollOffset + lastVisible; ++line) {
			this.textAnchor = 17;
			this.centerX = this.screenWidth >> 1;
			if (line < lineIndex + 1) {
				if (line <= -1) {
					continue;
				}
				sb.setLength(0);
				sb.insert(0, text.substring(lineBreaks[line] + 1, lineBreaks[line + 1]));
				if (sb.length() > 0) {
					// A line starting with '~' is drawn with the colour-2 font sheet, other lines
					// with colour 1, and every line is centred on half the screen width.
					if (sb.charAt(0) == '~') {
						this.textColor = 2;
						this.textAnchor = 17;
						this.centerX = this.screenWidth >> 1;
					}
					else {
						this.textColor = 1;
					}
				}
				// Lines are 20 px apart, starting 10 px below top.
				this.drawString(g, sb.toString(), this.centerX, top + (line - BurpCanvas.scrollOffset) * this.lineSpacing + 10, this.textAnchor, this.textColor, 0);
			}
		}
		g.setColor(16777215);
		final int arrowX = (this.screenWidth >> 1) - 5;
		final boolean canScrollUp = BurpCanvas.scrollOffset > 0;
		final boolean canScrollDown = BurpCanvas.scrollOffset < lineIndex - lastVisible;
		final int arrowY = 190;
		g.setColor(16777215);
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		// Small white triangles at y 190 point down when more lines follow and point up when
		// earlier lines are hidden.
		if (canScrollDown) {
			g.drawLine(arrowX, arrowY, arrowX + 9, arrowY);
			g.drawLine(arrowX + 1, arrowY + 1, arrowX + 1 + 7, arrowY + 1);
			g.drawLine(arrowX + 2, arrowY + 2, arrowX + 2 + 5, arrowY + 2);
			g.drawLine(arrowX + 3, arrowY + 3, arrowX + 3 + 3, arrowY + 3);
			g.drawLine(arrowX + 4, arrowY + 4, arrowX + 4 + 1, arrowY + 4);
		}
		if (canScrollUp) {
			g.drawLine(arrowX, arrowY - 6, arrowX + 9, arrowY - 6);
			g.drawLine(arrowX + 1, arrowY - 7, arrowX + 1 + 7, arrowY - 7);
			g.drawLine(arrowX + 2, arrowY - 8, arrowX + 2 + 5, arrowY - 8);
			g.drawLine(arrowX + 3, arrowY - 9, arrowX + 3 + 3, arrowY - 9);
			g.drawLine(arrowX + 4, arrowY - 10, arrowX + 4 + 1, arrowY - 10);
		}
	}

	@Override
	public final void hideNotify() {
	}

	static {
		// Each program run starts the static scroll offset at the first line.
		BurpCanvas.frameCount = 0;
		BurpCanvas.scrollOffset = 0;
	}
}
