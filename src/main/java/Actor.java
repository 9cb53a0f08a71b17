/**
 * Drives one game object whose behaviour is chosen by its mode number: start sets it up for a
 * mode, tick advances its logic once per frame, and render draws it and steps its sprite animation
 * through drawFrame. Many fields are reused with a different meaning in each mode, so deltaX,
 * timer, phase, holeIndex and lastHoleIndex can hold card values, move counts, radii, angles or
 * alpha. Positions are plain pixels in some modes, such as 3, 10 and 12, and fixed-point values in
 * the modes whose render passes them through MathUtil.fromFixed. Actors coordinate through static
 * state: slotCounts here, plus GameCore tables such as holeTaken, cardStates and caughtRunners.
 */
public final class Actor
{
	public int posX;
	public int posY;
	public int startX;
	private int startY;
	public int targetX;
	public int targetY;
	/**
	 * Milliseconds of the current timed move that have passed, summed from GameCore.frameTime by
	 * moveOverTime and reset to 0 before each new move.
	 */
	private long elapsedTime;
    /**
     * Wall-clock milliseconds when a mode 4 actor was started or last arrived at a hole; the wait
     * before its next move is measured from here.
     */
    private long lastSpawnTime;
	/**
	 * Step per tick on each axis, in fixed point, used by stepTowardTarget in modes 9 and 13.
	 */
	private int speed;
	public int velocity;
	public int direction;
	public int deltaX;
	public int timer;
	public int phase;
	public int holeIndex;
	public int lastHoleIndex;
	/**
	 * Set to 1 while a mode 4 move heads only to the halfway point and then returns to the hole it
	 * left.
	 */
	private int detour;
    /**
     * Random wait in milliseconds, from 200 to 1000, that a mode 4 actor stays at a hole before
     * moving on.
     */
    private int nextDelay;
    /**
     * Length in milliseconds of the current mode 4 move, handed to moveOverTime.
     */
    private int moveDuration;
	public int mode;
	public boolean active = true;
    public int spareInt;
	public boolean moving;
	/**
	 * Index into GameCore.sprites. reset sets it to -1, so setSpriteAnimation or setFixedAnimation
	 * must run before drawFrame uses it.
	 */
	private int spriteLayer;
	public int animationId;
	private int frameIndex;
	private boolean animationDone;
	/**
	 * Counts drawFrame calls spent on the current frame; it is compared with that frame's delay.
	 */
	private int frameTimer;
	/**
	 * Nothing here sets this false, so an animation that reaches its end wraps back to frame 0.
	 */
	private boolean loopFrames = true;
	/**
	 * Shared by all actors: for each hole index, how many mode 4 actors sit at or are heading to
	 * that hole. The choice loop in tick skips holes that already count 2. The array has room for
	 * four holes.
	 */
	public static int[] slotCounts;
	
	static
	{
		slotCounts = new int[4];
	}
	
	/**
	 * Puts the actor at (120, 160) in mode 0 with zero velocity. Setting spriteLayer and
	 * animationId to -1 means the next setSpriteAnimation call always restarts frame state, since
	 * no real layer or animation matches -1.
	 */
	public final void reset()
	{
		this.posX = 120;
		this.posY = 160;
		this.velocity = 0;
		this.mode = 0;
		this.spriteLayer = -1;
		this.animationId = -1;
		this.active = true;
	}
	
