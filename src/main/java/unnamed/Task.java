package unnamed;

public abstract class Task {
	public boolean done;
	public int priority;
	public Displayable2 owner;

	public final void markDone() {
		this.done = true;
	}
}
