/*
 * A Vector of actors, read by index with a cast to Actor.
 */
import java.util.Vector;

public final class ActorGroup
{
	public Vector actors = new Vector();
	
	public Actor getActor(int index)
	{
		return (Actor)this.actors.elementAt(index);
	}
}