	/**
	 * The meaning of arg1 to arg4 depends on mode. The shared fields are cleared first, so a mode
	 * that sets none of them, such as 2, 12 or 14, starts with them at zero; modes with no branch
	 * here get only this clearing.
	 */
	public final void start(int mode, int arg1, int arg2, int arg3, int arg4)
	{
		this.mode = mode;
		this.lastHoleIndex = 0;
		this.holeIndex = 0;
		this.phase = 0;
		this.timer = 0;
		this.deltaX = 0;
		this.direction = 0;
		if(this.mode != 2)
		{
			if(this.mode == 3)
			{
				Actor actor = this;
				// This centres a row of 31-pixel cards with 5-pixel gaps on x = 120 and places
				// card arg4 every 36 pixels. For example, with 3 cards the first sits at 120 - 36 =
				// 84.
				actor.startX = actor.posX = 120 - (GameCore.bottomRowCount * 31 + ((GameCore.bottomRowCount - 1) * 5) - 31) / 2 + arg4 * 36;
				// Cards sit on one row at y = 280. direction picks the sprite variant, deltaX is
				// the card's value and timer is the card's index into GameCore.cardStates, which
				// render checks.
				actor.posY = 280;
				actor.direction = arg2;
				actor.deltaX = arg3;
				actor.timer = arg1;
				actor.setSpriteAnimation(61, 2);
			}
			else if(this.mode == 4)
			{
				Actor actor = this;
				// direction picks a block of eight animations starting at 6 + direction*8, one per
				// heading; render adds the heading index 0 to 7.
				direction = arg1;
				actor.deltaX = arg3;
				actor.holeIndex = arg4;
				// timer counts how many more moves this actor may make; tick decrements it per
				// move and stops moving at zero.
				actor.timer = GameCore.swapCount;
				Actor hole = (Actor)GameCore.holeGroup.actors.elementAt(arg2);
				int holeX = hole.posX;
				actor.targetX = holeX;
				actor.startX = holeX;
				// Start, target and position all equal the starting hole's position, so the first
				// tick sees the actor as arrived and waits nextDelay before the first move.
				actor.posX = holeX;
				int holeY = hole.posY;
				actor.targetY = holeY;
				actor.startY = holeY;
				actor.posY = holeY;
				actor.setSpriteAnimation(65, 6+(arg1<<3));
				actor.lastHoleIndex = arg2;
				actor.detour = 0;
				actor.nextDelay = MathUtil.randomRange(200, 1000);
				actor.lastSpawnTime = System.currentTimeMillis();
			}
			else if(this.mode == 5)
			{
				Actor actor = this;
				// Shown with the idle animation 0 + direction*2; render returns to it once
				// animation 1 + direction*2 finishes.
				direction = arg1;
				actor.deltaX = arg4;
				actor.posX = arg2;
				actor.posY = arg3;
				actor.setSpriteAnimation(64, 0+(actor.direction<<1));
			}
			else if(this.mode == 6)
			{
				Actor actor = this;
				this.posY = 33570816;
				actor.posX = 120;
				// start leaves direction and deltaX at zero, and tick only changes velocity while
				// it differs from deltaX, so the actor stays still until a caller sets a non-zero
				// deltaX or direction.
				actor.velocity = 0;
			}
			else if(this.mode == 7)
			{
				Actor actor = this;
				direction = arg1;
				actor.targetY = arg2;
				actor.startY = arg2;
				actor.posY = arg2;
				// These actors cross the screen from 30 pixels past one side to 30 pixels past the
				// other. arg3 picks the side, so the start and target are always on opposite sides.
				actor.startX = actor.posX = arg3 == 0?MathUtil.toFixed(-30):MathUtil.toFixed(270);
				actor.targetX = arg3 == 1?MathUtil.toFixed(-30):MathUtil.toFixed(270);
				actor.moving = true;
				actor.elapsedTime = 0L;
				// timer holds the crossing time in milliseconds, picked between columns 2 and 1 of
				// this level's crossDurations row, and tick passes it to moveOverTime.
				actor.timer = MathUtil.randomRange(GameCore.crossDurations[GameCore.level][2], GameCore.crossDurations[GameCore.level][1]);
				// A start at 270 has posX >= 0, so it takes the odd entry of the direction's pair
				// in crossAnimations; a start at -30 takes the even one.
				if(actor.posX >= 0)
					actor.setSpriteAnimation(65, GameData.crossAnimations[(actor.direction<<1)+1]);
				else
					actor.setSpriteAnimation(65, GameData.crossAnimations[actor.direction<<1]);
			}
			else if(this.mode == 8)
			{
				Actor actor = this;
				direction = arg1;
				actor.deltaX = arg4;
				actor.posX = arg2;
				actor.posY = arg3;
				// phase is cleared here as well; in tick a phase of 1 plays animation 8 +
				// direction instead of looking for a runner.
				actor.timer = 0;
				actor.phase = 0;
				actor.setSpriteAnimation(67, arg1);
			}
			else if(this.mode == 9)
			{
				Actor actor = this;
				direction = arg1;
				actor.deltaX = arg2;
				// timer is this runner's id; a catcher stores it in caughtRunners and compares it
				// with GameCore.wantedRunner.
				actor.timer = arg3;
				actor.phase = 0;
				// The runner appears at a random point with holeIndex -1, so it holds no hole
				// reservation.
				actor.randomTarget();
				actor.posX = actor.targetX;
				actor.posY = actor.targetY;
				// Each runner gets its own step size between 2 and 4 pixels in fixed point.
				actor.speed = MathUtil.randomRange(MathUtil.toFixed(2), MathUtil.toFixed(4));
				actor.setSpriteAnimation(67, 12+(actor.direction<<1));
			}
			else if(this.mode == 10)
			{
				Actor actor = this;
				// Centres 41-pixel cards with 5-pixel gaps on x = 120, one every 46 pixels. With 4
				// columns: (164 + 15 - 41) / 2 = 69, so baseX = 51 and cards sit at 51, 97, 143
				// and 189, symmetric about 120.
				int baseX = 120 - (GameCore.gridColumns * 41 + ((GameCore.gridColumns - 1) * 5) - 41) / 2;
				// With more than one row, indexes from gridColumns upward go on a second row at y
				// = 220, counted again from column 0.
				if(GameCore.gridRows != 1 && arg1 >= GameCore.gridColumns)
				{
					actor.posX = baseX + ((arg1-GameCore.gridColumns) * 46);
					actor.posY = 220;
				}
				else
				{
					actor.posX = baseX + (arg1 * 46);
					actor.posY = 165;
				}
				actor.direction = arg2;
				actor.deltaX = arg3;
				actor.timer = arg1;
				// From level 10, a value from 2 to 18 has a 30% chance of being shown as a sum of
				// two digits, marked by phase 1.
				if(actor.deltaX <= 18 && actor.deltaX > 1 && MathUtil.randomRange(0, 100) < 30 && GameCore.level >= 10)
				{
					actor.phase = 1;
					do
						actor.holeIndex = MathUtil.randomRange(1, actor.deltaX-1);
					while(actor.deltaX-actor.holeIndex > 9 || actor.holeIndex > 9);
					actor.lastHoleIndex = actor.deltaX-actor.holeIndex;
				}
				else
					actor.phase = 0;
				actor.setSpriteAnimation(61, 2);
			}
			else if(this.mode == 11)
			{
				Actor actor = this;
				// direction is the character code that render draws.
				direction = arg1;
				// The angular speed has a random sign, and its size lies between one third and all
				// of arg2 in 12-bit fixed point.
				actor.deltaX = (MathUtil.randomInt(0, 100) < 50?1:-1) * MathUtil.randomRange((arg2<<12)/3, (arg2<<12));
				// Random starting angle; tick then wraps the angle at 2097152.
				actor.timer = MathUtil.randomRange(0, 1474560);
				// The orbit radius grows with the slot index, in steps of 100 divided by arg4.
				actor.phase = MathUtil.toFixed(100)/arg4*(arg3+1);
				actor.setOrbitAngle(actor.timer);
			}
			else if(13 == this.mode)
			{
				Actor actor = this;
				// holeIndex here is a row of GameData.spawnAreas, not a hole, so the actor wanders
				// only inside that area.
				holeIndex = arg2-3;
				actor.chooseTarget(actor.holeIndex);
				actor.posX = actor.targetX;
				actor.posY = actor.targetY;
				// Step size between 1.5 and 3 pixels in fixed point.
				actor.speed = MathUtil.randomRange(MathUtil.toFixed(3) / 2, MathUtil.toFixed(3));
				actor.setSpriteAnimation(50, arg1);
			}
		}
	}
	
	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
	
