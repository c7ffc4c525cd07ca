/*
 * Base for queued work, carrying a priority, owning component and done flag.
 */
package unnamed;

public abstract class Task {
	public boolean done;
	public int priority;
	public Component owner;

	public final void markDone() {
		this.done = true;
	}
}
