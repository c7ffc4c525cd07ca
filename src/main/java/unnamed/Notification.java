/*
 * Holds one pending dialog message whose result is chosen by soft keys. handleKey maps a key to a
 * result bit that flags allows, then wakes any thread waiting on this object and removes it from
 * ChatCanvas.pendingDialogs.
 */
package unnamed;

public final class Notification {
    public String text;
    public int type;
    public int timeoutMillis;
    public int flags;
    public int priority;
    private long createdAt;
    public int result;

    public Notification(String text, int type, int timeoutMillis, int flags, int priority) {
        this.text = text;
        this.type = type;
        this.timeoutMillis = timeoutMillis;
        this.flags = flags;
        this.priority = priority;
        this.createdAt = System.currentTimeMillis();
    }

    public final void handleKey(int key) {
        // Key -6 prefers flag 4 over flag 1; key -7 prefers flag 2 over flag 8; other keys leave
        // result unchanged.
        if (key == -6) {
            if ((flags & 4) > 0)
                result = 4;
            else if ((flags & 1) > 0)
                result = 1;
        } else if (key == -7) {
            if ((flags & 2) > 0)
                result = 2;
            else if ((flags & 8) > 0)
                result = 8;
        }
        if (result > 0) {
            synchronized (this) {
                notifyAll();
            }
            ChatCanvas.pendingDialogs.removeElement(this);
        }
    }

    public final boolean isExpired() {
        // A non-positive timeout never expires; otherwise age is measured from construction.
        return this.timeoutMillis > 0 && System.currentTimeMillis() - this.createdAt > (long) this.timeoutMillis;
    }

    public final String getTypeName() {
        switch (this.type) {
            case 0:
                return "al-info";

            case 1:
                return "al-error";

            case 2:
                return "al-confirm";
        }
        return null;
    }
}