	private void setOrbitAngle(int angle)
	{
		// phase is the orbit radius in fixed point; dividing by 4096 removes the scale of the cos
		// and sin results.
		this.posX = GameData.orbitCenterX + this.phase * MathUtil.cos(angle) / 4096;
		this.posY = GameData.orbitCenterY + this.phase * MathUtil.sin(angle) / 4096;
	}
	
	/**
	 * Picks a random fixed-point point inside spawnAreas row index. x is drawn from margin to 240
	 * minus margin, so the range is symmetric about 120, and y lies between the row's second and
	 * third values. Clearing phase makes mode 13 start walking again, and direction records
	 * whether the target lies to the right, for use as draw flags.
	 */
	private void chooseTarget(int index)
	{
		this.targetX = MathUtil.toFixed(MathUtil.randomRange(GameData.spawnAreas[index][0], 240-GameData.spawnAreas[index][0]));
		this.targetY = MathUtil.toFixed(MathUtil.randomRange(GameData.spawnAreas[index][1], GameData.spawnAreas[index][2]));
		this.phase = 0;
		if(this.targetX > this.posX)
			this.direction = 1;
		else
			this.direction = 0;
	}
	
	private void randomTarget()
	{
		// A random point from 70 to 170 across and 110 to 185 down, in fixed point.
		this.targetX = MathUtil.toFixed(MathUtil.randomRange(70, 170));
		this.targetY = MathUtil.toFixed(MathUtil.randomRange(110, 185));
		// -1 marks that no hole is reserved, so later code does not release any holeTaken entry.
		this.holeIndex = -1;
	}
	
	/**
	 * Moves a runner's target to a free hole and reserves it. The runner's own reservation is
	 * released first, so the hole it leaves can be chosen again. Levels 33 and 66 raise the number
	 * of usable holes from 2 to 3 and 4.
	 */
	private void pickFreeHole()
	{
		if(this.holeIndex >= 0)
		{
			GameCore.holeTaken[this.holeIndex] = 0;
			this.holeIndex = -1;
		}
		int holeCount = 2;
		if(GameCore.level >= 33)holeCount = 3;
		if(GameCore.level >= 66)holeCount = 4;
		int usedCount = 0;
		for(int i=0;i<holeCount;i++)
			usedCount += GameCore.holeTaken[i];
		// When every usable hole is taken, the runner heads to a random point instead, which also
		// keeps the retry loop below from spinning forever.
		if(usedCount == holeCount)
		{
			this.randomTarget();
			return;
		}
		int hole;
		do
			hole = MathUtil.randomRange(0, holeCount-1);
		while(GameCore.holeTaken[hole] == 1);
		// holePositions stores each hole as an x, y pair, so hole h uses entries 2h and 2h + 1.
		this.targetX = GameData.holePositions[hole<<1];
		this.targetY = GameData.holePositions[(hole<<1)+1];
		GameCore.holeTaken[hole] = 1;
		this.holeIndex = hole;
	}
	
	/**
	 * Moves each axis on its own by speed and clamps at the target so it never overshoots. Returns
	 * true only once both axes have arrived, so a diagonal path finishes one axis before the
	 * other.
	 */
	private boolean stepTowardTarget()
	{
		if(this.posX < this.targetX)
		{
			this.posX += this.speed;
			if(this.posX > this.targetX)this.posX = this.targetX;
		}
		if(this.posX > this.targetX)
		{
			this.posX -= this.speed;
			if(this.posX < this.targetX)this.posX = this.targetX;
		}
		if(this.posY < this.targetY)
		{
			this.posY += this.speed;
			if(this.posY > this.targetY)this.posY = this.targetY;
		}
		if(this.posY > this.targetY)
		{
			this.posY -= this.speed;
			if(this.posY < this.targetY)this.posY = this.targetY;
		}
		if(this.posX == this.targetX && this.posY == this.targetY)
			return true;
		return false;
	}
	
