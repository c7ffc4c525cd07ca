package unnamed;

/**
 * Something that executes a result of a user action.
 */
public interface ActionListener {

    void actionPerformed(ActionEvent actionEvent);
}
