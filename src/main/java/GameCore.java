import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The game's shared state, its drawing helpers and the per-level tables that the actors read.
 */
public final class GameCore
{
	public static Graphics graphics;
	public static Sprite[] sprites = new Sprite[82];
	// The length of the last tick, in ms.
	public static long frameTime;
	private static long clock;
	public static int state;
	public static int score;
	public static int cameraY;
	public static int gameMode = 4;
	public static int level;
	public static ActorGroup holeGroup = new ActorGroup();
	public static ActorGroup runnerGroup = new ActorGroup();
	public static ActorGroup sceneGroup = new ActorGroup();
	public static int bottomRowCount;
	public static int[] cardStates = new int[8];
	public static int gridColumns;
	public static int gridRows;
	public static int swapCount;
	public static int detourChance;
	public static int[][] crossDurations = new int[100][3];
	public static int[][] swapDurations = new int[100][2];
	public static int[][] levelChances = new int[100][4];
	public static int[] holeTaken = new int[4];
	public static int[][] caughtRunners = new int[4][5];
	public static int wantedRunner;
	public static int winningPlayer = -1;
	public static int grabFrame;
	public static int resultTimer;
	public static int activePlayer;
	public static int roundPhase;
	public static int roundResult;
	public static int targetRunner;
	public static long arrowTime;
	public static int overlayAlpha;
	public static int mazeColumns;
	public static int mazeRows;
	public static int cellSize;
	public static int playerFromX;
	public static int playerFromY;
	public static int playerToX;
	public static int playerToY;
	public static int playerStep;
	
	static
	{
		// The crossing times and the swap moves get shorter with the level, and runners seek
		// holes more often. Columns that no rule reads stay 0.
		for(int l=0;l<100;l++)
		{
			crossDurations[l][1] = 4000 - 20 * l;
			crossDurations[l][2] = 2000 - 10 * l;
			swapDurations[l][1] = 1200 - 8 * l;
			levelChances[l][2] = 30 + l / 2;
			levelChances[l][3] = 10 + l / 10;
		}
	}
	
	public static void loadSprites()
	{
		sprites[33] = new Sprite("/sprites/33.png", 16, 16, 2, 4);
		sprites[50] = new Sprite("/sprites/50.png", 20, 16, 2, 4);
		sprites[52] = new Sprite("/sprites/52.png", 24, 24, 2, 5);
		sprites[61] = new Sprite("/sprites/61.png", 31, 41, 24, 0);
		sprites[64] = new Sprite("/sprites/64.png", 32, 24, 3, 3);
		sprites[65] = new Sprite("/sprites/65.png", 20, 20, 2, 3);
		sprites[66] = new Sprite("/sprites/66.png", 16, 16, 2, 5);
		sprites[67] = new Sprite("/sprites/67.png", 24, 24, 3, 3);
		sprites[81] = new Sprite("/sprites/81.png", 240, 320, 1, 0);
	}
	
	// Each frame shows for its delay times 40 ms, and a delay of 0 keeps the first frame.
	public static void drawEffect(int layer, int animation, long time, int x, int y)
	{
		Sprite sprite = sprites[layer];
		int frame = 0;
		int delay = sprite.getFrameDelay(animation, 0);
		if(delay != 0)
			frame = (int)(time / (delay * 40L) % sprite.getFrameCount(animation));
		sprite.drawAnimation(graphics, animation, frame, x, y, 0);
	}
	
	public static long animationClock()
	{
		return clock;
	}
	
	// The text is centred on (x, y). The only anchor in use is 0.
	public static void drawText(String text, int x, int y, int color, int anchor)
	{
		graphics.setColor(new Color(color));
		FontMetrics metrics = graphics.getFontMetrics();
		graphics.drawString(text, x - metrics.stringWidth(text) / 2, y + (metrics.getAscent() - metrics.getDescent()) / 2);
	}
	
	public static int toScreenY(int y)
	{
		return MathUtil.fromFixed(y) - cameraY;
	}
	
	public static void addScore(int points)
	{
		score += points;
	}
	
	// State 11 means the round is over.
	public static void setState(int newState)
	{
		state = newState;
	}
}
