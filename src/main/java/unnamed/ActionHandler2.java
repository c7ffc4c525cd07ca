package unnamed;

/**
 * Something that executes a result of a user action.
 */
public interface ActionHandler2 {

    void actionPerformed(ActionEvent actionEvent);
}