	/**
	 * Draws a card from sprite layer 61: a background image, then its value. In GameCore.gameMode
	 * 19 the background depends on the value: image 46 up to 18, image 45 up to 40, and image 0
	 * above that.
	 */
	public final void draw()
	{
		GameCore.sprites[61].setVariant(this.direction);
		if(GameCore.gameMode == 19)
		{
			if(this.deltaX <= 18)
				GameCore.sprites[61].drawImage(GameCore.graphics, 46, this.posX, this.posY, 0);
			else if(this.deltaX <= 40)
				GameCore.sprites[61].drawImage(GameCore.graphics, 45, this.posX, this.posY, 0);
			else
				GameCore.sprites[61].drawImage(GameCore.graphics, 0, this.posX, this.posY, 0);
		}
		else
			GameCore.sprites[61].drawImage(GameCore.graphics, 0, this.posX, this.posY, 0);
		if(this.phase == 0)
		{
			// Values under 10 use image 1 + value. Larger values use a tens image from 11 and a
			// units image from 21, so 37 draws images 14 and 28.
			if(this.deltaX < 10)
			{
				GameCore.sprites[61].drawImage(GameCore.graphics, 1+this.deltaX, this.posX, this.posY, 0);
			}
			else
			{
				GameCore.sprites[61].drawImage(GameCore.graphics, 11+(this.deltaX/10), this.posX, this.posY, 0);
				GameCore.sprites[61].drawImage(GameCore.graphics, 21+(this.deltaX%10), this.posX, this.posY, 0);
			}
		}
		else
		{
			// In the sum form the two digits are drawn 6 pixels to either side of the card centre,
			// with image 47 between them.
			GameCore.sprites[61].drawImage(GameCore.graphics, 11+this.holeIndex, this.posX-6, this.posY, 0);
			GameCore.sprites[61].drawImage(GameCore.graphics, 21+this.lastHoleIndex, this.posX+6, this.posY, 0);
			GameCore.sprites[61].drawImage(GameCore.graphics, 47, this.posX, this.posY, 0);
		}
	}
	
	/**
	 * Places the actor on the straight line from startX, startY toward the given target, at
	 * elapsedTime / duration of the way. elapsedTime is clamped to duration, so the last step
	 * lands on the target exactly and returns true. For example, start 0, target 100, duration 400
	 * and elapsed 100 gives 25. Because elapsedTime is a long, the product is computed in long
	 * before dividing. duration must be above zero.
	 */
	private boolean moveOverTime(long duration, int targetX, int targetY)
	{
		this.elapsedTime += GameCore.frameTime;
		if(this.elapsedTime > duration)
			this.elapsedTime = duration;
		this.posX = this.startX + (int)((targetX-this.startX) * this.elapsedTime / duration);
		this.posY = this.startY + (int)((targetY-this.startY) * this.elapsedTime / duration);
		if(this.posX == targetX && this.posY == targetY)
			return true;
		else
			return false;
	}
	
