package unnamed;

/**
 * A screen shown on the ChatCanvas: its root component, and update() to install its soft-key menus.
 */
public interface CanvasScreen {
    Component getScreen();

    void update();
}