	/**
	 * Draws the actor for its mode and, through drawFrame, moves its animation forward. Inactive
	 * actors are neither drawn nor animated.
	 */
	public final void render()
	{
		if(!this.active)
			return;
		
		if (0 == this.mode || 1 == this.mode)
		{
			if (1 == this.mode)
			{
				// In mode 1, deltaX and timer hold a fixed-point position and phase and holeIndex
				// a velocity, as set by setData. A direction of 0 leaves the actor still.
				if (0 != this.direction)
				{
					int[] pos = new int[]{ this.deltaX, this.timer };
					int[] vel = new int[]{ this.phase, this.holeIndex };
					MathUtil.applyMotion(pos, this.direction, vel);
					this.deltaX = pos[0];
					this.timer = pos[1];
					this.posX = MathUtil.fromFixed(pos[0]);
					this.posY = MathUtil.fromFixed(pos[1]);
				}
			}
			// start sets lastHoleIndex to 0, so the sprite variant is applied unless a caller sets
			// it negative.
			if(this.lastHoleIndex >= 0)
				GameCore.sprites[this.spriteLayer].setVariant(this.lastHoleIndex);
			drawFrame(this.posX, this.posY, 0);
		}
		if (2 == this.mode)
		{
			Actor actor = this;
			// Mode 2 uses animationId as a plain image index on layer 81, faded by
			// GameCore.overlayAlpha.
			GameCore.sprites[81].alpha = GameCore.overlayAlpha;
			GameCore.sprites[81].drawImage(GameCore.graphics, actor.animationId, actor.posX, actor.posY, 0);
		}
		else if (3 == this.mode || 10 == this.mode)
		{
			// A non-zero card state draws the card's animation; zero draws the value face through
			// draw().
			if (GameCore.cardStates[this.timer] != 0)
			{
				GameCore.sprites[61].setVariant(this.direction);
				drawFrame(this.posX, this.posY, 0);
			}
			else
				this.draw();
		}
		else if (4 == this.mode)
		{
			// The actor is drawn only mid-move, when it is at neither its start nor its target, so
			// a mode 4 actor resting at a hole is not drawn.
			if((this.posX != this.targetX || this.posY != this.targetY) && (this.posX != this.startX || this.posY != this.startY))
			{
				// Heading index with 0 up, 2 right, 4 down and 6 left, and odd values for
				// diagonals, where y grows downward. A start of (0, 0) with target (10, 10) gives
				// 3, down-right.
				int dir = 0;
				if(this.startX == this.targetX)
				{
					if(this.startY > this.targetY)
						dir = 0;
					else
						dir = 4;
				}
				else if(this.startY == this.targetY)
				{
					if(this.startX < this.targetX)
						dir = 2;
					else
						dir = 6;
				}
				else if(this.startX < this.targetX && this.startY < this.targetY)
					dir = 3;
				else if(this.startX < this.targetX && this.startY > this.targetY)
					dir = 1;
				else if(this.startX > this.targetX && this.startY < this.targetY)
					dir = 5;
				else if(this.startX > this.targetX && this.startY > this.targetY)
					dir = 7;
				int anim = dir+(6+(this.direction<<3));
				if(this.animationId != anim)
					this.setAnimation(anim);
				drawFrame(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), 0);
			}
		}
		else if (5 == this.mode)
		{
			// Once the one-shot animation 1 + direction*2 has finished, the idle animation 0 +
			// direction*2 comes back.
			if(1+(this.direction<<1) == this.animationId && this.animationDone)
				this.setAnimation(0+(this.direction<<1));
			drawFrame(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), 0);
			// In round phase 3 an arrow shows beside every such actor; in phase 4 only the active
			// player's does. Directions 0, 1 and 3 put it 28 pixels right, left or above; any
			// other direction keeps it 28 pixels below with effect variant 0.
			if(GameCore.roundPhase == 3 || (GameCore.roundPhase == 4 && GameCore.activePlayer == this.direction))
			{
				int offX = 0;
				int offY = 28;
				int sprite = 0;
				if(this.direction == 0)
				{
					sprite = 2;
					offX = 28;
					offY = 0;
				}
				else if(this.direction == 1)
				{
					sprite = 3;
					offX = -28;
					offY = 0;
				}
				else if(this.direction == 3)
				{
					sprite = 1;
					offX = 0;
					offY = -28;
				}
				GameCore.drawEffect(66, sprite, GameCore.arrowTime, MathUtil.fromFixed(this.posX) + offX, MathUtil.fromFixed(this.posY) + offY);
			}
			// The active player's result marker is variant 15 for a roundResult of 1, 16 for -1
			// and 14 otherwise, 15 pixels above.
			if(this.direction == GameCore.activePlayer && GameCore.roundPhase == 4)
			{
				if(GameCore.roundResult == 1)
					GameCore.drawEffect(66, 15, 0L, MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY) - 15);
				else if(GameCore.roundResult == -1)
					GameCore.drawEffect(66, 16, 0L, MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY) - 15);
				else
					GameCore.drawEffect(66, 14, 0L, MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY) - 15);
			}
			// On a lost round, the actor whose direction matches the lastHoleIndex of the target
			// runner is also marked with variant 15.
			if(GameCore.roundResult == -1 && GameCore.roundPhase == 4 && GameCore.runnerGroup.getActor(GameCore.targetRunner).lastHoleIndex == this.direction)
				GameCore.drawEffect(66, 15, 0L, MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY) - 15);
		}
		else if (6 == this.mode)
		{
			int screenY;
			// Drawn only while its screen y stays within -40 to 320; effect variant 0 is used at x
			// = 120 and variant 3 anywhere else.
			if((screenY = GameCore.toScreenY(this.posY)) <= 320 && screenY >= -40)
			{
				if(this.posX == 120)
					GameCore.drawEffect(33, 0, GameCore.animationClock(), this.posX, screenY);
				else
					GameCore.drawEffect(33, 3, GameCore.animationClock(), this.posX, screenY);
			}
		}
		else if (7 == this.mode)
		{
			drawFrame(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), 0);
		}
		else if (8 == this.mode)
		{
			// Animation 22 + direction uses GameCore.grabFrame as its variant. Any other animation
			// uses timer, which tick sets to the caught runner's direction.
			if(this.animationId != 22+this.direction)
			{
				// When the catch animation 4 + direction or animation 8 + direction has finished,
				// the idle animation 0 + direction comes back.
				if((4+this.direction == this.animationId || 8+this.direction == this.animationId) && this.animationDone)
					this.setAnimation(0+this.direction);
				GameCore.sprites[this.spriteLayer].setVariant(this.timer);
			}
			else
				GameCore.sprites[this.spriteLayer].setVariant(GameCore.grabFrame);
			drawFrame(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), 0);
			if(GameCore.resultTimer > 0)
			{
				int offX = 0;
				int offY = 20;
				if(this.direction == 0)
				{
					offX = -10;
					offY = 20;
				}
				else if(this.direction == 1)
				{
					offX = 10;
					offY = 20;
				}
				else if(this.direction == 3)
				{
					offY = 15;
				}
				if(this.direction == GameCore.activePlayer)
				{
					// For the active player, the first 15 ticks of resultTimer show variant 14
					// before the win or loss marker.
					if(GameCore.resultTimer < 15)
						GameCore.drawEffect(66, 14, 0L, MathUtil.fromFixed(this.posX) + offX, MathUtil.fromFixed(this.posY) + offY);
					else if(GameCore.roundResult == 1)
						GameCore.drawEffect(66, 15, 0L, MathUtil.fromFixed(this.posX) + offX, MathUtil.fromFixed(this.posY) + offY);
					else if(GameCore.roundResult == -1)
						GameCore.drawEffect(66, 16, 0L, MathUtil.fromFixed(this.posX) + offX, MathUtil.fromFixed(this.posY) + offY);
				}
				else
				{
					// On a lost round, any other player who holds the wanted runner in
					// caughtRunners gets variant 15.
					if(GameCore.roundResult == -1 && GameCore.resultTimer >= 15)
					{
						for(int i=0;i<GameCore.caughtRunners[this.direction].length;i++)
						{
							if(GameCore.caughtRunners[this.direction][i] == GameCore.wantedRunner)
								GameCore.drawEffect(66, 15, 0L, MathUtil.fromFixed(this.posX) + offX, MathUtil.fromFixed(this.posY) + offY);
						}
					}
				}
			}
		}
		else if (9 == this.mode)
		{
			// The runner turns its sprite to face the way it walks, swapping between animations 12
			// + direction*2 and 13 + direction*2 only when the other one of that pair is showing.
			if (this.targetX > this.posX && this.animationId == 13+(this.direction<<1))
				this.setAnimation(12+(this.direction<<1));
			if (this.targetX < this.posX && this.animationId == 12+(this.direction<<1))
				this.setAnimation(13+(this.direction<<1));
			drawFrame(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), 0);
		}
		else if (11 == this.mode)
		{
			// direction holds a character code, so each actor draws one letter at its orbit
			// position.
			GameCore.drawText(String.valueOf((char)this.direction), MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), 0x5010, 0);
		}
		else if (12 == this.mode)
		{
			drawFrame(this.posX, this.posY, 0);
		}
		else if (13 == this.mode)
		{
			drawFrame(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY), this.direction);
		}
		else if(14 == this.mode)
		{
			int y = MathUtil.fromFixed(this.posY);
			int x = MathUtil.fromFixed(this.posX);
			// holeIndex serves as alpha, raised by tick, and lastHoleIndex as an angle whose sine
			// sways x by up to 81920 in fixed point.
			GameCore.sprites[this.spriteLayer].alpha = this.holeIndex;
			x += MathUtil.fromFixedLong(MathUtil.multiplyFixed(MathUtil.sin(this.lastHoleIndex), 81920));
			drawFrame(x, y, 0);
		}
	}
	
	/**
	 * Prepares a mode 1 actor: arg1 and arg2 become both the pixel position and its fixed-point
	 * copy in deltaX and timer, arg3 and arg4 the velocity in phase and holeIndex, and arg5 is not
	 * read. direction is set to 0, so the actor only moves once a caller sets it.
	 */
	public final void setData(int arg1, int arg2, int arg3, int arg4, int arg5)
	{
		this.setPosition(arg1, arg2);
		this.deltaX = MathUtil.toFixed(arg1);
		this.timer = MathUtil.toFixed(arg2);
		this.phase = MathUtil.toFixed(arg3);
		this.holeIndex = MathUtil.toFixed(arg4);
		this.direction = 0;
	}
	
	public final void tick()
	{
		// Modes 2 and 3 are skipped outright, and modes 0, 1, 5 and 10 match no branch, so a tick
		// changes nothing for them.
		if(2 != this.mode && 3 != this.mode)
		{
			if(4 == this.mode)
			{
				Actor actor = this;
				if(actor.posX == actor.targetX && actor.posY == actor.targetY)
				{
					// wait at the current hole until the delay has passed and moves remain
					if(System.currentTimeMillis() - actor.lastSpawnTime <= actor.nextDelay || actor.timer <= 0)
						return;
					// A new move starts: a fresh wait for the next arrival, one fewer move left,
					// and a random hole that is not the current one and holds fewer than two
					// actors.
					actor.nextDelay = MathUtil.randomRange(200, 1000);
					actor.timer--;
                    do
                        actor.phase = MathUtil.randomRange(0, GameCore.holeGroup.actors.size()-1);
                    while (actor.phase == actor.lastHoleIndex || slotCounts[actor.phase] >= 2);
                    // The count for the hole being left is dropped, then added back there on a
                    // detour, because a detour returns to that hole.
                    slotCounts[actor.lastHoleIndex]--;
					// The detour chance in percent is GameCore.detourChance shared among all
					// runners; for example 60 with 3 runners gives 20.
					if(MathUtil.randomRange(0, 100) < (GameCore.detourChance / GameCore.runnerGroup.actors.size()))
						actor.detour = 1;
					if(actor.detour == 0)
						slotCounts[actor.phase]++;
					else
						slotCounts[actor.lastHoleIndex]++;
					actor.startX = actor.posX;
					actor.startY = actor.posY;
					if(actor.detour == 0)
					{
						actor.targetX = ((Actor)GameCore.holeGroup.actors.elementAt(actor.phase)).posX;
						actor.targetY = ((Actor)GameCore.holeGroup.actors.elementAt(actor.phase)).posY;
					}
					else
					{
                        // A detour stops halfway between the current hole and the chosen one.
                        actor.targetX = (((Actor) GameCore.holeGroup.actors.elementAt(actor.phase)).posX + actor.startX) / 2;
                        actor.targetY = (((Actor) GameCore.holeGroup.actors.elementAt(actor.phase)).posY + actor.startY) / 2;
					}
					actor.elapsedTime = 0;
					// The move takes from half to all of column 1 of this level's swapDurations
					// row.
					actor.moveDuration = MathUtil.randomRange(GameCore.swapDurations[GameCore.level][1]/2, GameCore.swapDurations[GameCore.level][1]);
				}
				// This also runs on the tick a move was chosen, so motion begins at once.
				if(actor.moveOverTime(actor.moveDuration, actor.targetX, actor.targetY))
				{
					if(actor.detour == 1)
					{
						// Reached the halfway point: head back to the hole it came from. phase
						// becomes that hole, so the normal arrival later leaves lastHoleIndex
						// unchanged.
						actor.detour = 0;
						actor.targetX = ((Actor)GameCore.holeGroup.actors.elementAt(actor.lastHoleIndex)).posX;
						actor.targetY = ((Actor)GameCore.holeGroup.actors.elementAt(actor.lastHoleIndex)).posY;
						actor.startX = actor.posX;
						actor.startY = actor.posY;
						actor.phase = actor.lastHoleIndex;
						actor.elapsedTime = 0;
					}
					else
					{
						actor.startX = actor.posX;
						actor.startY = actor.posY;
						Actor other = ((Actor)GameCore.holeGroup.actors.elementAt(actor.phase));
						// Arrival starts the one-shot animation 1 + direction*2 on the hole
						// reached and restarts the wait timer.
						other.setAnimation(1+(other.direction<<1));
						actor.lastHoleIndex = actor.phase;
						actor.lastSpawnTime = System.currentTimeMillis();
					}
				}
			}
			else if(6 == this.mode)
			{
				Actor actor = this;
				if(actor.velocity != actor.deltaX)
				{
					// direction is an acceleration and deltaX the goal velocity, both per second,
					// so each is scaled by frame time in milliseconds. With velocity 600 and a 50
					// ms frame, posY grows by 30.
					int accel = (int)(actor.direction*GameCore.frameTime)/1000;
					actor.velocity = MathUtil.approach(actor.velocity, accel, actor.deltaX);
				}
				actor.posY += (int)((actor.velocity*GameCore.frameTime)/1000);
			}
			else if(7 == this.mode)
			{
				Actor actor = this;
				if(actor.moveOverTime(actor.timer, actor.targetX, actor.targetY))
					actor.moving = false;
			}
			else if(9 == this.mode)
			{
				Actor actor = this;
				// A runner cycles through phases: 0 walks to the target, 1 is the tick of arrival,
				// and 2 and 3 wait, so it pauses three ticks before choosing again at 4.
				if(actor.phase == 0)
				{
					if(actor.stepTowardTarget())
						actor.phase = 1;
				}
				else if(actor.phase == 1)
				{
					actor.phase++;
					// A runner that stopped off a hole may, with this level's chance in column 3
					// of levelChances, set phase 1 on a random usable hole-group actor.
					if(actor.holeIndex < 0 && MathUtil.randomRange(0, 100) < GameCore.levelChances[GameCore.level][3])
					{
						int holeCount = 2;
						if(GameCore.level >= 33)holeCount = 3;
						if(GameCore.level >= 66)holeCount = 4;
						int hole = MathUtil.randomRange(0, holeCount-1);
						((Actor)GameCore.holeGroup.actors.elementAt(hole)).phase = 1;
					}
				}
				else
				{
					if(actor.phase <= 3)
					{
						actor.phase++;
						return;
					}
					actor.phase = 0;
					// The actor gives up its hole before it chooses a new target, so a move to a
					// random point leaves no reservation behind.
					if(actor.holeIndex >= 0)
						GameCore.holeTaken[actor.holeIndex] = 0;
					// Column 2 of levelChances is the chance in percent of heading for a free
					// hole. A lone runner still picks a hole whenever that chance is above 1.
					if(MathUtil.randomRange(0, 100) < GameCore.levelChances[GameCore.level][2])
						actor.pickFreeHole();
					else
					{
						if(GameCore.levelChances[GameCore.level][2] > 1 && GameCore.runnerGroup.actors.size() == 1)
							actor.pickFreeHole();
						else
							actor.randomTarget();
					}
				}
			}
			else if(8 == this.mode)
			{
				Actor actor = this;
				// Checks for a catch only while the idle animation 0 + direction plays. A phase of
				// 1, set from outside this branch, plays animation 8 + direction instead; any
				// other animation clears phase.
				if(actor.animationId == 0+actor.direction)
				{
					if(actor.phase == 1)
					{
						actor.setAnimation(8+actor.direction);
						return;
					}
					for(int i=0;i<GameCore.runnerGroup.actors.size();i++)
					{
						Actor runner;
						// A runner is caught only if it reserved the hole equal to this actor's
						// direction and has fully arrived there; only the first match is taken per
						// tick.
						if((runner = (Actor)GameCore.runnerGroup.actors.elementAt(i)).holeIndex == actor.direction &&
								runner.posX == runner.targetX && runner.posY == runner.targetY)
						{
							actor.setAnimation(4 + actor.direction);
							GameCore.addScore(20);
							actor.timer = runner.direction;
							GameCore.holeTaken[runner.holeIndex] = 0;
							// The runner's id goes into the first empty slot, marked by a negative
							// value, of this player's caughtRunners row; when the row is full it
							// is not recorded.
							for(int j=0;j<GameCore.caughtRunners[actor.direction].length;j++)
							{
								if(GameCore.caughtRunners[actor.direction][j] < 0)
								{
									GameCore.caughtRunners[actor.direction][j] = runner.timer;
									break;
								}
							}
							runner.moving = false;
							if(runner.timer == GameCore.wantedRunner)
								GameCore.winningPlayer = actor.direction;
							break;
						}
					}
				}
				else
					actor.phase = 0;
			}
			else if(11 == this.mode)
			{
				Actor actor = this;
				// deltaX is the angular speed per second, so the step scales with frame time; a
				// negative speed turns the other way.
				int step = ((int)(GameCore.frameTime)*actor.deltaX)/1000;
				actor.timer += step;
				actor.timer %= 2097152;
				actor.setOrbitAngle(actor.timer);
			}
			else if (mode == 12)
			{
				Actor actor = this;
				int boxW = GameCore.mazeColumns * GameCore.cellSize;
				int boxH = GameCore.mazeRows * GameCore.cellSize;
				// The maze box is centred on the 240 by 320 screen and moved 12 pixels down.
				int boxX = (240 - boxW) >> 1;
				int boxY = ((320 - boxH) >> 1) + 12;
				int toX = GameCore.playerToX * GameCore.cellSize;
				int toY = GameCore.playerToY * GameCore.cellSize;
				int fromX = GameCore.playerFromX * GameCore.cellSize;
				int fromY = GameCore.playerFromY * GameCore.cellSize;
				// player's screen position, interpolated between its previous and next cell
				int goalX = (GameCore.cellSize / 2) + boxX + fromX + ((toX-fromX) * GameCore.playerStep / 4);
				int goalY = (GameCore.cellSize / 2) + boxY + fromY + ((toY-fromY) * GameCore.playerStep / 4);
				// direction 0 means a new leg is due: it picks an axis at 50%, and on that axis
				// heads toward the player 30% of the time or a random way otherwise. deltaX and
				// timer are the x and y step signs, and phase is the leg's length in milliseconds.
				if(actor.direction == 0)
				{
					actor.direction = 1;
					int axisRoll = MathUtil.randomInt(0, 100);
					boolean chase = MathUtil.randomInt(0, 100) < 30;
					if(axisRoll < 50)
					{
						actor.deltaX = chase ? (actor.posX < goalX ? 1 : -1) : (MathUtil.randomInt(0, 100) >= 50 ? 1 : -1);
						actor.timer = 0;
					}
					else
					{
						actor.deltaX = 0;
						actor.timer = chase ? (actor.posY < goalY ? 1 : -1) : (MathUtil.randomInt(0, 100) >= 50 ? 1 : -1);
					}
					actor.phase = MathUtil.randomInt(1000, 2000);
				}
				if(actor.direction == 1)
				{
					actor.phase = (int)(actor.phase - GameCore.frameTime);
					if(actor.phase <= 0)
						actor.direction = 0;
					// A leg also ends when the next step would go within 16 pixels of the box edge
					// it is heading toward.
					if(actor.deltaX == -1 && actor.posX <= boxX + 16 || actor.deltaX == 1 && actor.posX >= boxX + boxW - 16)
						actor.direction = 0;
					if(actor.timer == -1 && actor.posY <= boxY + 16 || actor.timer == 1 && actor.posY >= boxY + boxH - 16)
						actor.direction = 0;
					if(actor.direction == 1)
					{
						// The chaser moves 2 pixels per tick along the chosen axis.
						actor.posX += actor.deltaX << 1;
						actor.posY += actor.timer << 1;
					}
				}
				// The player is caught when the squared distance is below a third of the squared
				// cell size; with cellSize 24 that is under 192, about 13.9 pixels.
				if((goalX - actor.posX) * (goalX - actor.posX) + (goalY - actor.posY) * (goalY - actor.posY) < (GameCore.cellSize * GameCore.cellSize) / 3)
				{
					GameCore.roundResult = -1;
					GameCore.setState(11);
				}
			}
			else if(13 == this.mode)
			{
				Actor actor = this;
				// Same walk and three-tick pause as mode 9, but chooseTarget keeps it inside its
				// own spawn area and clears phase itself.
				if(actor.phase == 0)
				{
					if(actor.stepTowardTarget())
						actor.phase = 1;
				}
				else
				{
					if(actor.phase <= 3)
					{
						actor.phase++;
						return;
					}
					actor.chooseTarget(actor.holeIndex);
				}
			}
			else if (mode == 14)
			{
				Actor actor = this;
				// Fades in by 10 alpha per tick until it stops at 255, while drifting by direction
				// and deltaX per tick in fixed point.
				actor.holeIndex += 10;
				if(actor.holeIndex >= 255)
					actor.holeIndex = 255;
				actor.posX += actor.direction;
				actor.posY += actor.deltaX;
			}
		}
	}
	
	/**
	 * Restarts frame state only when the animation changes, so calling it every tick with the same
	 * id does not reset the animation.
	 */
	public final void setAnimation(int animation)
	{
		if (animation == this.animationId)
			return;
		this.animationId = animation;
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.animationDone = false;
	}
	
	/**
	 * True only right after the drawFrame call that wrapped the animation, since each drawFrame
	 * call clears it first.
	 */
	public final boolean isAnimationDone()
	{
		return this.animationDone;
	}
	
	/**
	 * Like setAnimation, but a change of layer alone also restarts the animation.
	 */
	public final void setSpriteAnimation(int layer, int animation)
	{
		if (animation == this.animationId && this.spriteLayer == layer)
			return;
		this.spriteLayer = layer;
		this.animationId = animation;
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.animationDone = false;
	}
	
	/**
	 * Always restarts, even for the same animation, and always uses layer 52; the first parameter
	 * is not read.
	 */
	public final void setFixedAnimation(int unused, int animation)
	{
		this.spriteLayer = 52;
		this.animationId = animation;
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.animationDone = false;
	}
	
	/**
	 * Draws the current frame when graphics exist, but advances timing either way. Frame delays
	 * count drawFrame calls: with a delay of 3 the frame advances on every third call, and a delay
	 * of 0 holds the frame. Passing the last frame sets animationDone for this call and wraps to
	 * frame 0.
	 */
	private void drawFrame(int x, int y, int flags)
	{
		int layer = this.spriteLayer;
		int animation = this.animationId;
		if (GameCore.graphics != null)
			GameCore.sprites[layer].drawAnimation(GameCore.graphics, animation, this.frameIndex, x, y, flags);
		Actor actor = this;
		actor.animationDone = false;
		int delay;
		if ((delay = GameCore.sprites[layer].getFrameDelay(animation, actor.frameIndex)) != 0)
		{
			actor.frameTimer++;
			if (delay <= actor.frameTimer)
			{
				actor.frameTimer = 0;
				actor.frameIndex++;
				if (actor.frameIndex >= GameCore.sprites[layer].getFrameCount(animation))
				{
					actor.frameIndex = actor.loopFrames?0:actor.frameIndex-1;
					actor.animationDone = true;
				}
			}
		}
	}
}
